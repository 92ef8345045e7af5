/*
 * Shows one product's image, name, price and payment text as the options step of the buying
 * wizard, and embeds a ServiceDetailOptionsFragment built with that product in its child
 * container. The product comes from the arguments under the "product" key, and backAction and
 * nextAction both return that same instance, so the parent reads back whatever state the object
 * holds.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;

/**
 * Extends ProductBuyFragment so that the hosting detail fragment can collect the product through
 * nextAction and backAction.
 */
public class ServiceCatalogProductOptionsFragment extends ProductBuyFragment {
	
	private ImageView productImage = null;
	private TextView productNameTv = null;
	private TextView purchaseStatus = null;
	private TextView priceTv = null;
	
	private Product product = null;
	
	public static ServiceCatalogProductOptionsFragment getInstance(Product product){
		
		ServiceCatalogProductOptionsFragment f = new ServiceCatalogProductOptionsFragment();
		Bundle args = new Bundle();
		args.putSerializable("product", product);
		f.setArguments(args);		
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.service_catalog_product_options_fragment, container, false);
		// The product is read here rather than in onCreate, so each view creation takes it fresh
		// from the arguments.
		product = (Product) getArguments().getSerializable("product");
		findUIControls(v);
		fillUIControls();
		return v;
	}
	
	/**
	 * Initialize UI controls.
	 * @param View v
	 */
	private void findUIControls(View v) {
		
		productImage = (ImageView) v.findViewById(R.id.product_image);
		productNameTv = (TextView) v.findViewById(R.id.product_name_tv);
		purchaseStatus = (TextView) v.findViewById(R.id.tv_purchase_status);
		priceTv = (TextView) v.findViewById(R.id.tv_price_value);
	}
	
	/**
	 * Fill UI controls.
	 */
	private void fillUIControls() {
		
		// A placeholder is shown when no photo exists; when a path is present, the view is tagged
		// with that path and a thumbnail download starts, using the same placeholder.
		if(!product.isPhotoExist()){	
			productImage.setImageResource(R.drawable.no_image_available);
		}
		if(product.getImagePath() != null){
			productImage.setTag(product.getImagePath());
			new PictureDownloader.Builder(product, productImage, R.drawable.no_image_available).thumb(true).buildAndStart();
		}
		
		productNameTv.setText(product.getName());
		
		// The price and payment text are set only when present; otherwise the layout's defaults
		// stay.
		if(product.getPrice() != null){
			setPrice(priceTv, product);
		}
		
		if(product.getPaymentString() != null){
			purchaseStatus.setText(product.getPaymentString());
		}
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.lv_hardware, new ServiceDetailOptionsFragment(product));
		ft.commit();
		
	}
	
	/**
	 * Set price on price text view.
	 * @param Price text view.
	 * @param Selected product.
	 */
	private void setPrice(TextView priceView, Product product) {
		
		BigDecimal price = new BigDecimal(product.getPrice());
		price.round(new MathContext(2, RoundingMode.HALF_UP));
		
		// Compares the full value, so only a price of exactly zero is shown as free.
		if(BigDecimal.ZERO.compareTo(price) == 0){
			// The "free" label is uppercased using German locale rules.
			priceView.setText(getString(R.string.free).toUpperCase(Locale.GERMAN));
		}else{
			// "#0.00" always gives two decimals and no grouping, and a locale comma is turned into
			// a dot. For example, 12.5 under a German locale formats as "12,50" and is shown as
			// "12.50" after the currency symbol.
			priceView.setText(product.getCurrencySymbol() + " " + new DecimalFormat("#0.00").format(price).replace(",", "."));
		}
		
	}

	@Override
	public Product backAction() {
		return product;
	}

	@Override
	public Product nextAction() {
		return product;
	}
}
