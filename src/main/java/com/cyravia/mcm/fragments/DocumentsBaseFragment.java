/*
 * Hosts a documents screen that switches among four sections: local files, favourites, recents and
 * sources. One shared instance is made through newInstance or getInstance. onCreateView reads its
 * arguments, marks the active user in Realm, asks the host application for configuration by
 * broadcast, and listens for replies that save or clear sites. On tablets the sections are child
 * fragments swapped into a content container by four buttons; on phones they are ViewPager pages
 * driven by a sliding tab strip. onResume picks the section from a position saved in shared
 * preferences, then resets that position to sources.
 */
package com.cyravia.mcm.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.Gson;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.DocumentsAdapter;
import com.cyravia.mcm.controls.SlidingTabLayout;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.pojo.silverback.DeviceAppSettings;
import com.cyravia.mcm.rest.silverback.SilverbackTools;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a single static instance; the static themeColor and blockActivityChange fields are shared
 * by every user of the class.
 */
public class
DocumentsBaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Created on the first call to newInstance or getInstance and returned by every later call.
     */
    private static DocumentsBaseFragment fragment;
    private DocumentsAdapter adapter;
    /**
     * Id of the section button last passed to changeFragment; zero until then, which onCreateView
     * treats as "show local files".
     */
    private int currentFragmentId;

    public BottomSheetLayout bottomSheet;
    protected ViewPager pager;
    /**
     * Set from the arguments in onCreateView; being static, the most recently created view decides
     * it for every reader.
     */
    public static String themeColor = null;
    private boolean demo;
    /**
     * Page that was selected before the current one; sent with the multiselect-disable broadcast
     * when the page changes.
     */
    private int mLastPage;
    private RelativeLayout sources;
    private String userId;
    /**
     * Read from the arguments, then passed to the adapter, to SourcesFragment and in every
     * site-redraw broadcast.
     */
    private boolean disableSourceAdd;

    private SlidingTabLayout slidingTabLayout;
    private RelativeLayout localFiles;
    private RelativeLayout favourites;
    private RelativeLayout recents;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Index of sources both in the tab order of getTabTitles and in convertFragmentPositionIntoId;
     * also the default and reset value of the saved return position.
     */
    public static final int SOURCES_FRAGMENT_POSITION = 3;

    /**
     * RETURN_TO_DOCUMENTS names the shared-preferences file and RETURN_FRAGMENT_POSITION the int
     * key in it that onResume reads and then resets.
     */
    public static final String RETURN_FRAGMENT_POSITION = "returnFragmentPosition";
    public static final String RETURN_TO_DOCUMENTS = "returnToDocuments";

    private final static String PARAM_USER_ID = "USER_ID";
    private final static String PARAM_PREVIOUS_USER_ID = "PREVIOUS_USER_ID";
    private final static String PARAM_USER_NAME = "USER_NAME";
    private final static String PARAM_DEMO = "DEMO";
    private final static String PARAM_TINT_COLOR = "PARAM_TINT_COLOR";
    private final static String PARAM_DISABLE_SOURCE = "DISABLE_SOURCE_ADD";

    private static final String SEND_DATA_FOR_MCM = "SEND_DATA_FOR_MCM";
    private static final String MCM_JSON_DATA = "MCM_JSON_DATA";
    public static final String CLEAR_ALL_SITES_FROM_MCM = "CLEAR_ALL_SITES_FROM_MCM";

    public static String FRAGMENT_ID = "";

    /**
     * When true, onResume neither changes the section nor resets the saved position.
     */
    public static boolean blockActivityChange = false;

    /**
     * Builds arguments and returns the shared instance. The arguments are applied only while the
     * instance is not added, so an attached fragment keeps its earlier values. A null
     * disableSourcesAdd is stored as false.
     */
    public static DocumentsBaseFragment newInstance(String userId,
                                                    String userName,
                                                    boolean demo,
                                                    String tintColor,
                                                    String previousUserId,
                                                    Boolean disableSourcesAdd
    ) {
        Bundle args = new Bundle();

        if (fragment == null) {
            fragment = new DocumentsBaseFragment();
        }

        args.putString(PARAM_USER_ID, userId);
        args.putString(PARAM_USER_NAME, userName);
        args.putBoolean(PARAM_DEMO, demo);
        args.putString(PARAM_TINT_COLOR, tintColor);
        args.putString(PARAM_TINT_COLOR, tintColor);
        args.putString(PARAM_PREVIOUS_USER_ID, previousUserId);
        args.putBoolean(PARAM_DISABLE_SOURCE, disableSourcesAdd != null ? disableSourcesAdd : false);
        if (!fragment.isAdded()) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Returns the shared instance, creating one without arguments if none exists; onCreateView
     * reads getArguments, so newInstance must have supplied them before the fragment is shown.
     */
    public static DocumentsBaseFragment getInstance(){
        if (fragment == null) {
            fragment = new DocumentsBaseFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_base_fragment, container, false);

        // Every field set below comes from these arguments; the tint colour goes into the static
        // themeColor.
        Bundle bundle = getArguments();

        userId = bundle.getString(PARAM_USER_ID);
        String previousUserId = bundle.getString(PARAM_PREVIOUS_USER_ID);
        demo = bundle.getBoolean(PARAM_DEMO);
        String username = bundle.getString(PARAM_USER_NAME);
        themeColor = bundle.getString(PARAM_TINT_COLOR);
        disableSourceAdd = bundle.getBoolean(PARAM_DISABLE_SOURCE, false);
        //Silverback  start
        Intent intent = new Intent(SEND_DATA_FOR_MCM);
        ((Activity) getContext()).getApplication().sendBroadcast(intent);

        // Listens for the two replies to the request broadcast sent above: settings JSON to store,
        // or an order to delete every site.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MCM_JSON_DATA);
        intentFilter.addAction(CLEAR_ALL_SITES_FROM_MCM);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The MCM_JSON_DATA extra holds JSON that Gson parses into DeviceAppSettings.
                // Preconfigured sites and certificates are saved from it together with the device
                // key, URL and UDID extras. A SiteListRedraw broadcast carrying the disable-source
                // flag then tells the site list to reload.
                if (intent.getAction().equals(MCM_JSON_DATA)) {
                    String jsonWithDataFromSilverback = intent.getStringExtra(MCM_JSON_DATA);

                    Log_OC.i("SSTest", "MCM JSON DATA");

                    String silverbackDeviceKey = intent.getStringExtra("SILVERBACK_DEVICE_KEY");
                    String silverbackUrl = intent.getStringExtra("SILVERBACK_URL");

                    String silverbackUdid = intent.getStringExtra("SILVERBACK_UDID");

                    Gson gson = new Gson();

                    DeviceAppSettings deviceAppSettings = gson.fromJson(jsonWithDataFromSilverback, DeviceAppSettings.class);


                    SilverbackTools silverbackTools = new SilverbackTools(getContext(), context.getPackageName());
                    silverbackTools.savePreconfiguredSitesFromSilverback(deviceAppSettings);
                    silverbackTools.saveCertificates(silverbackDeviceKey, silverbackUrl, silverbackUdid, deviceAppSettings);

                    Intent intentSitesRedraw = new Intent("SiteListRedraw");
                    intentSitesRedraw.putExtra("DISABLE_SOURCE_ADD", disableSourceAdd);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentSitesRedraw);
                } else if (intent.getAction().equals(CLEAR_ALL_SITES_FROM_MCM)) {
                    Log_OC.i("SSTest", "MCM sites are cleared");

                    // Opens its own Realm instance and closes it after the commit;
                    // deleteAllFromRealm has to run inside the write transaction.
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

                    RealmResults<Site> sites = realm.where(Site.class).findAll();

                    realm.beginTransaction();

                    sites.deleteAllFromRealm();

                    realm.commitTransaction();

                    realm.close();

                    // Sent with the same flag as after a save, so the site list redraws and shows
                    // no sites.
                    Intent intentSitesRedraw = new Intent("SiteListRedraw");
                    intentSitesRedraw.putExtra("DISABLE_SOURCE_ADD", disableSourceAdd);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentSitesRedraw);
                }
            }
        };
        // Registered on each view creation and unregistered in onDestroyView, so only one receiver
        // from this fragment is live at a time.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        //Silverback end
        initUser(userId, demo, username, previousUserId);
        // Controls must be looked up before the tablet and phone branches below, which use the
        // buttons, pager and tab strip.
        initControls(view);

        // Allows every operation on the calling thread, here the main thread, including disk and
        // network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.
                Builder().permitAll().build();


        StrictMode.setThreadPolicy(policy);

        // Tablet layout: a recreated view reopens the last section id, or local files when none
        // has been shown yet.
        if (Tools.isTablet(getActivity())) {
            initListeners();
            if(currentFragmentId == 0){
                changeFragment(R.id.local_files);
            } else {
                changeFragment(currentFragmentId);
            }
        } else {
            // Phone layout: one pager page per title, so the title order fixes the page indices
            // that SOURCES_FRAGMENT_POSITION and onResume rely on.
            String[] tabTitles = getTabTitles();
            int tabsCount = tabTitles.length;
            adapter = new DocumentsAdapter(getChildFragmentManager(), tabTitles, tabsCount, disableSourceAdd);
            pager.setAdapter(adapter);
            // ViewPager raises limits below one to one, so the adjacent pages are still kept.
            pager.setOffscreenPageLimit(0);
            slidingTabLayout.setDistributeEvenly(true);
            slidingTabLayout.setViewPager(pager);
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return Tools.getThemeColor(getActivity(), 100);
                }
            });

            slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Tells the page being left to turn off multiselect. mLastPage is updated only
                    // after sending, so moving from page 1 to page 3 sends 1 and then stores 3.
                    Intent intent = new Intent("MCM_DISABLE_MULTISELECT");
                    intent.putExtra("MCM_PREVIOUS_TAB", mLastPage);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    mLastPage = position;
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved section, defaulting to sources (3) when nothing is stored. Afterwards
        // the value is reset to 3, so the next resume shows sources unless something writes a new
        // position.
        if (!blockActivityChange) {
            SharedPreferences sp = getActivity().getSharedPreferences(RETURN_TO_DOCUMENTS, 0);
            if (Tools.isTablet(getActivity())) {
                // Tablets need a button id rather than a page index; for example a saved 1 becomes
                // R.id.favourites.
                int id = convertFragmentPositionIntoId(sp.getInt(RETURN_FRAGMENT_POSITION, SOURCES_FRAGMENT_POSITION));
                changeFragment(id);
            } else {
                pager.setCurrentItem(sp.getInt(RETURN_FRAGMENT_POSITION, SOURCES_FRAGMENT_POSITION));
            }
            sp.edit().putInt(RETURN_FRAGMENT_POSITION, 3).apply();
        }
    }

    /**
     * Maps 0, 1 and 2 to local files, favourites and recents; any other value, including
     * negatives, maps to sources.
     */
    private int convertFragmentPositionIntoId(int position) {
        return position == 0 ? R.id.local_files : position == 1 ? R.id.favourites : position == 2 ? R.id.recents : R.id.sources;
    }

    /**
     * Leaves one user active in Realm and deactivates the others. A record whose id equals userId
     * wins. Otherwise a record with previousUserId is reused when no match came before it; an
     * empty previousUserId means none. Users with a null id are left unchanged. If neither record
     * exists, a new User is created, and the result is inserted or updated.
     */
    private void initUser(String userId, boolean demo, String username, String previousUserId) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));

        RealmResults<User> userResults = realm.where(User.class).findAll();
        RealmList<User> users = new RealmList<>();

        users.addAll(userResults.subList(0, userResults.size()));

        realm.beginTransaction();
        User userToken = null;
        for (User user : users) {
            if (user.getId() != null) {
                if (user.getId().equals(userId)) {
                    // A previous-user record chosen earlier is deactivated when the exact match
                    // turns up later in the list.
                    if (userToken != null) {
                        userToken.setActive(false);
                    }
                    userToken = user;
                } else if (!previousUserId.equals("") && user.getId().equals(previousUserId) && userToken == null) {
                    userToken = user;
                } else {
                    user.setActive(false);
                }
            }
        }
        if (userToken == null) {
            userToken = new User();
        }
        // The chosen record takes the new id, demo flag and name, so a reused previous-user record
        // has its id replaced by userId.
        userToken.setId(userId);
        userToken.setDemo(demo);
        userToken.setUsername(username);
        userToken.setActive(true);
        realm.copyToRealmOrUpdate(userToken);
        realm.commitTransaction();
        realm.close();
    }

    private void initListeners() {
        localFiles.setOnClickListener(this);
        favourites.setOnClickListener(this);
        recents.setOnClickListener(this);
        sources.setOnClickListener(this);

        addRipple(localFiles);
        addRipple(recents);
        addRipple(favourites);
        addRipple(sources);
    }

    /**
     * Wraps the view in a ripple layout tinted with the theme colour; called once for each button.
     */
    private void addRipple(View view) {
        MaterialRippleLayout.on(view)
                .rippleOverlay(true)
                .rippleAlpha(0.4f)
                .rippleColor(Tools.getThemeColor(getContext(), 100))
                .rippleHover(true)
                .create();
    }

    private void initControls(View view) {
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.documents_sliding_tabs);
        pager = (ViewPager) view.findViewById(R.id.documents_viewpager);
        bottomSheet = (BottomSheetLayout) view.findViewById(R.id.bottomsheet);
        localFiles = (RelativeLayout) view.findViewById(R.id.local_files);
        favourites = (RelativeLayout) view.findViewById(R.id.favourites);
        recents = (RelativeLayout) view.findViewById(R.id.recents);
        sources = (RelativeLayout) view.findViewById(R.id.sources);
        setupBottomSheet();
    }

    /**
     * On phones the bottom sheet's height becomes screen height minus status bar height, e.g. 1920
     * - 72 = 1848 pixels; tablets keep the height from the layout.
     */
    private void setupBottomSheet() {
        if (!Tools.isTablet(getActivity())) {
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            int height = getScreenHeight() - getStatusBarHeight();
            params.height = height;
            bottomSheet.setLayoutParams(params);
        }
    }

    private int getScreenHeight() {
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; if it is not found the result
     * is 0 and the sheet takes the full screen height.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        changeFragment(v.getId());
    }

    /**
     * Puts a new fragment for the clicked section into R.id.content, recolours the buttons and
     * stores the id. An unknown id changes no fragment, but it still removes every button's
     * highlight and is stored.
     */
    void changeFragment(int viewId) {
        FragmentManager fm = getChildFragmentManager();
        if (viewId == R.id.local_files) {
            fm.beginTransaction().replace(R.id.content, new LocalFilesFragment()).commit();
        } else if (viewId == R.id.favourites) {
            fm.beginTransaction().replace(R.id.content, new FavouritesFragment()).commit();
        } else if (viewId == R.id.recents) {
            fm.beginTransaction().replace(R.id.content, new RecentFragment()).commit();
        } else if (viewId == R.id.sources) {
            fm.beginTransaction().replace(R.id.content, SourcesFragment.newInstance(disableSourceAdd)).commit();
        }

        changeTabSelector(viewId);
        // Stored so that a recreated tablet view reopens this section.
        this.currentFragmentId = viewId;
    }

    /**
     * All four buttons go white first, so only the selected one keeps the theme colour.
     */
    private void changeTabSelector(int currentTab) {
        int white = ContextCompat.getColor(getActivity(), R.color.white);

        changeButtonColor(localFiles, white);
        changeButtonColor(favourites, white);
        changeButtonColor(recents, white);
        changeButtonColor(sources, white);

        int colorId = Tools.getThemeColor(getActivity(), 100);

        if (currentTab == R.id.local_files) {
            changeButtonColor(localFiles, colorId);
        } else if (currentTab == R.id.favourites) {
            changeButtonColor(favourites, colorId);
        } else if (currentTab == R.id.recents) {
            changeButtonColor(recents, colorId);
        } else if (currentTab == R.id.sources) {
            changeButtonColor(sources, colorId);
        }
    }

    /**
     * Each button layout must hold an ImageView at child 0 and a TextView at child 1; SRC_ATOP
     * tints the icon's drawable with the colour.
     */
    private void changeButtonColor(ViewGroup view, int colorId) {
        ImageView image = (ImageView) view.getChildAt(0);
        image.getDrawable().setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
        ((TextView) view.getChildAt(1)).setTextColor(colorId);
    }

    /**
     * This order sets page indices 0 to 3, matching convertFragmentPositionIntoId and
     * SOURCES_FRAGMENT_POSITION.
     */
    private String[] getTabTitles() {
        List<String> list = new ArrayList<>();
        list.add(getActivity().getResources().getString(R.string.local_files));
        list.add(getActivity().getResources().getString(R.string.favourites));
        list.add(getActivity().getResources().getString(R.string.recents));
        list.add(getActivity().getResources().getString(R.string.sources));
        return list.toArray(new String[list.size()]);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver from onCreateView and clears the field, so a repeated call does
        // nothing.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getChildFragmentManager().getFragments() != null) {
            getChildFragmentManager().getFragments().clear();
        }
    }

    /**
     * Only sets the field; the next onCreateView overwrites it from the arguments.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only sets the field; the next onCreateView overwrites it from the arguments.
     */
    public void setIsDemo(Boolean isDemo) {
        this.demo = isDemo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request code a hideProgress broadcast is sent whatever the result code is.
        if (requestCode == 1993) {
            if (resultCode == Activity.RESULT_OK) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));


                realm.close();

                Intent intentProgress = new Intent("hideProgress");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentProgress);
            }

            Intent intentProgress = new Intent("hideProgress");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentProgress);
        }
    }

    /**
     * Null on tablets, because only the phone branch of onCreateView creates the adapter.
     */
    public DocumentsAdapter getAdapter() {
        return adapter;
    }

    /**
     * The index follows getTabTitles order; for example, SOURCES_FRAGMENT_POSITION selects the
     * sources page.
     */
    public void setCurrentItem(int sourcesFragmentIndex) {
        pager.setCurrentItem(sourcesFragmentIndex);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public ViewPager getPager(){
        return this.pager;
    }
}
