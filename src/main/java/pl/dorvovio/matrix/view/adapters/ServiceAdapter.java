/*
 * Shows service catalog products as cards with name, plain-text description, payment type, price
 * and picture, and opens a product's detail when a card or its buy button is tapped. The items
 * come from shared DataContext state rather than an owned list. getItemCount and getItem pick the
 * same source list, so changing that selection state and then calling notifyDataSetChanged
 * refreshes the cards. The context captured in onCreateViewHolder is reused by binding, price
 * formatting and openDeatil.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.AnalyticsWrapper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.catalog.ServiceDetailActivity;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogProductDetailFragment;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder>{
    /**
     * This is set from the parent in onCreateViewHolder, so binding and openDeatil rely on a
     * holder having been created first; openDeatil also casts it to FragmentActivity and Activity.
     */
    Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.service_catalog_gallery_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a recycled holder opens the product it
                // currently shows.
                openDeatil(viewHolder.getPosition(), false);
            }
        });
        viewHolder.BuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both taps open the detail. The buy button passes buy = true, which is forwarded
                // as the addToCart extra on phones and to the fragment on tablets, and it also
                // logs an analytics event.
                openDeatil(viewHolder.getPosition(), true);
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.ACTION, AnalyticsWrapper.AnalyticsTags.SERVICE_DESK,
                        AnalyticsWrapper.AnalyticsValues.ADD_TO_CARD);

            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product item = getItem(position);
        holder.BuyButton.setTextColor(Tools.getThemeColor(context, 100));
        holder.title.setText(item.getName());
        // The HTML is rendered to plain text and newlines are stripped so the description stays
        // one run of text.
        holder.description.setText(Html.fromHtml(item.getDiscriptionHTML()).toString().replace("\n", ""));
        holder.payment_type.setText(item.getPaymentString());
        setPrice(holder.price, item);
        holder.ripple.setEffectColor(context.getResources().getColor(com.cyravia.mcm.R.color.m42_very_light_grey_50));
        int placeHolder = R.drawable.no_image_available;
        // A null or empty image path skips the download and shows the placeholder directly.
        if (item.getImagePath() != null && !item.getImagePath().equals("")) {
            new PictureDownloader.Builder(item,holder.image,placeHolder).buildAndStart();
        } else {
            holder.image.setImageDrawable(context.getResources().getDrawable(placeHolder));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView BuyButton = null;
        View wrapper = null;
        RippleLinearLayout ripple = null;
        TextView title = null;
        TextView description = null;
        TextView payment_type = null;
        TextView price = null;
        ImageView image = null;
        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.wrapper);
            ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
            image = (ImageView) itemView.findViewById(R.id.picture_of_product);
            title = (TextView) itemView.findViewById(R.id.title1);
            description = (TextView) itemView.findViewById(R.id.description);
            payment_type = (TextView) itemView.findViewById(R.id.payment_type);
            price = (TextView) itemView.findViewById(R.id.price);
            BuyButton = (TextView) itemView.findViewById(R.id.buy_button);
        }
    }

    /**
     * The source precedence is shared with getItem: an active searcher selects the filtered list,
     * otherwise a selected category selects its products, otherwise all available products are
     * used. The two methods must stay in step, or positions will index the wrong list.
     */
    @Override
    public int getItemCount() {
        return DataContext.serviceCatalog.getSearcher() != null ?
                DataContext.serviceCatalog.getFiltredListOfProducts().size()
                : DataContext.categories.getSelectedCategorie() != null ?
                DataContext.serviceCatalog.getProductsToCategorie().size()
                : DataContext.serviceCatalog.getListOfAvailableProducts().size();
    }

    public Product getItem(int position) {
        return DataContext.serviceCatalog.getSearcher() != null ?
                DataContext.serviceCatalog.getFiltredListOfProducts().get(position)
                : DataContext.categories.getSelectedCategorie() != null ?
                DataContext.serviceCatalog.getProductsToCategorie().get(position)
                : DataContext.serviceCatalog.getListOfAvailableProducts().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    /**
     * Tablets show the product in a dialog fragment holding a clone of the product. Phones start
     * ServiceDetailActivity with the product and flags as extras, followed by a slide transition.
     */
    public void openDeatil(int position, boolean buy) {
        Product item = getItem(position);

        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            ServiceCatalogProductDetailFragment dialogFragment = ServiceCatalogProductDetailFragment.getInstance(item.clone(), true, true, buy);
            dialogFragment.show(fm, "dialog");
        } else {
            DataContext.isInApp = true;
            Intent i = new Intent(context, ServiceDetailActivity.class);
            i.putExtra("selectedProduct", item);
            i.putExtra("showShoppingCart", true);
            i.putExtra("buyButtonEnabled", true);
            i.putExtra("addToCart", buy);
            context.startActivity(i);
            DataContext.isInApp = true;
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    private void setPrice(TextView priceView, Product product) {
        BigDecimal price = new BigDecimal(product.getPrice());
        // compareTo ignores scale, so a price of 0.00 also counts as free, which equals would not
        // do; the label is upper-cased using German locale rules.
        if (BigDecimal.ZERO.compareTo(price) == 0) {
            priceView.setText(context.getString(R.string.free).toUpperCase(Locale.GERMAN));
        } else {
            priceView.setText(generatePrice(product, product.getCurrencySymbol()));
        }
    }

    private String generatePrice(Product product, String Currency) {
        BigDecimal price = new BigDecimal(product.getPrice());
        price.round(new MathContext(2, RoundingMode.HALF_UP));
        // DecimalFormat follows the default locale, which may use a comma as the decimal
        // separator, so commas become dots; for example, 12.5 with the symbol "$" gives "$ 12.50".
        return Currency + " " + new DecimalFormat("#0.00").format(price).replace(",", ".");
    }
}
