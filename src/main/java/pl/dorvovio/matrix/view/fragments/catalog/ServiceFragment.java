/*
 * Shows the service catalog as four swipeable tabs (catalog, orders, services, approvals), with a
 * search bar and a shopping-cart badge in the options menu. onCreateView builds the pager and tab
 * strip, then attaches a delayed page listener that logs tab changes to analytics and closes the
 * search bar on scroll. Each edit in the search bar filters the shared DataContext.serviceCatalog
 * and sends a SEARCH_TEXT_CHANGE broadcast. A receiver registered in onAttach and released in
 * onDetach redraws the badge from DataContext.shoppingCartSize. isLoading answers for whichever
 * tab is current.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.brivivel.android.lib.common.utils.AnalyticsWrapper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.services.catalog.shoppingcart.CheckChangesShopingCartService;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.catalog.ShoppingCartActivity;
import pl.dorvovio.matrix.view.adapters.CatalogPagerAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SlidingTabLayout;

/**
 * Extends Matrix42Fragment and overrides its isLoading check with a per-tab answer.
 */
public class ServiceFragment extends Matrix42Fragment {

  /**
   * Action of the broadcast sent after every search edit, once the catalog filter has been
   * applied.
   */
  public static final String SEARCH_TEXT_CHANGE = "searchTextChange";
  private SlidingTabLayout tabs;
  private CatalogPagerAdapter adapter;
  private BroadcastReceiver receiver = null;
  private TextView shoppingBadge = null;
  private View searchBar;
  private MaterialEditText searchEditText;
  private ViewPager pager;
  private boolean isPageChangeListenerChanged = false;
  /**
   * Flips only when the 350 ms runnables in changeSearchBarVisibility run, so it trails the
   * keyboard and text changes by that delay; onResume forces it back to false.
   */
  Boolean searchBarVisible = false;

  /**
   * The order sets the tab indices 0 to 3, which the analytics switch, the Tabs enum and the list
   * array in isLoading all assume.
   */
  private String[] getTabTitlesString() {
    String[] strs = new String[]{
        getActivity().getResources().getString(R.string.catalog),
        getActivity().getResources().getString(R.string.orders),
        getActivity().getResources().getString(R.string.services),
        getActivity().getResources().getString(R.string.approvals)};
    return strs;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called, so there would be no search or cart items
    // and no badge.
    setHasOptionsMenu(true);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View fragment = inflater.inflate(R.layout.service_catalog_fragment, container, false);
    String[] tabs_str = getTabTitlesString();
    // Must equal the length of tabs_str, because the adapter is given both.
    int numbOftabs = 4;

    tabs = (SlidingTabLayout) fragment.findViewById(R.id.sliding_tabs);
    adapter = new CatalogPagerAdapter(getChildFragmentManager(), tabs_str, numbOftabs);
    adapter.notifyDataSetChanged();

    pager = (ViewPager) fragment.findViewById(R.id.viewpager);
    pager.setAdapter(adapter);

    // Starts by keeping only neighbouring pages alive; the first scroll raises the limit to 3.
    pager.setOffscreenPageLimit(1);

    tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

      @Override
      public int getIndicatorColor(int position) {
        // Theme color 100 is the same accent used for the search bar and the cart badge.
        return Tools.getThemeColor(getActivity(), 100);
      }

    });

    // Only tablets stretch the tabs to share the full width; phones keep their natural widths.
    if (Tools.isTablet(getActivity())) {
      tabs.setDistributeEvenly(true);
    }
    isPageChangeListenerChanged = false;
    if (!isPageChangeListenerChanged) {
      // Listener is attached after 500 ms, after setViewPager below has installed its own; the
      // flag is reset for every new view.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
              super.onPageScrolled(position, positionOffset, positionOffsetPixels);
              // With 4 pages, a limit of 3 keeps every page alive from any position, e.g. from
              // page 0 it covers pages 1, 2 and 3.
              pager.setOffscreenPageLimit(3);
              isPageChangeListenerChanged = true;
              // Swiping between tabs closes an open search bar, clearing its text and filter.
              if (searchBarVisible) {
                changeSearchBarVisibility();
              }
            }

            @Override
            public void onPageSelected(int position) {
              super.onPageSelected(position);
              AnalyticsWrapper.AnalyticsValues value;
              // Maps the page index to an analytics value, e.g. position 2 gives SERVICES;
              // position 0 and any unknown index fall to CATALOG.
              switch (position) {
                case 1:
                  value = AnalyticsWrapper.AnalyticsValues.ORDERS;
                  break;
                case 2:
                  value = AnalyticsWrapper.AnalyticsValues.SERVICES;
                  break;
                case 3:
                  value = AnalyticsWrapper.AnalyticsValues.APPROVALS;
                  break;

                default:
                  value = AnalyticsWrapper.AnalyticsValues.CATALOG;
                  break;
              }
              AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.NAVIGATION, AnalyticsWrapper.AnalyticsTags.SERVICE_CATALOG, value);
            }
          });

        }
      }, 500);

    }
    tabs.setViewPager(pager);
    tabs.forceLayout();
    // Must run before onResume, which reads searchBar and searchEditText.
    initSearchBar(fragment);
    return fragment;
  }

  @Override
  public void onResume() {
    // Each resume starts with the search closed; clearing the text also fires afterTextChanged,
    // which removes the filter and broadcasts.
    searchBarVisible = false;
    searchBar.setVisibility(View.GONE);
    searchEditText.setText("");
    super.onResume();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registering here pairs with the unregister in onDetach, so the badge updates only while the
    // fragment is attached.
    initBroadcastReceiver();
  }

  @Override
  public void onDetach() {
    if (receiver != null) {
      // The receiver is created once and never set back to null, so after the first attach this
      // branch always runs.
      getActivity().unregisterReceiver(receiver);
    }
    super.onDetach();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.service_catalog_fragment_actions, menu);
    // The badge sits inside the cart item's action view; until the menu exists shoppingBadge stays
    // null and updateBadge skips drawing.
    shoppingBadge = (TextView) menu.findItem(R.id.shoppingcart).getActionView().findViewById(R.id.shopping_badge);
    updateBadge();
    final Menu m = menu;
    // Custom action views consume their own taps, so each one forwards a click to
    // performIdentifierAction, which reaches onOptionsItemSelected, and a long press to
    // onLongClick.
    for (int i = 0; i < menu.size(); i++) {
      final MenuItem item = menu.getItem(i);
      if (item != null && item.getActionView() != null) {
        item.getActionView().setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            m.performIdentifierAction(item.getItemId(), 0);
          }
        });
        item.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            return ServiceFragment.this.onLongClick(v, item);
          }
        });
      }
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // True marks search and cart as handled; other ids return false so other handlers can take
    // them.
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.action_search:
        changeSearchBarVisibility();
        break;
      case R.id.shoppingcart:
        showShoppingCart();
        break;
      default:
        result = false;

    }


    return result;
  }

  /**
   * Shows the item's title in a short Toast placed beside the pressed view, and always reports the
   * long press as consumed.
   */
  boolean onLongClick(View view, MenuItem item) {
    final int[] screenPos = new int[2];
    final Rect displayFrame = new Rect();
    view.getLocationOnScreen(screenPos);
    view.getWindowVisibleDisplayFrame(displayFrame);

    final int width = view.getWidth();
    final int height = view.getHeight();
    final int midy = screenPos[1] + height / 2;
    int referenceX = screenPos[0] + width / 2;

    // In left-to-right layouts END means the right edge, so the x offset is turned into a distance
    // from that edge, e.g. a view centered at 1000 on a 1080-pixel screen gives 80.
    if(ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_LTR) {
      final int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
      referenceX = screenWidth - referenceX;
    }

    final Toast cheatSheet;
    cheatSheet = Toast.makeText(getActivity(), item.getTitle(), Toast.LENGTH_SHORT);
    // A view whose center lies inside the visible frame, such as a toolbar icon at y 84 in a
    // 1800-pixel frame, gets the toast under it at the top end; otherwise it goes bottom center.
    if (midy < displayFrame.height()) {
      cheatSheet.setGravity(Gravity.TOP | Gravity.END, referenceX, height);
    } else {
      cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
    }
    cheatSheet.show();

    return true;
  }

  private void showShoppingCart() {
    // The cart opens only if the connection check passes.
    if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
      // Tablets show the cart as a dialog in this fragment's child manager; phones start
      // ShoppingCartActivity with a slide-down animation after setting DataContext.isInApp.
      if (Tools.isTablet(getActivity())) {
        ShoppingCartDialogFragment shoppingDialog = ShoppingCartDialogFragment.newInstance(true);
        shoppingDialog.show(getChildFragmentManager(), "shoppingCart");
      } else {
        DataContext.isInApp = true;
        Intent i = new Intent(getActivity(), ShoppingCartActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(com.cyravia.mcm.R.animator.down_in, com.cyravia.mcm.R.animator.down_out);
      }
    }
  }

  /**
   * Creates the receiver once but registers it on every call, so each call needs a matching
   * unregister.
   */
  void initBroadcastReceiver() {
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          updateBadge();
        }
      };
    }
    // From API 33 the not-exported flag keeps other apps from delivering the cart broadcast; older
    // versions instead require senders to hold the app's own permission.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      getActivity().registerReceiver(receiver, new IntentFilter(CheckChangesShopingCartService.CART_NOTIVICATION), Context.RECEIVER_NOT_EXPORTED);
    } else {
      getActivity().registerReceiver(receiver, new IntentFilter(CheckChangesShopingCartService.CART_NOTIVICATION), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
    }
  }

  private void initSearchBar(View view) {

    searchBar = view.findViewById(R.id.service_catalog_search_bar);
    RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
    searchEditText = (MaterialEditText) view.findViewById(R.id.service_search_et);
    cancelSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeSearchBarVisibility();
      }
    });
    searchEditText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The filter is applied to the full text after every edit; an empty text also clears the
        // filter altogether.
        DataContext.serviceCatalog.filter(searchEditText.getText().toString(), getContext());
        if (searchEditText.getText().length() == 0) {
          DataContext.serviceCatalog.clearFilter();
        }
        // Sent after filtering, so receivers see the catalog already filtered.
        sendBroadcast();
      }

    });

  }

  private void sendBroadcast() {
    Intent i = new Intent(SEARCH_TEXT_CHANGE);
    getActivity().sendBroadcast(i);
  }

  /**
   * Toggles the search bar; the view and searchBarVisible change only after 350 ms, while the
   * keyboard and text change at once.
   */
  private void changeSearchBarVisibility() {
    adapter.notifyDataSetChanged();
    final Handler handler = new Handler();
    if (searchBarVisible) {
      // Clearing the text fires the TextWatcher, which removes the filter before the bar is
      // hidden.
      searchEditText.setText("");
      Tools.hideKeyboard(getView());
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          searchBar.setVisibility(View.GONE);
          searchBarVisible = false;
        }
      }, 350);

    } else {
      // Opening the search always jumps to the first tab, the catalog.
      pager.setCurrentItem(0);
      searchEditText.requestFocus();
      Tools.showKeyboard(getActivity(), searchEditText);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          searchBar.setVisibility(View.VISIBLE);
          searchBarVisible = true;
        }
      }, 350);
    }
  }

  /**
   * Draws the cart count on a themed round background; counts of 100 or more show as 99, e.g. 150
   * becomes "99", and zero hides the badge.
   */
  private void updateBadge() {
    int count = DataContext.shoppingCartSize;
    ShapeDrawable dot = new ShapeDrawable(new OvalShape());
    dot.getPaint().setColor(Tools.getThemeColor(getActivity(), 100));
    if (count >= 100) count = 99;
    if (shoppingBadge != null) {
      shoppingBadge.setBackground(dot);
      shoppingBadge.setText(String.valueOf(count));
      if (count != 0) shoppingBadge.setVisibility(View.VISIBLE);
      else shoppingBadge.setVisibility(View.GONE);
      shoppingBadge.invalidate();
    }
  }


  /**
   * A tab downloads its list when it is shown with an empty one; a link waits while the list of
   * the tab that it opened is loading or empty.
   */
  @Override
  public boolean isLoading() {
    // The tab index picks the list from an array in tab order, e.g. tab 2 checks the workplace
    // products.
    int tab = pager.getCurrentItem();
    ServiceSection catalog = DataContext.serviceCatalog;
    List<?>[] lists = {catalog.getListOfAvailableProducts(), catalog.getOpenOrdersList(), catalog.getWorkplaceList().products, catalog.getApprovalsOrderList()};
    return catalog.isLoadingOnProgress(tab) || lists[tab].isEmpty();
  }

  /**
   * Moves the pager to the page index held by the enum value.
   */
  public void setOpenTab(Tabs i) {
    Log.d("my_test", "pos - " + i);
    pager.setCurrentItem(i.getValue());
  }

  /**
   * Values match the page order set in getTabTitlesString.
   */
  public enum Tabs {
    CATALOG(0),
    ORDERS(1),
    SERVICES(2),
    APPROVALS(3);

    int value;

    Tabs(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

}
