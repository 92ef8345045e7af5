/*
 * Builds product rows for an open service order: thumbnail, name, payment type, amount, and price
 * with its currency symbol. A fresh row is inflated for each call. The image comes from the
 * product's cached thumbnail or is fetched by PictureDownloader.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class ServiceOpenOrderProductsAdapter extends ArrayAdapter<Product> {
	private LayoutInflater inflater = null;

	private int resource = -1;

	private Context context = null;

	public ServiceOpenOrderProductsAdapter(Context context, int resource, List<Product> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(resource, parent, false);

		Product product = getItem(position);

		ImageView icon = (ImageView) view.findViewById(R.id.item_image);

		// A cached thumbnail is used only when the layout has an image view. Otherwise a non-empty
		// image path starts a download that falls back to the no-image drawable.
		if(icon != null && product.getBitmapThumb() != null) {
			icon.setImageBitmap(product.getBitmapThumb());
		}
		else if( product.getImagePath() != null && !product.getImagePath().isEmpty()) {
			new PictureDownloader.Builder(product, icon, R.drawable.no_image_available).buildAndStart();
		}
		RippleLinearLayout ripple = (RippleLinearLayout) view.findViewById(R.id.ripple);

		// The context must be an Activity, or this cast fails.
		ripple.setEffectColor(Tools.getThemeColor( (Activity) context, 50));

		TextView name = (TextView) view.findViewById(R.id.item_title);
		name.setText(product.getName());

		TextView paymentType = (TextView) view.findViewById(R.id.payment_type);
		paymentType.setText(product.getPaymentString());

		TextView amount = (TextView) view.findViewById(R.id.amount);
		amount.setText(product.getAmount());

		TextView price = (TextView) view.findViewById(R.id.price);

		BigDecimal priceValue = new BigDecimal(product.getPrice());
		priceValue.round(new MathContext(2, RoundingMode.HALF_UP));
		// Always two decimals. Commas are replaced so a locale with comma decimals still shows a
		// dot; for example, 12.5 becomes "12.50" in either locale.
		String priceString = new DecimalFormat("#0.00").format(priceValue).replace(",", ".");
		price.setText(priceString + " " + product.getCurrencySymbol());

		return view;
	}

}
