/*
 * Lists up to ten open approval orders on the dashboard and lets the user approve or decline each
 * one in place. prepareData copies the orders from DataContext.serviceCatalog and trims them.
 * getView binds each order and switches its controls by the order's processing state. Approving
 * marks the order PROCESSING, redraws the list and sends the order in the background with
 * ApprovalsSendAccept. Declining opens a withdraw dialog for that order, and getList hands out the
 * adapter's own list, not a copy.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.ApprovalStatus;
import pl.dorvovio.matrix.model.catalog.Order;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.approvals.ApprovalsSendAccept;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogApprovalWithdrawDialog;

public class DashboardOpenApprovalsAdapter extends ArrayAdapter<Order> {

	private Context context;
	private List<Order> list;

	public DashboardOpenApprovalsAdapter(Context context) {
		super(context, 0);
		this.context = context;
		list = new ArrayList<>();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so that both click listeners below act on this row's order.
		final Order item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.dashboard_widget_approval, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(item.getProductsString());
		holder.submittedValue.setText(Tools.getDateFromTimeStamp(item.getCreatedDate().toString()));
		holder.recipientValue.setText(item.getRecipient());
		holder.typeValue.setText(item.getOrderTypeDisplay());
		holder.requestorValue.setText(item.getRequester());
		holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

		// PROCESSING shows only the spinner, PROCEED hides every control, and any other state
		// shows both buttons.
		if (item.getProcessing() == ApprovalStatus.PROCESSING) {
			holder.progress.getIndeterminateDrawable().setColorFilter(
					new LightingColorFilter(Color.BLACK, 0xC2C2C2));
			holder.progress.setVisibility(View.VISIBLE);
			holder.approveButton.setVisibility(View.GONE);
			holder.declineButton.setVisibility(View.GONE);
		} else if (item.getProcessing() == ApprovalStatus.PROCEED) {
			holder.progress.setVisibility(View.GONE);
			holder.approveButton.setVisibility(View.GONE);
			holder.declineButton.setVisibility(View.GONE);
		} else {
			holder.progress.setVisibility(View.GONE);
			holder.approveButton.setVisibility(View.VISIBLE);
			holder.declineButton.setVisibility(View.VISIBLE);
		}

		// Listeners are set on every bind because a recycled view may now show a different order.
		holder.approveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Order> orderToProceed = new ArrayList<>();
				orderToProceed.clear();
				// Every product of the order is marked checked before the order is sent.
				for (int i = 0; i < item.getProducts().size(); i++) {
					Product p = item.getProducts().get(i);
					p.setChecked(true);
				}
				orderToProceed.add(item);
				// The state changes before notifyDataSetChanged, so the redraw hides both buttons
				// and shows the spinner while the request runs.
				item.setProcessing(ApprovalStatus.PROCESSING);
				notifyDataSetChanged();
				ApprovalsSendAccept sender = new ApprovalsSendAccept(getContext(), "");
				// Runs on the thread pool executor, so it does not queue behind other AsyncTasks,
				// and sends a list holding just this order.
				sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderToProceed);
			}
		});
		holder.declineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceCatalogApprovalWithdrawDialog dialog = new ServiceCatalogApprovalWithdrawDialog(getContext(), R.layout.service_approval_withdraw_dialog, item, R.style.MyDialogTheme);
				// The window is sized to its content before it is shown.
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	public void prepareData() {
		list.clear();
		list.addAll(DataContext.serviceCatalog.getSectionModel().getApprovalsOpenApporvalOrderList());
		// Keeps at most ten orders: 14 open orders give 10 rows, and 3 give 3.
		int lastIndex = 10;
		if (list.size() < 10) {
			lastIndex = list.size();
		}
		if (lastIndex < 0) {
			lastIndex = 0;
		}
		// From here on, list is a view over the first lastIndex entries of the list it replaced.
		list = list.subList(0, lastIndex);
		notifyDataSetChanged();
	}

	/**
	 * Callers get the same list the adapter draws from, so their changes show up after the next
	 * notify.
	 */
	public List<Order> getList() {
		return list;
	}

	public static class ViewHolder {
		public RippleLinearLayout ripple;
		public TextView title;
		public TextView submittedValue;
		public TextView recipientValue;
		public TextView typeValue;
		public TextView requestorValue;
		public View approveButton;
		public View declineButton;
		public ProgressBar progress;

		public ViewHolder(View itemView) {
			ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
			title = (TextView) itemView.findViewById(R.id.title);
			submittedValue = (TextView) itemView.findViewById(R.id.submitted_value);
			recipientValue = (TextView) itemView.findViewById(R.id.recipient_value);
			typeValue = (TextView) itemView.findViewById(R.id.type_value);
			requestorValue = (TextView) itemView.findViewById(R.id.requestor_value);

			approveButton = itemView.findViewById(R.id.btn_item_approve);
			declineButton = itemView.findViewById(R.id.btn_item_decline);
			progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
		}
	}
}
