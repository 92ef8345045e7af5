/*
 * Shows the open service catalog orders, taking its rows from DataContext's open order list rather
 * than from the list passed to the superclass. Each call to notifyDataSetChanged, including the
 * one in the constructor, copies that list into the private list that backs getCount and getItem.
 * Phones show the name and ticket number. Tablets add the date, id, requester, order type, total
 * price and a status bar whose marker is shifted by a percentage per order state. The icon is a
 * cart for multi-product orders, otherwise the first product's picture.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceOpenOrdersFragment;

public class ServiceOpenOrdersAdapter extends ArrayAdapter<Order> {

	/**
	 * Order states.
	 */
	static final int STATE_OPEN = 1040;
	static final int STATE_APPROVED = 1042;
	static final int STATE_DECLINED = 1043;
	static final int STATE_PROVISIONED = 1045;
	static final int STATE_WITHDRAWN = 1048;
	static final int STATE_FULFILLED = 1049;
	static final int STATE_ACCEPTANCE_DENIED = 1051;
	static final int STATE_CANCELLED = 1052;

	/**
	 * Order types.
	 */
	static final int ORDER_TYPE_INSTALL = 10;
	/**
	 * Type codes arrive as strings and are parsed before they are matched against these values in
	 * getOrderType.
	 */
	static final int ORDER_TYPE_UNINSTALL = 20;
	static final int ORDER_TYPE_REPAIR = 30;

	private LayoutInflater inflater = null;

	private int resource = -1;

	private ServiceOpenOrdersFragment fragment = null;
	private Context context;

	/**
	 * Copy of DataContext's open orders, rebuilt on every notifyDataSetChanged; it stays null
	 * until the constructor's call.
	 */
	private List<Order> list;

	public ServiceOpenOrdersAdapter(Context context, int resource,
			List<Order> objects, ServiceOpenOrdersFragment fragment) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.context = context;
		this.fragment = fragment;
		// Needed so the list exists before getCount is first called.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Order order = getItem(position);
		Product firstProduct = null;
		// An order with no products leaves firstProduct null, which later selects the placeholder
		// icon.
		if (order.getProducts().size() != 0) {
			firstProduct = order.getProducts().get(0);
		}
		OrderHolder holder;

		if (convertView == null) {

			holder = new OrderHolder();
			convertView = inflater.inflate(resource, parent, false);
			holder.ripple = (RippleLinearLayout) convertView
					.findViewById(R.id.ripple);
			holder.iconRowView = (ImageView) convertView
					.findViewById(R.id.item_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_title);
			holder.popup = (RelativeLayout) convertView.findViewById(R.id.popup);

			convertView.setTag(holder);

			// pos records the position at inflation only and is not updated when the view is
			// recycled.
			holder.pos = position;

			// Which views are looked up depends on the device type, so holder fields for the other
			// layout stay null. The bind code below must branch on the same isTablet check.
			if (!Tools.isTablet((Activity) context)) {
				holder.descreption = (TextView) convertView
						.findViewById(R.id.item_description);
			} else {
				holder.ordered = (TextView) convertView.findViewById(R.id.ordered);
				holder.orderId = (TextView) convertView.findViewById(R.id.order_id);
				holder.requestor = (TextView) convertView.findViewById(R.id.requestor);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.status = (ImageView) convertView.findViewById(R.id.status_value);
				holder.statusBackground = (ImageView) convertView.findViewById(R.id.status_background);
				holder.statusText = (TextView) convertView.findViewById(com.google.android.gms.R.id.status_text);
				holder.ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple);
			}

		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		// More than one product shows the cart icon. A single product with an image path downloads
		// its thumbnail, and no product or no image path shows the placeholder.
		if (order.getProducts().size() > 1) {

			holder.iconRowView.setImageDrawable(context.getResources()
					.getDrawable(
							R.drawable.shopping_cart));

		} else {

			int placeHolder = R.drawable.no_image_available;

			if (firstProduct != null && firstProduct.getImagePath() != null) {
				new PictureDownloader.Builder(firstProduct, holder.iconRowView,
						R.drawable.no_image_available).thumb(true)
						.buildAndStart();
			} else {
				holder.iconRowView.setImageDrawable(context.getResources()
						.getDrawable(placeHolder));
			}

		}

		holder.name.setText(order.getProductsString());

		holder.ripple.setEffectColor(Tools.getThemeColor((Activity) context, 50));
		if (Tools.isTablet((Activity) context)) {
			holder.statusBackground.setBackground(new ColorDrawable(Tools.getThemeColor((Activity) context, 100)));
			holder.ordered.setText(Tools.getDateFromTimeStamp(order
					.getCreatedDate().toString()));
			holder.orderId.setText(order.getTicketNumber());
			holder.requestor.setText(order.getRequester());
			holder.type.setText(getOrderType(order.getType()));
			holder.statusText.setText(order.getStateDisplay());
			setPrice(order, holder);
			setStatus(order.getState(), holder);
		} else {
			holder.descreption.setText(order.getTicketNumber());
		}

		// Hidden on every bind so a recycled row starts with its popup closed.
		holder.popup.setVisibility(View.GONE);

		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void notifyDataSetChanged() {
		list = new ArrayList<Order>();
		for (Order order : DataContext.serviceCatalog.getOpenOrdersList()) {
			list.add(order);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Order getItem(int position) {
		// Negative positions return null instead of throwing.
		return position >= 0 ? list.get(position) : null;
	}

	class OrderHolder {
		public RippleLinearLayout ripple = null;
		public RelativeLayout popup = null;
		public ImageView iconRowView = null;
		public TextView name = null;
		public Boolean havePhoto = false;
		public TextView descreption = null;
		public ImageView status = null;
		public ImageView statusBackground = null;
		public TextView statusText = null;
		public TextView price = null;
		public TextView orderId = null;
		public TextView type = null;
		public TextView ordered = null;
		public TextView requestor = null;
		public int pos = 0;
	}

	/**
	 * Maps the type code to its localised label. Unknown codes give an empty string, and a
	 * non-integer string makes parseInt throw.
	 */
	private String getOrderType(String type) {
		int typeInt = Integer.parseInt(type);
		String string = "";
		switch (typeInt) {
		case ORDER_TYPE_INSTALL:
			string = context.getResources().getString(R.string.install);
			break;
		case ORDER_TYPE_UNINSTALL:
			string = context.getResources().getString(R.string.uninstall);
			break;
		case ORDER_TYPE_REPAIR:
			string = context.getResources().getString(R.string.catalog_repair);
			break;
		default:
			break;
		}

		return string;
	}

	/**
	 * Progress per state: open 20, approved 40, provisioned 60, acceptance denied 80, fulfilled
	 * 100, and declined, cancelled and withdrawn 0. An unknown state also sits at 0, and its raw
	 * code replaces the status text set earlier in getView.
	 */
	private void setStatus(int state, OrderHolder holder) {
		switch (state) {
		case STATE_APPROVED:
			setProgress(holder.status, 40);
			break;
		case STATE_CANCELLED:
			setProgress(holder.status, 0);
			break;
		case STATE_DECLINED:
			setProgress(holder.status, 0);
			break;
		case STATE_WITHDRAWN:
			setProgress(holder.status, 0);
			break;
		case STATE_OPEN:
			setProgress(holder.status, 20);
			break;
		case STATE_PROVISIONED:
			setProgress(holder.status, 60);
			break;
		case STATE_FULFILLED:
			setProgress(holder.status, 100);
			break;
		case STATE_ACCEPTANCE_DENIED:
			setProgress(holder.status, 80);
			break;
		default:
			holder.statusText.setText(""+state);
			setProgress(holder.status, 0);
			break;

		}
	}


	private void setPrice(Order order, OrderHolder holder) {
		// The installation and purchase totals must be numeric strings; only the recurring yearly
		// total may be null, which counts as 0.
		float price = Float.parseFloat(order.getCosts().getTotalInstallationCosts());
		float purchase = Float.parseFloat(order.getCosts().getTotalPurchase());
		float recurring = 0;
		if(order.getCosts().getTotalRecurringYearCosts() != null){
			recurring = Float.parseFloat(order.getCosts().getTotalRecurringYearCosts());
		}
		price+= recurring +purchase;
		String priceString = price + "";
		BigDecimal cost = new BigDecimal(priceString);
		cost.setScale(2, RoundingMode.UP);
		// The currency setting prefixes the pattern. Example: installation "10.5", purchase "20"
		// and no recurring cost sum to 30.5, shown as the currency followed by "30.50".
		holder.price.setText(new DecimalFormat(GlobalSettings.getSettings().getCurrency() +" #0.00").format(cost).replace(",", "."));
	}


	// shifts the status marker by the given percentage of its width
	private void setProgress(ImageView status, int value) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(status.getLayoutParams());
		// Example: a marker 200 px wide at value 40 gets a left margin of 80. The new params copy
		// the old size, so only the margin changes.
		int margin = (lp.width*value)/100;
		lp.setMargins(margin,0, 0, 0);
		status.setLayoutParams(lp);
	}

}
