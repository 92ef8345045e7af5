/*
 * Shows the service catalog as a grid that can be filtered by search text, category and user
 * catalog, and opens product details. Product, category and catalog data live in the static
 * DataContext and UserData, and this fragment starts the background tasks that fill them. A
 * broadcast receiver registered in onCreate handles search and category events by filtering and
 * redrawing. The static adapter and swipe layout let the static redrawList refresh the latest view
 * and hide the spinner. Catalog switching goes through an options-menu popup whose click handler
 * reloads products.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.concurrent.Executors;

import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.UserCatalog;
import pl.dorvovio.matrix.services.catalog.categories.CategoriesDownloader;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceCatalogProductsTask;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceGetUserCatalogs;
import pl.dorvovio.matrix.services.catalog.shoppingcart.ShoppingCartDownloadTask;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.quickReturn.enums.QuickReturnViewType;
import pl.dorvovio.matrix.utils.quickReturn.listeners.QuickReturnRecyclerViewOnScrollListener;
import pl.dorvovio.matrix.view.activities.catalog.ServiceDetailActivity;
import pl.dorvovio.matrix.view.adapters.ServiceAdapter;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;

public class ServiceDefaultContentFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

	private ServiceCatalogProductsTask catalogTask;
	private DownloadProductToCategorie downloadTask;

	/**
	 * These are action names of broadcasts this fragment listens for: CATEGORIE_REFRESH re-filters
	 * and redraws, and CATEGORIE_CHANGED renames the category bar and reloads products.
	 */
	public final static String CATEGORIE_REFRESH = "categorieREFRESH";
	public final static String CATEGORIE_CHANGED = "categorieCahnged";

	/**
	 * Static so that redrawList, which has no instance, reaches the adapter and swipe layout of
	 * the most recently created view; each onCreateView replaces them.
	 */
	static ServiceAdapter adapter;

	static SwipeRefreshLayout swipeLayout = null;

	private View catWrapper = null;

	private BroadcastReceiver receiver;
	private TextView categorieTitle = null;

	public ServiceDefaultContentFragment() {
	}

	public static ServiceDefaultContentFragment newInstance() {
		return new ServiceDefaultContentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the fragment, not only while its view exists.
		registerReciver();
		setHasOptionsMenu(true);

	}

	@Override
	public void onStart() {
		super.onStart();

		// The shopping cart is fetched again on every start of the fragment.
		ShoppingCartDownloadTask task = new ShoppingCartDownloadTask(getActivity());
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewService = inflater.inflate(R.layout.service_catalog_content, container, false);
		RecyclerView grid = (RecyclerView) viewService.findViewById(R.id.grid);

		RelativeLayout quickReturn = (RelativeLayout) viewService.findViewById(R.id.quick_return_tv);

		quickReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceCatalogCategoriesDialog dialog = new ServiceCatalogCategoriesDialog(getActivity(),
						com.cyravia.mcm.R.style.MyDialogTheme);

				dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		});

		// header height
		int headerHeight = getResources().getDimensionPixelOffset(R.dimen.categorybar_height);

		catWrapper = viewService.findViewById(R.id.category_wrapper);
		// The pressed state must be added before the empty state set, because a StateListDrawable
		// uses the first matching entry and the empty set matches every state.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },
				getColorDrawable(Tools.getThemeColor(getActivity(), 75)));
		states.addState(new int[] {}, getColorDrawable(Tools.getThemeColor(getActivity(), 90)));
		catWrapper.setBackground(states);

		categorieTitle = (TextView) viewService.findViewById(R.id.categorie_text);
		changeCategorieButtonText();

		// The category bar acts as a quick-return footer that the scroll listener moves as the
		// grid scrolls, with the category bar height as its translation limit and snapping turned
		// on.
		QuickReturnRecyclerViewOnScrollListener scrollListener = new QuickReturnRecyclerViewOnScrollListener.Builder(
				QuickReturnViewType.FOOTER).footer(quickReturn).minFooterTranslation(headerHeight).isSnappable(true).build();

		grid.setOnScrollListener(scrollListener);
		grid.setItemAnimator(new DefaultItemAnimator());
		if (Tools.isTablet(getActivity())) {
			grid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		} else {
			grid.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		}

		adapter = new ServiceAdapter();

		swipeLayout = (SwipeRefreshLayout) viewService.findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50),
				Tools.getThemeColor(getActivity(), 100));
		grid.setAdapter(adapter);
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Nothing is downloaded when offline, and the grid then shows whatever DataContext already
		// holds.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			// GET ALL PRODUCTS
			if (DataContext.serviceCatalog.getListOfAvailableProducts().size() == 0
					&& !DataContext.serviceCatalog.isLoadingOnProgress(0)) {
				// Reached only when the product list is empty and isLoadingOnProgress(0) is false;
				// when a load is already running, the else branch just shows the spinner, so no
				// second fetch starts.
				SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
				ServiceCatalogProductsTask task = new ServiceCatalogProductsTask(getActivity());
	
				task.executeOnExecutor(Executors.newSingleThreadExecutor());
			} else if (DataContext.serviceCatalog.isLoadingOnProgress(0)) {
				SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);
			}
			
			// GET ALL CATEGORIES AVILABLE
			if (DataContext.categories.getCategorieList().isEmpty()) {
				// Categories are requested only while the category list is empty.
				CategoriesDownloader downloader = new CategoriesDownloader(getActivity());
				downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}

		return viewService;
	}

	static private Drawable getColorDrawable(int colorCode) {
		return new ColorDrawable(colorCode);
	}

	void openDeatil(Product product, Boolean buy) {

		FragmentManager fm = getActivity().getSupportFragmentManager();

		// On tablets the detail opens as a dialog over the grid with product.clone(); on phones a
		// separate activity gets the product itself plus flags as extras. The buy argument sets
		// addToCart in both paths.
		if (getActivity().getResources().getBoolean(R.bool.is_tablet)) {
			ServiceCatalogProductDetailFragment.getInstance(product.clone(), true, true, buy).show(fm, "dialog");
		} else {
			DataContext.isInApp = true;
			Intent i = new Intent(getActivity(), ServiceDetailActivity.class);
			i.putExtra("selectedProduct", product);
			i.putExtra("showShoppingCart", true);
			i.putExtra("buyButtonEnabled", true);
			i.putExtra("addToCart", buy);
			getActivity().startActivity(i);
			DataContext.isInApp = true;
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.catalog_fragment_actions, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public static void redrawList() {

		// The spinner is hidden only when isLoadingOnProgress(0) is false, so a redraw during a
		// running load keeps it visible.
		if (!DataContext.serviceCatalog.isLoadingOnProgress(0)) {
			SpinnerRefreshHelper.setProgressVisibility(swipeLayout, false);
		}

		// The adapter stays null until the first onCreateView has run.
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. A cancelled AsyncTask runs onCancelled
		// instead of onPostExecute, so a cancelled download does not filter or redraw afterwards.
		getActivity().unregisterReceiver(receiver);
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.catalogs_button:
				catalogsDialog();
				result = true;
				break;
		}
		return result;
	}

	private void catalogsDialog() {
		if (getActivity() != null) {
			int i = 0;

			// The popup anchors to the catalogs menu button, or to the shopping cart view when
			// that button is not found in the activity.
			View catalogsButton = getActivity().findViewById(R.id.catalogs_button);
			if (catalogsButton == null) {
				catalogsButton = getActivity().findViewById(R.id.shoppingcart);
			}

			PopupMenu popup = new PopupMenu(getActivity(), catalogsButton);
			popup.setOnMenuItemClickListener(this);

			// Catalog items are built only when there is more than one catalog. Item ids are list
			// positions, so getItem(i) is the item just added, and the one matching
			// DataContext.catalogId gets checked; with no catalog selected, the first item is
			// checked.
			if (UserData.catalogs != null && UserData.catalogs.size() > 1) {

				for (UserCatalog catalog : UserData.catalogs) {
					// Trailing spaces pad the title, and onMenuItemClick trims it before
					// comparing, so "Hardware    " matches a catalog named "Hardware".
					popup.getMenu().add(0, i, catalog.getRanking(), catalog.getName() + "    ");

					if (catalog.getId() != null && catalog.getId().equals(DataContext.catalogId)) {
						popup.getMenu().getItem(i).setChecked(true);
					}
					i++;
				}
				if (DataContext.catalogId == null)
					popup.getMenu().getItem(0).setChecked(true);

			} else {
				// With one catalog or none loaded, a task fetches the user's catalogs, and the
				// popup below opens without catalog items.
				ServiceGetUserCatalogs task = new ServiceGetUserCatalogs(getActivity());
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}

			// Enable group chackable for set items select.
			popup.getMenu().setGroupCheckable(0, true, true);
			// Group 0 is exclusively checkable, so checking one item unchecks the others.
			popup.show();
		}

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		boolean result = false;

		item.setChecked(true);

		// Catalogs are matched by name, so among catalogs sharing a name the first in
		// UserData.catalogs wins. The method returns true only when a name matched.
		for (UserCatalog catalog : UserData.catalogs) {

			if (catalog.getName().equals(item.getTitle().toString().trim())) {
				DataContext.catalogId = catalog.getId();
				SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);

				// With a category selected, updateCategorieProducts reloads through DataContext.
				// Otherwise any earlier catalog task is cancelled and a new one fetches products
				// for the chosen catalog id.
				if (DataContext.categories.getSelectedCategorie() != null) {
					updateCategorieProducts();

				} else {
					if (catalogTask != null) {
						catalogTask.cancel(true);
					}

					catalogTask = new ServiceCatalogProductsTask(getActivity());
					catalogTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, catalog.getId());
				}
				result = true;
				break;
			}
		}

		return result;
	}

	private void registerReciver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("searchTextChange");
		filter.addAction(CATEGORIE_REFRESH);
		filter.addAction(CATEGORIE_CHANGED);

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each action is checked separately. searchTextChange and CATEGORIE_REFRESH both
				// re-filter with the current search text and redraw, and the search path also
				// reports dataArrived.
				if (intent.getAction().equals("searchTextChange")) {
					filter(getContext());
					redrawList();
					Matrix42Fragment.dataArrived(ServiceDefaultContentFragment.this);
				}
				if (intent.getAction().equals(CATEGORIE_REFRESH)) {
					filter(getContext());
					redrawList();
				}
				if (intent.getAction().equals(CATEGORIE_CHANGED)) {
					changeCategorieButtonText();
					updateCategorieProducts();

				}
			}
		};

		// From Android 13 the receiver is registered as not exported; on older versions senders
		// must instead hold the DYNAMIC_RECEIVER_NOT_EXPORTED permission from the app's own
		// Manifest class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
		}
	}

	private void changeCategorieButtonText() {
		String name = DataContext.categories.getSelectedCategorieName(getActivity());
		categorieTitle.setText(getString(R.string.category_catalog) + name);
	}

	private void updateCategorieProducts() {
		// The loading flag is set before the task starts, so a redrawList arriving meanwhile keeps
		// the spinner shown. Any download still running is cancelled, so only the newest one
		// filters and redraws.
		DataContext.serviceCatalog.setLoadingOnProgress(true, 0);
		SpinnerRefreshHelper.setProgressVisibility(swipeLayout, true);

		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		downloadTask = new DownloadProductToCategorie();
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void filter(Context context) {
		// The search text comes from a view in the activity, not the fragment, so the filter uses
		// whatever the search field holds at that moment.
		MaterialEditText searchEditText = (MaterialEditText) getActivity().findViewById(R.id.service_search_et);
		DataContext.serviceCatalog.filter(searchEditText.getText().toString(), context);
	}

	private class DownloadProductToCategorie extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// This runs on a pool thread; filter and redrawList touch views, so they run in
			// onPostExecute on the main thread.
			DataContext.serviceCatalog.reloadProducts(getActivity());
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			filter(getContext());
			redrawList();

		}

	}
}
