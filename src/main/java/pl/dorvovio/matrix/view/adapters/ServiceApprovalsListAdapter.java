/*
 * Turns the approval orders into one flat list made of a header, the orders still needing a
 * decision (or a placeholder), a second header, and the decided orders (or a placeholder). getView
 * inflates a different layout for headers, placeholders and real orders. An order row shows its
 * ticket, recipient, type and total cost, then either approve and decline buttons with a
 * processing spinner or the decision date with a status icon. Approve checks every product, marks
 * the order as processing and starts ApprovalsSendAccept, while decline opens a withdraw dialog.
 * prepareData can be called again with a new list to rebuild the rows and refresh the view.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.squareup.picasso.Picasso;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalsSendAccept;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogApprovalWithdrawDialog;

public class ServiceApprovalsListAdapter extends ArrayAdapter<Order> {

	private LayoutInflater inflater = null;
	private int layout = -1;
	private List<Order> data;
	private Fragment fragment = null;

	/**
	 * super is called without a list, so ArrayAdapter's own storage stays empty and getItem and
	 * getCount are overridden to read data. prepareData(null) runs here, so the ActivityMediator
	 * activity must already exist.
	 */
	public ServiceApprovalsListAdapter(Context context, int textViewResourceId, Fragment fragment) {
		super(context, textViewResourceId);
		this.inflater = LayoutInflater.from(context);
		this.layout = textViewResourceId;
		this.fragment = fragment;

		prepareData(null);
	}

	/**
	 * Positions index the combined list, so headers and placeholders count as items.
	 */
	@Override
	public Order getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public List<Order> getData() {
		return data;
	}

	/**
	 * A null argument falls back to the DataContext list. For example, [A pending, B decided, C
	 * pending] becomes [orders header, A, C, approved/declined header, B], with the relative order
	 * kept. With no orders at all, the result is four entries: two headers, each followed by a
	 * placeholder.
	 */
	public void prepareData(List<Order> orders) {
		ArrayList<Order> ordersNeed = new ArrayList<Order>();
		ArrayList<Order> ordersNoNeed = new ArrayList<Order>();

		//wpisujemy nagłówki
		Order headerOrdersNeed = new Order();
		headerOrdersNeed.setHeader(true);
		headerOrdersNeed.setHeaderText(ActivityMediator.getInstance().getActivity().getString(R.string.orders));
		ordersNeed.add(headerOrdersNeed);

		Order headerOrdersNoNeed = new Order();
		headerOrdersNoNeed.setHeader(true);
		headerOrdersNoNeed.setHeaderText(ActivityMediator.getInstance().getActivity().getString(R.string.approved_declied));
		ordersNoNeed.add(headerOrdersNoNeed);

		if (orders == null) {
			orders = DataContext.serviceCatalog.getApprovalsOrderList();
		}

		if (orders != null) {
			for (Order o : orders) {
				if (o.needDecision()) {
					ordersNeed.add(o);
				} else {
					ordersNoNeed.add(o);
				}
			}
		}

		//Nagłówki jak nie ma nic daj pustą atrapę
		if (ordersNeed.size() == 1) {
			Order emptyOrdersNeed = new Order();
			emptyOrdersNeed.setEmptyOrderItem(true);
			emptyOrdersNeed.setEmptyItemText(ActivityMediator.getInstance().getActivity().getString(R.string.nothing_to_approve));
			ordersNeed.add(emptyOrdersNeed);
		}

		if (ordersNoNeed.size() == 1) {
			Order emptyOrdersNoNeed = new Order();
			emptyOrdersNoNeed.setEmptyOrderItem(true);
			emptyOrdersNoNeed.setEmptyItemText(ActivityMediator.getInstance().getActivity().getString(R.string.empty_list));
			ordersNoNeed.add(emptyOrdersNoNeed);
		}


		// Decided orders are appended after the pending section, so pending orders always appear
		// first.
		ordersNeed.addAll(ordersNoNeed);

		data = ordersNeed;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = this.getItem(position);

		// Every kind of row is inflated fresh, and getView itself never reads the Holder tag back.
		if (order.isHeader()) {
			convertView = inflater.inflate(R.layout.service_catalog_header_item_orders, parent, false);
			TextView headerText = (TextView) convertView.findViewById(R.id.header_title);
			headerText.setText(order.getHeaderText());
		} else if (order.isEmptyOrderItem()) {
			convertView = inflater.inflate(R.layout.service_catalog_empty_item_orders, parent, false);
			TextView emptyItemText = (TextView) convertView.findViewById(R.id.header_title);
			emptyItemText.setText(order.getEmptyItemText());
		} else if (!order.isHeader()) {
			convertView = inflater.inflate(layout, parent, false);

			// Create a Holder and get controls
			Holder holder = new Holder();

			holder.ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple);
			holder.productName = (TextView) convertView.findViewById(R.id.tittle);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
			holder.recipient = (TextView) convertView.findViewById(R.id.recipient);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.decided = (TextView) convertView.findViewById(R.id.decided);
			holder.decidedLabel = (TextView) convertView.findViewById(R.id.decided_tv);
			holder.cost = (TextView) convertView.findViewById(R.id.cost);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.item_image);
			holder.approveItem = (ImageView) convertView.findViewById(R.id.btn_item_approve);
			holder.declineItem = (ImageView) convertView.findViewById(R.id.btn_item_decline);
			holder.progress = (ProgressBar) convertView.findViewById(com.google.android.gms.R.id.progressBar);

			convertView.setTag(holder);

			// Fill
			if (order.getProducts().size() == 1) {
				holder.productName.setText(order.getProducts().get(0).getName());
			} else {
				holder.productName.setText(order.getProductsString());
			}
			holder.orderNumber.setText(order.getTicketNumber());
			holder.productName.setText(order.getProductsString());
			holder.recipient.setText(order.getRecipient());
			holder.type.setText(order.getOrderTypeDisplay());

			//total
			Double price = Double.parseDouble(order.getCosts().getTotalRecurringYearCosts());
			price = price + Double.parseDouble(order.getCosts().getTotalInstallationCosts());
			price = price + Double.parseDouble(order.getCosts().getTotalPurchase());
			AccountsService.setCurrentUser();
			String costValue = new DecimalFormat(GlobalSettings.getSettings().getCurrencySymbol() + " #0.00").format(price).replace(",", ".");
			holder.cost.setText(costValue);

			// This sets the base visibility for pending and decided orders, and the status block
			// below refines the pending case by processing state.
			if (order.needDecision()) {
				holder.approveItem.setVisibility(View.VISIBLE);
				holder.declineItem.setVisibility(View.VISIBLE);
				holder.decided.setVisibility(View.GONE);
				holder.decidedLabel.setVisibility(View.GONE);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.approveItem.setVisibility(View.GONE);
				holder.declineItem.setVisibility(View.GONE);
				holder.decided.setVisibility(View.VISIBLE);
				holder.decidedLabel.setVisibility(View.VISIBLE);
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
				// The decision column shows the order's decision timestamp, read as epoch
				// milliseconds and formatted as day/month/year.
				holder.decided.setText(sdf.format(new Date(order.getDecidedDate().longValue())));

			}

			//final polaczeni z btn - obsłuz klikniecie
			final Order finalOrder = order;

			// The row's context is cast to an Activity and used as the Picasso context for the
			// status icons.
			Activity activity = (Activity) holder.recipient.getContext();

			//Ustal status
			if (order.needDecision()) { // nie podjeto decyzji

				// While processing, a tinted spinner replaces the buttons. PROCEED hides both the
				// spinner and the buttons. Any other state shows the buttons.
				if (finalOrder.getProcessing() == ApprovalStatus.PROCESSING) {
					holder.progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xff000000, 0xc2c2c2));
					holder.progress.setVisibility(View.VISIBLE);
					holder.approveItem.setVisibility(View.GONE);
					holder.declineItem.setVisibility(View.GONE);
				} else if (finalOrder.getProcessing() == ApprovalStatus.PROCEED) {
					holder.progress.setVisibility(View.GONE);
					holder.approveItem.setVisibility(View.GONE);
					holder.declineItem.setVisibility(View.GONE);
				} else {
					holder.progress.setVisibility(View.GONE);
					holder.approveItem.setVisibility(View.VISIBLE);
					holder.declineItem.setVisibility(View.VISIBLE);
				}

				Picasso.with(activity).load(R.drawable.user).fit().centerInside().into(holder.statusIcon);

			} else {

				// Counts products with approval status 1. For example, 3 products with 2 approved
				// still get the approved icon, and an empty product list gives 0 == 0, which also
				// shows the approved icon.
				List<Product> prodocts = order.getProducts();
				int approvedCount = 0; //liczymy zatwierdzone produkty
				if ((prodocts != null) && (prodocts.size() > 0)) {
					for (Product p : prodocts) {
						if (((p.getApprovalStatus()!= null) && (p.getApprovalStatus().intValue() == 1))) {
							approvedCount++;
						}
					}
				}


				// This state is checked before the product counts, and it replaces the decision
				// date text with the order's state display.
				if (order.getState().intValue() == 1040) {
					Picasso.with(activity).load(R.drawable.user).fit().centerInside().into(holder.statusIcon);
					holder.decided.setText(order.getStateDisplay());
				} else if (approvedCount == prodocts.size()) { //wszystkie zatwierdzone
					Picasso.with(activity).load(R.drawable.user_approved).fit().centerInside().into(holder.statusIcon);
				} else if (approvedCount > 0) { //załatwione niektore
					Picasso.with(activity).load(R.drawable.user_approved).fit().centerInside().into(holder.statusIcon);
				} else { //odrzucone
					Picasso.with(activity).load(R.drawable.user_declined).fit().centerInside().into(holder.statusIcon);
				}
			}

			//obsługa ikon
			//-- positive reaction
			holder.approveItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Every product is checked before the order is handed to the sender. Setting
					// PROCESSING and calling notifyDataSetChanged redraws the row with the spinner
					// in place of the buttons. The thread pool executor lets several approvals run
					// in parallel.
					List<Order> orderToProceed = new ArrayList<Order>();
					orderToProceed.clear();

					for (int i=0; i < order.getProducts().size(); i++) {
						Product p = order.getProducts().get(i);
						p.setChecked(true);
					}

					orderToProceed.add(order);
					order.setProcessing(ApprovalStatus.PROCESSING);
					notifyDataSetChanged();

					ApprovalsSendAccept sender = new ApprovalsSendAccept(getContext(), "");
					sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderToProceed);
				}
			});

			//-- negative reaction
			holder.declineItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						// Decline only opens a wrap-content dialog for this order, and the dialog
						// handles what happens next.
						ServiceCatalogApprovalWithdrawDialog dialog = new ServiceCatalogApprovalWithdrawDialog(getContext(), R.layout.service_approval_withdraw_dialog, order, com.cyravia.mcm.R.style.MyDialogTheme);
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						dialog.show();

				}
			});

			holder.ripple.setEffectColor(Tools.getThemeColor(getContext(), 50));
		}

		// Return the completed view to render on screen
		return convertView;
	}

	/**
	 * Groups the order row's views and is attached to the row as its tag.
	 */
	class Holder {
		RippleLinearLayout ripple = null;
		TextView productName = null;
		TextView orderNumber = null;
		TextView recipient = null;
		TextView type = null;
		TextView decided = null;
		TextView decidedLabel = null;
		TextView cost = null;
		ImageView statusIcon = null;
		ImageView approveItem = null;
		ImageView declineItem = null;
		ProgressBar progress = null;
	}
}
