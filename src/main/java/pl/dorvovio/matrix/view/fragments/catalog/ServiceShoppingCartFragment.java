/*
 * Shows the shared shopping cart, DataContext.cart, in a swipeable list with a footer of
 * recurring, one-time and total costs. updatePayments computes the three rounded amounts from the
 * cart's cost info and is static, so the checkout screen reuses it for its total;
 * updatePurchaseOnFooter writes them with the currency. A receiver for CART_NOTIVICATION
 * recomputes the footer and has the adapter prepare its data again whenever that broadcast
 * arrives. It is registered in onActivityCreated and unregistered in onDestroyView, matching the
 * view's lifetime.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.catalog.shoppingcart.CheckChangesShopingCartService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.ShopingCartAdapter;

public class ServiceShoppingCartFragment extends Fragment {
	private TextView oneTimeCostValue = null;
	private TextView recurringCostValue = null;
	private TextView totalValue = null;
	private ShopingCartAdapter adapter = null;
	private int selector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View shoppingFragment = inflater.inflate(R.layout.service_catalog_shopping_cart, container, false);
		inflate(shoppingFragment);
		return shoppingFragment;
	}

	@Override
	public void onDestroyView() {
		// The receiver is kept after unregistering, so onActivityCreated registers it again when
		// the view is made anew (e.g. coming back from the back stack).
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (receiver != null) {
			// From Android 13 the not-exported flag limits delivery to the app's own broadcasts.
			// Older versions instead require senders to hold the given permission, and the null
			// handler runs onReceive on the main thread.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(receiver, new IntentFilter(CheckChangesShopingCartService.CART_NOTIVICATION), Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, new IntentFilter(CheckChangesShopingCartService.CART_NOTIVICATION), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * onReceive runs on the main thread, so it can update the footer views and the adapter
	 * directly; the footer is recomputed before the list data.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			updateCosts();
			redraw();
		}
	};

	/**
	 * Binds the list to the shared cart through the adapter and fills the footer once, so the
	 * costs show before any broadcast arrives.
	 */
	private void inflate(View fragment) {

		SuperRecyclerView shoppingList = (SuperRecyclerView) fragment.findViewById(R.id.listView_for_shopping_cart);

		shoppingList.setLayoutManager(new LinearLayoutManager(getActivity()));

		oneTimeCostValue = (TextView) fragment.findViewById(R.id.tv_cost_one_time);
		recurringCostValue = (TextView) fragment.findViewById(R.id.tv_cost_one_year);
		totalValue = (TextView) fragment.findViewById(R.id.tv_total);

		adapter = new ShopingCartAdapter(getActivity(), DataContext.cart);
		shoppingList.setAdapter(adapter);
		shoppingList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		adapter.setMode(SwipeItemManagerInterface.Mode.Multiple);
		updateCosts();
	}

	/**
	 * Rebinds every row from the cart without recomputing the footer; updateCosts is needed as
	 * well when the amounts change.
	 */
	public void setContentOfShoppingCartList() {
		adapter.notifyDataSetChanged();
	}

	public void updateCosts() {
		BigDecimal[] data = updatePayments();
		updatePurchaseOnFooter(data);
	}

	/**
	 * Returns {yearly recurring, one-time, grand total}, each set to two decimal places with
	 * HALF_UP. If the cart or its monthly cost is null, all three entries stay null. Example:
	 * monthly 10, annual 50, semi-annual 20 and quarterly 5 give 120 + 50 + 40 + 20 = 230.00 a
	 * year.
	 */
	public static BigDecimal[] updatePayments() {
		BigDecimal[] values = new BigDecimal[3];
		if (DataContext.cart != null && DataContext.cart.getCostInfo().getMonthlyRecurringCosts() != null) {
			BigDecimal monthlyCosts = new BigDecimal(DataContext.cart.getCostInfo().getMonthlyRecurringCosts());
			BigDecimal annualCosts = new BigDecimal(DataContext.cart.getCostInfo().getAnnualRecurringCosts());
			BigDecimal semiAnnualCosts = new BigDecimal(DataContext.cart.getCostInfo().getSemiAnnualRecurringCosts());
			BigDecimal quarterlyCosts = new BigDecimal(DataContext.cart.getCostInfo().getQuarterlyRecurringCosts());

			// 12*monthly recurring costs + annual recurring costs + 2*semi
			// annual
			// recurring costs + 4*quarterly recurring costs
			BigDecimal costsPerYear = monthlyCosts.multiply(new BigDecimal(12)).add(annualCosts).add(semiAnnualCosts.multiply(new BigDecimal(2))).add(quarterlyCosts.multiply(new BigDecimal(4)));
			BigDecimal rounded = costsPerYear.setScale(2, RoundingMode.HALF_UP);
			values[0] = rounded;

			// One-time costs are the purchase total plus installation, e.g. 100 and 25.555 give
			// 125.555, shown as 125.56.
			BigDecimal totalPurchase = new BigDecimal(DataContext.cart.getCostInfo().getTotalPurchase());
			BigDecimal installationCosts = new BigDecimal(DataContext.cart.getCostInfo().getTotalInstallationCosts());
			BigDecimal totalPurchaseAndOneTimeCosts = totalPurchase.add(installationCosts);
			rounded = totalPurchaseAndOneTimeCosts.setScale(2, RoundingMode.HALF_UP);
			values[1] = rounded;

			// The total adds the unrounded parts and rounds once, so it can differ by a cent from
			// the sum of the two shown amounts: 0.005 recurring and 0.005 one-time show as 0.01
			// each, but their total 0.010 shows as 0.01.
			BigDecimal total = costsPerYear.add(totalPurchaseAndOneTimeCosts);
			rounded = total.setScale(2, RoundingMode.HALF_UP);
			values[2] = rounded;
		}
		return values;
	}

	public void updatePurchaseOnFooter(BigDecimal[] values) {
		AccountsService.setCurrentUser();
		// updatePayments fills either all three entries or none, so checking the first is enough;
		// on null the footer keeps its previous text.
		if (values[0] != null) {
			recurringCostValue.setText(values[0].toString() + " " + GlobalSettings.getSettings().getCurrency());
			oneTimeCostValue.setText(values[1].toString() + " " + GlobalSettings.getSettings().getCurrency());
			totalValue.setText(values[2].toString() + " " + GlobalSettings.getSettings().getCurrency());
		}
	}

	public void redraw() {
		adapter.prepareData();
	}

	/**
	 * Only the pressed state has an entry, so in any other state the drawable draws nothing.
	 */
	public StateListDrawable getSelector() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Tools.getThemeColor(getActivity(), 50)));
		return stateListDrawable;
	}

}
