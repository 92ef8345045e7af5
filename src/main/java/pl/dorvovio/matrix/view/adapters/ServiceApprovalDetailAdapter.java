/*
 * Shows the products of one order as approval rows and keeps the host activity's totals and
 * approve button in step with them. getView inflates a new row and calls init, which binds that
 * row's widgets into shared fields. It then picks the checkbox background from the product's
 * approval state, and for undecided optional parent products it installs a click handler that
 * toggles the product's checked flag. fill writes the row texts and calls changeSum, which
 * rewrites the activity's three cost totals and decides whether the approve button is enabled.
 * Because the widget fields are overwritten on every getView call, fill must run after init for
 * the same row.
 */
package pl.dorvovio.matrix.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;

public class ServiceApprovalDetailAdapter extends ArrayAdapter<Product> {

	//adapter data
	private List<Product> parents;
	private FragmentActivity wrapper;
	private Order order;
	private LayoutInflater inflater;
	private int resource;


	/**
	 * These fields hold the controls of the row most recently bound by init, so they refer to one
	 * row at a time and are only valid during the getView call that set them.
	 */
	private CheckBox cb_status = null;
	private TextView tv_purchase_status = null;
	private TextView tv_price = null;
	private TextView tv_product_name = null;
	private TextView tv_product_number = null;
	private TextView tv_extra_price = null;
	private TextView approveButton = null;

	/**
	 * Written only by the row click handler: the new checked state and the position of the last
	 * toggled product that has required services.
	 */
	private boolean requirderFlag;
	private int requirderPos = 0;

	private Object selector;


	/**
	 * The same list object goes to ArrayAdapter and to parents, so getItem, getCount and the loops
	 * in changeSum all read one list.
	 */
	public ServiceApprovalDetailAdapter(Context ctx, int textViewResourceId, Order order, List<Product> parents, FragmentActivity wrapper) {
		super(ctx, textViewResourceId, parents);
		inflater = LayoutInflater.from(ctx);
		this.resource = textViewResourceId;
		this.order = order;
		this.parents = parents;
		this.wrapper = wrapper;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call builds a fresh row with its own listener.
		final View view = inflater.inflate(resource, parent, false);

		//get data object
		final Product item = this.getItem(position);

		//get and init controls
		init(view);
		// A service number that is null or shorter than three characters has no prefix. A "BND" prefix
		// makes the row decidable even when the product itself is not allowed for decision.
		String bnd = (item.getServiceNumber() != null && item.getServiceNumber().length() >= 3) ? item.getServiceNumber().substring(0,3) : "";
		//update status icon
		cb_status.setBackground(getSelector());

		// Status 0 leads to the decision branches, status 1 shows the approved icon, and any other
		// value, including null, shows the declined icon.
		if (item.getApprovalStatus() != null && item.getApprovalStatus().intValue() == 0) { //jeszcze nie podjęto decyzji
			if (item.isAllowedForDecision() || bnd.equals("BND")) { //decyzja dozwolona lub mamy Bundle
				// Only parent products whose mandatory flag is null or false become toggleable, so
				// mandatory parents keep the selector background without a click handler.
				if (item.getParentID() == null && (item.getIsMandatory() == null ||  (item.getIsMandatory() != null && ! item.getIsMandatory()))) {  //produkty parenty nieobowiązkowe
					view.findViewById(R.id.approval_item_wrapper).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// changeSum re-evaluates the approve button over all products, and
							// notifyDataSetChanged rebinds every row so fill shows the new checked
							// state.
							item.setChecked(!item.isChecked());
							if (item.getRequiredServicesCount() > 0) {
							 	requirderFlag = item.isChecked();
								requirderPos = position;
							}
							changeSum(item);
							notifyDataSetChanged();
						}
					});
                } else if (item.getParentID() != null) { //potomki bundla
                    cb_status.setBackground(wrapper.getResources().getDrawable(R.drawable.chain));
                }
            } else if (item.getParentID() == null) { // jeszcze nie podjęto decyzji a potrzebna
                cb_status.setBackground(wrapper.getResources().getDrawable(R.drawable.white_round_corner_background));
			} else if (item.getParentID() != null) {
				cb_status.setBackground(wrapper.getResources().getDrawable(R.drawable.chain));
			}
        } else if (item.getApprovalStatus() != null && item.getApprovalStatus().intValue() == 1) { //user approval
            cb_status.setBackground(wrapper.getResources().getDrawable(R.drawable.user_approved));
        } else { //user decline
            cb_status.setBackground(wrapper.getResources().getDrawable(R.drawable.user_declined));
        }

		//fill data
		fill(item);


		// approveButton belongs to the activity rather than the row, so this hides the shared
		// button for an order that no longer needs a decision.
		if (!order.needDecision()) {
			approveButton.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public int getCount() {
		return parents.size();
	}

	private void init(View convertView) {
		tv_purchase_status  = (TextView) convertView.findViewById(R.id.tv_purchase_status);
		tv_price  = (TextView) convertView.findViewById(R.id.tv_price_value);
		tv_product_name  = (TextView) convertView.findViewById(R.id.product_name_tv);
		tv_product_number = (TextView) convertView.findViewById(R.id.number_value_tv);
		tv_extra_price = (TextView) convertView.findViewById(R.id.tv_extra_price_value);
		cb_status = (CheckBox) convertView.findViewById(R.id.approval_item_checkbox);
		approveButton = (TextView) wrapper.findViewById(R.id.approve_item_btn);
	}

	private void fill(Product product) {
		tv_product_name.setText(product.getName());
		tv_purchase_status.setText(product.getPaymentString());
		// For a price of 12.5 and the symbol "€", the pattern gives ": € 12.50". The replace turns
		// a locale comma separator into a dot.
		BigDecimal price = new BigDecimal(product.getPrice());
		price.setScale(2, RoundingMode.UP);
		tv_price.setText(new DecimalFormat(": " + product.getCurrencySymbol() + " #0.00").format(price).replace(",", "."));
		tv_product_number.setText(product.getBookingID());
		if (product.getInstallationString() != null) {
			tv_extra_price.setText(", plus " + product.getInstallationString());
			tv_extra_price.setVisibility(View.VISIBLE);
		}
		cb_status.setChecked(product.isChecked());

		changeSum(product);
	}


	private void changeSum(Product product) {
        // The total is the sum of yearly recurring, installation and purchase costs. For example,
        // "120.00", "30" and "50.5" give 200.5, shown as "€ 200.50", while the one-time value is
        // 30 + 50.5 = 80.5. parseDouble throws on a null or non-numeric cost string.
        Double sumTotal = Double.parseDouble(order.getCosts().getTotalRecurringYearCosts());
        sumTotal = sumTotal + Double.parseDouble(order.getCosts().getTotalInstallationCosts());
        sumTotal = sumTotal + Double.parseDouble(order.getCosts().getTotalPurchase());

        TextView total = (TextView) wrapper.findViewById(R.id.tv_total_value);
        TextView totalPurchase = (TextView) wrapper.findViewById(R.id.tv_cost_one_time_value);
        TextView totalRecurring = (TextView) wrapper.findViewById(R.id.tv_cost_one_year_value);


		BigDecimal price = new BigDecimal(sumTotal.doubleValue());
        price.setScale(2, RoundingMode.UP);
        Double priceInstall = Double.parseDouble(order.getCosts().getTotalInstallationCosts()) + Double.parseDouble(order.getCosts().getTotalPurchase());
        BigDecimal pricePurchase = new BigDecimal(priceInstall.toString());
		pricePurchase.setScale(2, RoundingMode.UP);
		BigDecimal priceRecurring = new BigDecimal(order.getCosts().getTotalRecurringYearCosts());
		priceRecurring.setScale(2, RoundingMode.UP);

		//getting currency symbol from settings
		String userCurrencySymbol = GlobalSettings.getSettings().getCurrencySymbol();

        total.setText(new DecimalFormat(userCurrencySymbol + " #0.00").format(sumTotal).replace(",", "."));
        totalPurchase.setText(new DecimalFormat(userCurrencySymbol + " #0.00").format(pricePurchase).replace(",", "."));
        totalRecurring.setText(new DecimalFormat(userCurrencySymbol + " #0.00").format(priceRecurring).replace(",", "."));
		total.invalidate();

		// The button starts disabled and is enabled by any checked product. The second loop runs
		// afterwards and disables it again if any parent product with required services is
		// unchecked and not allowed for decision, so the order of the two loops matters.
		approveButton.setEnabled(false);

		for (Product prodtemp : parents) {
			if (prodtemp.isChecked()) {
				approveButton.setEnabled(true);
				break;
			}
		}

		for (Product prodtemp : parents) {
			if ((prodtemp.getRequiredServicesCount() > 0) &&
					(prodtemp.getParentID() == null) &&
					(!prodtemp.isChecked()) &&
					(!prodtemp.isAllowedForDecision())) {
				approveButton.setEnabled(false);
				break;
			}
		}

	}


	/**
	 * A checked state shows a theme-coloured circle beneath checkbox_selected, and any other state
	 * shows checkbox_empty. StateListDrawable uses the first matching entry, so the empty state
	 * set, which matches everything, must be added last.
	 */
	public StateListDrawable getSelector()
	{
		Drawable circle = new ShapeDrawable(new OvalShape());
		((ShapeDrawable) circle).getPaint().setColor(Tools.getThemeColor(getContext(), 100));

		Drawable[] layers = {circle, getContext().getResources().getDrawable(R.drawable.checkbox_selected)};
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_checked }, layerDrawable);
		states.addState(new int[] { }, getContext().getResources().getDrawable(R.drawable.checkbox_empty));


		return states;
	}



}
