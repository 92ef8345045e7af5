/*
 * Shows the services from DataContext.serviceCatalog.getLastAddedServices() as tiles with a
 * picture, a name and a price. The adapter keeps its own list in data, filled by prepareData in
 * the constructor and refilled on later calls. getItem, binding and openDetail all read from that
 * list by position. A tap is turned into the holder's current position, and openDetail sends it
 * either to a dialog fragment or to ServiceDetailActivity, depending on the is_tablet resource.
 * The context must be the StartActivity, because one path needs its support fragment manager and
 * the other its activity transitions.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.catalog.ServiceDetailActivity;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogProductDetailFragment;

/**
 * Horizontal tiles of the "last added services" widget: picture, name and price of each service
 * the catalog added last. A tap opens the service's detail as the catalog does.
 */
public class DashboardServiceAdapter extends RecyclerView.Adapter<DashboardServiceAdapter.ViewHolder> {

    /**
     * An activity, not a plain Context: openDetail needs its fragment manager, startActivity and
     * overridePendingTransition.
     */
    private final StartActivity context;
    /**
     * The adapter's own list; prepareData clears and refills only this list, never the catalog's.
     */
    private final List<Product> data = new ArrayList<>();

    public DashboardServiceAdapter(StartActivity context) {
        this.context = context;
        // Filled here so the first layout already has tiles.
        prepareData();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_widget_service, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so a refilled list still maps the tap to the right item.
                // NO_POSITION means the data just changed, and the tap is dropped.
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openDetail(position);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product item = getItem(position);
        holder.title.setText(item.getName());
        holder.price.setText(getPriceText(item));
        holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

        int placeHolder = R.drawable.no_image_available;
        // A non-empty path starts a thumbnail download into the tile, with the placeholder given
        // to the downloader. Otherwise the placeholder is set directly, so a recycled tile does
        // not keep the previous service's picture.
        if (item.getImagePath() != null && !item.getImagePath().isEmpty()) {
            new PictureDownloader.Builder(item, holder.picture, placeHolder)
                    .thumb(true)
                    .buildAndStart();
        } else {
            holder.picture.setImageResource(placeHolder);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an id names a slot, not a service.
        return position;
    }

    public Product getItem(int position) {
        return data.get(position);
    }

    /**
     * Tablets show the detail as a dialog over the dashboard, phones open the detail screen.
     */
    public void openDetail(int position) {
        Product item = getItem(position);
        // is_tablet is a resource value, so the branch follows the resource qualifiers of the
        // current configuration.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            FragmentManager fm = context.getSupportFragmentManager();
            ServiceCatalogProductDetailFragment.getInstance(item.clone(), true, true, false).show(fm, "dialog");
        } else {
            // isInApp is set only on this path; the dialog path leaves it as it was.
            DataContext.isInApp = true;
            Intent i = new Intent(context, ServiceDetailActivity.class);
            // The product goes to the activity as an extra, so Product must be Serializable or
            // Parcelable for putExtra to accept it.
            i.putExtra("selectedProduct", item);
            i.putExtra("showShoppingCart", true);
            i.putExtra("buyButtonEnabled", true);
            i.putExtra("addToCart", false);
            context.startActivity(i);
            // Called right after startActivity so the slide animation replaces the default
            // transition.
            context.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    /**
     * Replaces the tiles with the services last loaded for the widget.
     */
    public void prepareData() {
        // Clear and addAll instead of assigning a new list, because data is final.
        // notifyDataSetChanged then binds every tile again.
        data.clear();
        data.addAll(DataContext.serviceCatalog.getLastAddedServices());
        notifyDataSetChanged();
    }

    /**
     * "FREE" for a price of zero, otherwise the currency symbol and two decimals, e.g. "€ 5.00";
     * no text when the price is missing.
     */
    private String getPriceText(Product product) {
        // A missing price gives empty text, and so does an unparsable one through the catch below,
        // so the tile never shows a raw value.
        if (product.getPrice() == null) {
            return "";
        }
        try {
            // BigDecimal keeps the value exact. compareTo treats "0", "0.0" and "0.00" all as
            // zero, where equals would also compare the scale.
            BigDecimal price = new BigDecimal(product.getPrice());
            if (BigDecimal.ZERO.compareTo(price) == 0) {
                // Uppercased with German locale rules, so the result does not depend on the device
                // locale.
                return context.getString(R.string.free).toUpperCase(Locale.GERMAN);
            }
            String currency = product.getCurrencySymbol() == null ? "" : product.getCurrencySymbol() + " ";
            // DecimalFormat follows the default locale and can produce a comma; replacing it gives
            // a dot in every locale. For example, "12.5" with symbol "$" gives "$ 12.50". A null
            // symbol leaves out both the symbol and the space.
            return currency + new DecimalFormat("#0.00").format(price).replace(",", ".");
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * The views of one tile, found once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View wrapper;
        RippleLinearLayout ripple;
        ImageView picture;
        TextView title;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.wrapper);
            ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
            picture = (ImageView) itemView.findViewById(R.id.picture);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
        }
    }
}
