/*
 * Runs the app's main screen: a navigation drawer whose menu items each swap in one section
 * fragment, plus the drawer header with logo and user info. onCreate reads the stored drawer state
 * and picks the start section into currentFragment before loadControls builds the drawer, because
 * setUpNavigationDrawer checks the menu item matching that id. onStart queues the catalog and cart
 * downloads. Between onResume and onPause a broadcast receiver is registered that redraws the
 * menu, follows deep links and applies settings pushed from outside. Pending links travel through
 * the static DataContext.directLink, which checkDirectLink turns into a section switch. The static
 * created and destroyed counters span all instances and back isActivityStarted.
 */
package pl.dorvovio.matrix.view.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.UpdateManager;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.links.ApplicationDirectLink;
import pl.dorvovio.matrix.links.ContactsDirectLink;
import pl.dorvovio.matrix.links.DirectLink;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.links.IncMgmtDirectLink;
import pl.dorvovio.matrix.links.KBDirectLink;
import pl.dorvovio.matrix.links.NewsDirectLink;
import pl.dorvovio.matrix.links.SettingsDirectLink;
import pl.dorvovio.matrix.links.SupportDirectLink;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.logon.LogonData;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceCatalogProductsTask;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceGetUserCatalogs;
import pl.dorvovio.matrix.services.catalog.shoppingcart.CheckChangesShopingCartService;
import pl.dorvovio.matrix.services.catalog.shoppingcart.ShoppingCartDownloadTask;
import pl.dorvovio.matrix.services.others.GetTagsTask;
import pl.dorvovio.matrix.services.settings.AfWRestrictions;
import pl.dorvovio.matrix.services.silverback.SilverbackService;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.ViewServer;
import pl.dorvovio.matrix.utils.notification.RegistrationIntentService;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.adapters.UserInterfaceTabulatorAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.NewIncidentDialogFragment;
import pl.dorvovio.matrix.view.fragments.support.AttachmentsFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportNewTicketDialogFragment;

/**
 * Main activity class
 */
public class StartActivity extends DialogDemoActionBarActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Action sent over the local broadcast manager when a clear-customization request arrives
     * while accounts other than the Silverback one remain.
     */
    public static final String CLEAR_ALL_SITES_FROM_MCM = "CLEAR_ALL_SITES_FROM_MCM";
    public static final String CLEAR_CUSTOMIZATION = "CLEAR_CUSTOMIZATION";
    /**
     * Stored in PREF_FILE as the text "true" or "false", not as a boolean, and read back with
     * Boolean.valueOf.
     */
    public static final String KEY_USER_LEARNED_NAVDRAWER = "user_learned_navDrawer";
    /**
     * Name of the SharedPreferences file that holds the drawer state, always wrapped in
     * ObscuredSharedPreferences.
     */
    private static final String PREF_FILE = "navDrawer pref";
    /**
     * Bundle key under which mNavItemId is saved and restored across recreation.
     */
    private static final String NAV_ITEM_ID = "navItemId";
    /**
     * Used both as the action of the forwarded local broadcast and as the extra key carrying the
     * JSON payload.
     */
    private static final String MCM_JSON_DATA = "MCM_JSON_DATA";
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Receiver action that rebuilds the drawer menu, logo and user block from the current account
     * settings.
     */
    public static final String REDRAW_NAVIGATION = "REDRAWNAVIGATION";
    /**
     * Receiver action for a deep link; an optional "URL" extra replaces the pending
     * DataContext.directLink.
     */
    public static final String DEEP_LINK = "DEEP_LINK_M42MOBILE";
    /**
     * Receiver action carrying an optional "JSON_FROM_SILVERBACK" extra that is forwarded together
     * with the stored device values.
     */
    public static final String SEND_DATA_FOR_MCM = "SEND_DATA_FOR_MCM";
    /**
     * Plain SharedPreferences file, not the obscured wrapper, read when forwarding data under
     * MCM_JSON_DATA.
     */
    private final String SP_NAME = "MCM_SILVERSYNC";
    private final String SILVERBACK_URL = "MCM_SILVERSYNC_URL";
    private final String SILVERBACK_UDID = "MCM_SILVERSYNC_UDID";
    private final String SILVERBACK_DEVICE_KEY = "MCM_SILVERSYNC_DEVICE_KEY";
    List<String> list;
    /**
     * Static, so the last received payload outlives this instance and is shared by every
     * StartActivity.
     */
    private static String JSON_WITH_SILVERBACK_DATA = "";
    /**
     * Set from a string resource in checkForUpdates during onCreate and reused later by
     * checkForCrashes and the feedback registration.
     */
    private String APP_ID;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    NavigationView navigationView;
    /**
     * False means the drawer opens by itself on a fresh start; it becomes true and is saved the
     * first time the user opens the drawer.
     */
    private boolean mUserLearnedNavDrawer;
    /**
     * True once the activity was recreated from a saved state; it is never set back to false here.
     */
    private boolean mSavedInstanceState;
    /**
     * Menu item id checked when the drawer is built; it is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private int mNavItemId;
    /**
     * Time of the last back press outside the drawer, in milliseconds; static, so it starts at
     * zero and spans instances.
     */
    private static long back_pressed;
    RelativeLayout userWrapper;
    private ImageView logo;
    ImageView userAvatar;
    TextView usernameTv;
    ViewGroup navigation_drawer_header;
    /**
     * True from onResume to onPause, readable by other code through the static field.
     */
    public static boolean isForeground;
    public static boolean paused = false;
    /**
     * Replaced by a new receiver on every onResume and unregistered in onPause.
     */
    private BroadcastReceiver receiver;
    /**
     * Lets the first switchFragment call go through even when the requested id already equals
     * currentFragment.
     */
    boolean firstLoad = true;
    Toolbar toolbar = null;
    SmoothProgressBar smoothProgressBar = null;
    FragmentExchanger exchanger = null;
    SharedPreferences sharedPref = null;
    /**
     * Fragment shown by the last switchFragment call; null until the first switch.
     */
    Fragment selectedFragment = null;
    /**
     * Menu item id of the section shown; zero until showPersonalizedAvailableSectionByDevice sets
     * it.
     */
    int currentFragment;
    /**
     * Built in onStart, which always precedes onResume, so it exists before the receiver that
     * calls it is registered.
     */
    private AfWRestrictions afWRestrictions;


    /**
     * Each start queues the user-catalog and shopping-cart downloads, but only when a ServiceStore
     * account exists, then resets the service URLs and rebuilds the restrictions helper.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AccountsService.getAccount(AccountType.ServiceStore) != null) {
            ServiceGetUserCatalogs task = new ServiceGetUserCatalogs(this);
            // The serial executor runs tasks one at a time in submission order, so the cart
            // download below starts only after this task has ended.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            ShoppingCartDownloadTask shoppingCartInitializer = new ShoppingCartDownloadTask(this);
            shoppingCartInitializer.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        // Reset urls from values stored by the companion app
        SilverbackService sbService = new SilverbackService(getApplicationContext());
        sbService.setupUrlFromCompanion();

        afWRestrictions = new AfWRestrictions(this);

    }

    private static int created = 0;
    private static int destroyed = 0;
    public static boolean needsRestart = false;

    @Override
    protected void onCreate(Bundle savedInstaceState) {
        // Paired with destroyed in onDestroy; isActivityStarted compares the two.
        created++;
        // A fresh instance clears any restart request left by an earlier one.
        needsRestart = false;
        super.onCreate(savedInstaceState);
        ActivityMediator.getInstance().setActivity(this);
        // Must run before the section choice below, which reads mUserLearnedNavDrawer set here.
        setUpSharedPreferences(savedInstaceState);
        getMDMThemeColor();
        showPersonalizedAvailableSectionByDevice();
        // A fresh start checks the chosen start section; a recreated activity restores the item
        // that was checked before.
        if (savedInstaceState == null) {
            mNavItemId = currentFragment;
        } else {
            mNavItemId = savedInstaceState.getInt(NAV_ITEM_ID);
        }
        // Has to come before loadControls, which looks up views from this layout.
        setContentView(R.layout.activity_start);
        exchanger = FragmentExchanger.getInstance();
        AccountsService.getAccount();
        // Builds the drawer; currentFragment must already be chosen at this point.
        loadControls();
        if (AccountsService.getAccount(AccountType.ServiceStore) != null) {
            // The catalog task runs on the thread pool, so it can run alongside the tasks queued
            // serially in onStart.
            loadCatalog();
            startService(new Intent(this, CheckChangesShopingCartService.class));
        }
        // Also sets APP_ID, which checkForCrashes needs later in onResume.
        checkForUpdates();
        // Because firstLoad is still true, this shows the start section even when no link is
        // pending, and then follows any pending link.
        checkDirectLink();
        navigation_drawer_header.invalidate();
        // Paired with removeWindow in onDestroy.
        ViewServer.get(this).addWindow(this);
        if (AccountsService.getServiceStoreAccount() != null) {
            registerNotification();
        }
        // The logo is loaded here only when an external logo URL is set; otherwise setupLogo
        // inside loadControls has already handled it.
        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl) != null) {
            updateLogo();
        }
        // Make the window touchable at Activity start
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    /**
     * register Broadcast receiver
     */
    private void registerReceiver() {
        // Each call builds and registers a new receiver; onPause unregisters the stored one, so
        // calls must alternate with onPause or a receiver would stay registered.
        IntentFilter filter = new IntentFilter();
        filter.addAction(REDRAW_NAVIGATION);
        filter.addAction(DEEP_LINK);
        filter.addAction("CUSTOMIZATION_FROM_SILVERBACK");
        filter.addAction(SEND_DATA_FOR_MCM);
        filter.addAction(CLEAR_CUSTOMIZATION);
        filter.addAction("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
        filter.addAction("EXTERNAL_SETTING_UPDATE");
        // Registered without a handler, so onReceive runs on the main thread and may touch views
        // directly.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Order matters: global settings are refreshed before the tab permissions read
                // them, and the menu is re-inflated before setUpNavigationDrawer checks the
                // current item in it.
                if (REDRAW_NAVIGATION.equals(intent.getAction())) {
                    AccountsService.updateGlobalSettings();
                    checkTabPermissions();
                    setUpNavigationDrawer();
                    setupLogo();
                    setupUserInfo();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    navigation_drawer_header.invalidate();
                } else if (DEEP_LINK.equals(intent.getAction())) {
                    // Without the extra, checkDirectLink reuses whatever link is already pending
                    // in DataContext.
                    if (intent.hasExtra("URL")) {
                        DataContext.directLink = (Uri) intent.getParcelableExtra("URL");
                    }
                    checkDirectLink();
                } else if ("CUSTOMIZATION_FROM_SILVERBACK".equals(intent.getAction())) {
                    // The extra only acts as a flag; the color itself is read from
                    // ExternalSettingsManager, not from the intent.
                    if (intent.hasExtra("SB_TINT_COLOR")) {
                        String tintColor = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor);
                        DataContext.ThemeColor = tintColor;
                        // Saved in the obscured MDM configuration preferences; commit writes
                        // synchronously on the main thread.
                        SharedPreferences preferences = new ObscuredSharedPreferences(context, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(RemoteConfiguration.COLOR, tintColor);
                        editor.commit();
                        Log_OC.i("StartActivity", "Downloaded tintColor from SB: " + tintColor);
                    }
                    // Same flag pattern: the logo URL comes from ExternalSettingsManager and is
                    // both loaded into the header and stored.
                    if (intent.hasExtra("SB_LOGO_URL")) {
                        String logoUrl = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl);
                        getLogo(logoUrl);
                        SharedPreferences preferences = new ObscuredSharedPreferences(context, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(RemoteConfiguration.LOGO, logoUrl);
                        editor.commit();
                        Log_OC.i("StartActivity", "Downloaded logoUrl from SB: " + logoUrl);
                    }
                } else if ("EXTERNAL_SETTING_UPDATE".equals(intent.getAction())) {
                    // Here the logo flag is keyed by the enum constant's name, while the tint flag
                    // keeps the "SB_TINT_COLOR" key used by the branch above.
                    if (intent.hasExtra(ExternalSettingsKeys.logoUrl.name())) {
                        String logoUrl = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl);
                        getLogo(logoUrl);
                        SharedPreferences preferences = new ObscuredSharedPreferences(context, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(RemoteConfiguration.LOGO, logoUrl);
                        editor.commit();
                        Log_OC.i("StartActivity", "Downloaded logoUrl from ExternalSettings: " + logoUrl);
                    }
                    if (intent.hasExtra("SB_TINT_COLOR")) {
                        String tintColor = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor);
                        DataContext.ThemeColor = tintColor;
                        SharedPreferences preferences = new ObscuredSharedPreferences(context, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(RemoteConfiguration.COLOR, tintColor);
                        editor.commit();
                        Log_OC.i("StartActivity", "Downloaded tintColor from EXternalSettings: " + tintColor);
                    }
                } else if (SEND_DATA_FOR_MCM.equals(intent.getAction())) {

                    Log_OC.i(SEND_DATA_FOR_MCM, "");

                    // A missing extra resets the service URLs instead; an empty string passes this
                    // check but then sends nothing.
                    if (intent.getStringExtra("JSON_FROM_SILVERBACK") != null) {
                        JSON_WITH_SILVERBACK_DATA = intent.getStringExtra("JSON_FROM_SILVERBACK");
                        Log_OC.i(SEND_DATA_FOR_MCM, "JSON " + JSON_WITH_SILVERBACK_DATA);
                        Log_OC.i("StartActivity", "JSON FROM SB " + JSON_WITH_SILVERBACK_DATA);
                        if (!JSON_WITH_SILVERBACK_DATA.isEmpty()) {

                            // Missing stored values default to empty strings, so the forwarded
                            // intent always carries all three extras.
                            SharedPreferences sp = getSharedPreferences(SP_NAME, 0);
                            String udid = sp.getString(SILVERBACK_UDID, "");
                            String deviceKey = sp.getString(SILVERBACK_DEVICE_KEY, "");
                            String url = sp.getString(SILVERBACK_URL, "");
                            Intent intentWithMCMSettings = new Intent(MCM_JSON_DATA);
                            intentWithMCMSettings.putExtra("SILVERBACK_UDID", udid);
                            intentWithMCMSettings.putExtra("SILVERBACK_DEVICE_KEY", deviceKey);
                            intentWithMCMSettings.putExtra("SILVERBACK_URL", url);
                            intentWithMCMSettings.putExtra(MCM_JSON_DATA, JSON_WITH_SILVERBACK_DATA);
                            // Local broadcast, so it is delivered only inside this process.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentWithMCMSettings);
                        }
                    } else {
                        // Reset urls from values stored by the companion app
                        SilverbackService sbService = new SilverbackService(getApplicationContext());
                        sbService.setupUrlFromCompanion();
                    }

                } else if (CLEAR_CUSTOMIZATION.equals(intent.getAction())) {
                    // When the Silverback account is the only one, all app data is wiped through
                    // ActivityManager; otherwise just that account is logged out and listeners are
                    // told to drop their sites.
                    if (AccountsService.getAccount().size() == 1 && AccountsService.getAccount(AccountType.Silverback) != null) {
                        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                        am.clearApplicationUserData();
                    } else {
                        AccountsService.logOutAccount(AccountType.Silverback);
                        Intent i = new Intent(CLEAR_ALL_SITES_FROM_MCM);
                        LocalBroadcastManager.getInstance(StartActivity.this).sendBroadcast(i);
                    }
                } else if (intent.getAction().equals("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED")) {
                    // Re-reads the managed restrictions and applies them to the settings.
                    afWRestrictions.getRestrictionsAndUpdateSettings();
                } else if (intent.getAction().equals("UPDATE_LOGO_INTENT")) {
                    // The logo URL comes straight from the "SEND_VALUE" extra, is shown in a
                    // toast, loaded into the header and stored like the other logo branches.
                    String logoUrl = intent.getStringExtra("SEND_VALUE");
                    Log_OC.i("StartActivity", "Downloaded logoUrl from External Settings: " + logoUrl);
                    Toast.makeText(context, "Logo: change logo intent " + logoUrl, Toast.LENGTH_LONG).show();
                    getLogo(logoUrl);
                    SharedPreferences preferences = new ObscuredSharedPreferences(context, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(RemoteConfiguration.LOGO, logoUrl);
                    editor.commit();
                } else if (intent.getAction().equals("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED")) {
                    afWRestrictions.getRestrictionsAndUpdateSettings();
                } else if (intent.getAction().equals("UPDATE_LOGO_INTENT")) {
                    String logoUrl = intent.getStringExtra("SEND_VALUE");
                    Log_OC.i("StartActivity", "Downloaded logoUrl from External Settings: " + logoUrl);
                    Toast.makeText(context, "Logo: change logo intent " + logoUrl, Toast.LENGTH_LONG).show();
                    getLogo(logoUrl);
                    SharedPreferences preferences = new ObscuredSharedPreferences(context, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(RemoteConfiguration.LOGO, logoUrl);
                    editor.commit();
                }
            }
        };
        // From Android 13 on, the flag keeps the receiver closed to other apps; older versions
        // instead accept only senders holding the app's own permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    /**
     * Loading catalog from server
     */
    private void loadCatalog() {
        // Thread pool executor, so the product download does not wait behind the serial queue.
        ServiceCatalogProductsTask task = new ServiceCatalogProductsTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loading user learning status of the navigation drawer
     */
    private void setUpSharedPreferences(Bundle savedInstaceState) {
        // The drawer counts as learned when an external default menu exists or the stored flag
        // reads "true"; Boolean.valueOf yields false for any other text.
        mUserLearnedNavDrawer = (ExternalSettingsManager.hasSavedDefaultMenu()
                || Boolean.valueOf(readNavDrawerSettingsFromPreferences(getApplicationContext(), KEY_USER_LEARNED_NAVDRAWER, "false")));

        if (savedInstaceState != null) {
            mSavedInstanceState = true;
        }
    }

    private void getMDMThemeColor() {
        // Only overrides DataContext.ThemeColor when an external tint is set; otherwise the
        // earlier value stays.
        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor) != null) {
            DataContext.ThemeColor = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor);
        }
    }

    /**
     * Chose which section should be first visible in MCM
     */
    private void showPersonalizedAvailableSectionByDevice() {
        // Loads the stored selected position that getSelectedPosition returns below.
        UserInterfaceTabulatorAdapter.readPrefFromFile(this);
        if (mUserLearnedNavDrawer) {
            // Position zero with no external default falls back to the account's default tab.
            if (UserInterfaceTabulatorAdapter.getSelectedPosition() == 0 && !ExternalSettingsManager.hasSavedDefaultMenu()) {
                currentFragment = AccountsService.getDefaultAccountTab();
            } else {
                // Maps each Tabs menu id to the drawer item id the fragment switch uses.
                HashMap<Integer, Integer> fragments = new HashMap<>();
                fragments.put(Tabs.DASHBOARD.getMenuId(), R.id.nav_dashboard);
                fragments.put(Tabs.NEWS.getMenuId(), R.id.nav_news);
                fragments.put(Tabs.SUPPORT.getMenuId(), R.id.nav_support);
                fragments.put(Tabs.SUPPORT_KB.getMenuId(), R.id.nav_knowledge_base);
                fragments.put(Tabs.SERVICE_DESK.getMenuId(), R.id.nav_service_desk);
                fragments.put(Tabs.CATALOG.getMenuId(), R.id.nav_service_catalog);
                fragments.put(Tabs.CONTACT.getMenuId(), R.id.nav_contacts);
                fragments.put(Tabs.DOCUMENTS.getMenuId(), R.id.nav_documents);
                fragments.put(Tabs.APPLICATION.getMenuId(), R.id.nav_applications);
                fragments.put(Tabs.SETTINGS.getMenuId(), R.id.nav_settings);

                if (ExternalSettingsManager.hasSavedDefaultMenu()) {
                    // Returns -1 when the external setting text matches no tab, and then the
                    // default tab is used.
                    int menuPosition = Tabs.getMenuIdByExternalSettingsText(ExternalSettingsManager.getStringValue(ExternalSettingsKeys.defaultStartMenu));
                    if (menuPosition != -1) {
                        currentFragment = fragments.get(menuPosition);
                    } else {
                        currentFragment = AccountsService.getDefaultAccountTab();
                    }
                } else {
                    // The stored position counts the allowed tabs in menu order, as the settings list shows them.
                    int position = UserInterfaceTabulatorAdapter.getSelectedPosition();
                    HashMap<Integer, Tab> allowed = AccountsService.getTabs();
                    // Worked example: stored position 2 with allowed tabs at keys 0, 2 and 3; key
                    // 0 lowers it to 1, key 1 is skipped, key 2 lowers it to 0 and picks
                    // fragments.get(2), which ends the loop. The decrement runs only for allowed
                    // keys. If the position exceeds the allowed count, currentFragment keeps its
                    // earlier value.
                    for (int i = 0; i < Tabs.values().length && position > 0; i++) {
                        if (allowed.get(i) != null && --position == 0) currentFragment = fragments.get(i);
                    }
                }
            }
        } else {
            currentFragment = AccountsService.getDefaultAccountTab();
        }
    }

    /**
     * Checking if new version of MCM is available
     */
    private void checkForUpdates() {
        // The same key is later passed to CrashManager and FeedbackManager.
        APP_ID = getResources().getString(R.string.hockey_app_api_key);
        UpdateManager.register(this, APP_ID);
    }

    /**
     * Load UI elements from layout
     */
    private void loadControls() {
        // Requires setContentView to have run, since all views here come from the activity layout.
        smoothProgressBar = (SmoothProgressBar) findViewById(R.id.progress);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Inflated without a parent and then added as a header, so the header views below are
        // looked up inside it, not in the activity.
        navigation_drawer_header = (ViewGroup) getLayoutInflater().inflate(R.layout.navigation_drawer_header, null);
        navigationView.addHeaderView(navigation_drawer_header);
        disableNavigationViewScrollbars(navigationView);
        navigation_drawer_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap goes through the direct-link path to open the settings section,
                // like any external link.
                DataContext.directLink = Uri.parse(DirectLinkFactory.Link.SETTINGS.getValue());
                checkDirectLink();
            }
        });
        logo = (ImageView) navigation_drawer_header.findViewById(R.id.navigation_header_logo);
        userAvatar = (ImageView) navigation_drawer_header.findViewById(R.id.navigation_header_user_avatar);
        usernameTv = (TextView) navigation_drawer_header.findViewById(R.id.navigation_header_username);
        userWrapper = (RelativeLayout) navigation_drawer_header.findViewById(R.id.user_wrapper);
        // Runs last because it fills the logo and user views found just above.
        setUpNavigationDrawer();
    }

    /**
     * Disable scrollbars of the navigation menu
     *
     * @param navigationView navigation view holding the menu
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {

        // The menu list is taken as the view's first child; the null checks let a missing view or
        // child pass silently.
        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setHorizontalScrollBarEnabled(false);
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Saves the checked item id so onCreate can restore it; an IllegalStateException during saving
     * is logged and swallowed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        try {
            outState.putInt(NAV_ITEM_ID, mNavItemId);
            if (outState != null) {
                super.onSaveInstanceState(outState, outPersistentState);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Log_OC.e("Start activity", "Save instance error " + ex.getMessage());
        }
    }

    /**
     * Preparing from scratch new navigation view
     */
    public void setUpNavigationDrawer() {
        // Called from loadControls, onResume and the redraw broadcast; each call re-attaches the
        // toolbar and builds a new toggle that replaces the previous drawer listener.
        Toolbar toolbar = getToolbar();
        navigationView.setNavigationItemSelectedListener(this);
        mDrawerLayout.setDrawerShadow(R.drawable.navigation_drawer_gradient, Gravity.LEFT);
        // Checks the saved item first; the item for currentFragment is checked again at the end of
        // this method.
        MenuItem item = navigationView.getMenu().findItem(mNavItemId);
        if (item != null)
            item.setChecked(true);
        // Setup Navigation toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                //on open keyboard hide
                Tools.hideKeyboard(drawerView);
                // The first opening saves the learned flag, so later fresh starts no longer open
                // the drawer by themselves.
                if (!mUserLearnedNavDrawer) {
                    mUserLearnedNavDrawer = true;
                    saveNavDrawerSettingsToPrefences(getApplicationContext(), KEY_USER_LEARNED_NAVDRAWER, "" + mUserLearnedNavDrawer);
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Tools.hideKeyboard(drawerView);
                invalidateOptionsMenu();
            }
        };
        // Opens the drawer automatically only on a fresh start for a user who has never opened it.
        if (!mUserLearnedNavDrawer && !mSavedInstanceState) {
            //open drawer
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        setupLogo();
        setupUserInfo();
        // If no item matches currentFragment, index zero stays, so with currentFragment at 0 the
        // first menu item gets checked.
        int currentFragmentMenuItem = 0;
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getItemId() == currentFragment) {
                currentFragmentMenuItem = i;
            }
        }
        final MenuItem menuItem = m.getItem(currentFragmentMenuItem);
        menuItem.setCheckable(true);
        menuItem.setChecked(true);

    }

    /**
     * An external logo URL wins; otherwise a non-empty logo path from the account settings is
     * appended to the image service base URL.
     */
    private void setupLogo() {
        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl) != null) {
            new PictureDownloader.Builder(ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl), this.logo, R.drawable.splashscreen_logo).buildAndStart();
        } else if (AccountsService.getSettings() != null && AccountsService.getSettings().getLogoUrl() != null && !AccountsService.getSettings().getLogoUrl().equals("")) {
            new PictureDownloader.Builder(ServiceFactory.getImageService(this) + GlobalSettings.getSettings().getLogoUrl(), this.logo, R.drawable.splashscreen_logo).buildAndStart();
        }
    }

    private void setupUserInfo() {
        // With no account list loaded, the current user is read from storage before the account
        // count is checked.
        if (AccountsService.getAccount() == null) {
            AccountsService.getCurrentUserFromBase(this);
        }
        // With the Silverback account as the only account, the user block in the header is hidden.
        if (AccountsService.getAccount().size() == 1 && AccountsService.getAccount(AccountType.Silverback) != null) {
            userWrapper.setVisibility(View.GONE);
        } else {
            // Names and avatar come from the global settings when present; otherwise only the
            // current user's name is used.
            ContactsModel user = new ContactsModel();
            if (GlobalSettings.getSettings() != null) {
                user.setFirstName(GlobalSettings.getSettings().getFirstName());
                user.setLastName(GlobalSettings.getSettings().getLastName());
                user.setGender(GlobalSettings.getSettings().getGender());
                user.setImagePath(ServiceFactory.getImageService(this) + GlobalSettings.getSettings().getImagePath());
            } else if (AccountsService.getCurrentUser() != null) {
                user.setFirstName(AccountsService.getCurrentUser().getName());
            }
            String username = "";
            // Example: first "Ann" and last "Lee" give "Ann\nLee"; an empty first name gives just
            // "Lee".
            if (user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                username = user.getFirstName() + "\n";
            }
            if (user.getLastName() != null) {
                username += (user.getLastName());
            }
            usernameTv.setText(username);

            int noAvatar;
            // Gender "2" selects the female placeholder; any other value, null included, selects
            // the male one.
            if (user.getGender() != null && user.getGender().equals("2")) {
                noAvatar = R.drawable.contacts_empty_userfemale_rounded;
                this.userAvatar.setImageResource(R.drawable.contacts_empty_userfemale_rounded);
            } else {
                noAvatar = R.drawable.contacts_empty_usermale_rounded;
                this.userAvatar.setImageResource(R.drawable.contacts_empty_usermale_rounded);
            }


            // The placeholder stays when there is no image path; otherwise a round thumbnail
            // replaces it once downloaded.
            if (user.getImagePath() != null && !user.getImagePath().isEmpty())
                new PictureDownloader.Builder(user, userAvatar, noAvatar).thumb(true).round(true).buildAndStart();
        }
    }

    /**
     * Re-inflating first makes every item visible again, then item i is hidden unless the tab
     * stored under key i exists and is allowed; a null tab map leaves all items visible.
     */
    private void checkTabPermissions() {
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.navigation_drawer);
        HashMap<Integer, Tab> tabs = AccountsService.getTabs();
        if (tabs != null) {
            Menu m = navigationView.getMenu();
            for (int i = 0; i < m.size(); i++) {
                Tab tab = tabs.get(i);
                if (tab == null || !tab.isAllowed()) {
                    navigationView.getMenu().getItem(i).setVisible(false);
                }
            }
        }
    }

    /**
     * First shows currentFragment, which only acts on the first load, then maps a pending link to
     * a section, checks only that item and switches to it. DataContext.directLink is not reset
     * here, so each later call routes to the same section again.
     */
    public void checkDirectLink() {
        switchFragment(currentFragment);
        Uri uri;
        if ((uri = DataContext.directLink) == null)
            return;
        DirectLinkFactory factory = new DirectLinkFactory();
        DirectLink directLink = factory.getLinkSection(uri, this);
        int sectionId = getDirectLinkFragment(directLink);
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            if (mi.getItemId() != sectionId) {
                mi.setCheckable(false);
            } else {
                mi.setCheckable(true);
                mi.setChecked(true);
            }
        }

        // When the link targets the section already shown and its fragment is attached, the
        // fragment handles the link itself, since switchFragment would then do nothing.
        if (sectionId == currentFragment && this.selectedFragment.getActivity() != null) {
            ((Matrix42Fragment) this.selectedFragment).checkDirectLink();
        }
        switchFragment(sectionId);
    }

    /**
     * Any link type not listed, including null, falls through to the service catalog section.
     */
    private int getDirectLinkFragment(DirectLink directLink) {
        if (directLink instanceof NewsDirectLink) {
            return R.id.nav_news;
        } else if (directLink instanceof ContactsDirectLink) {
            return R.id.nav_contacts;
        } else if (directLink instanceof SupportDirectLink) {
            return R.id.nav_support;
        } else if (directLink instanceof KBDirectLink) {
            return R.id.nav_knowledge_base;
        } else if (directLink instanceof IncMgmtDirectLink) {
            return R.id.nav_service_desk;
        } else if (directLink instanceof SettingsDirectLink) {
            return R.id.nav_settings;
        } else if (directLink instanceof ApplicationDirectLink) {
            return R.id.nav_applications;
        } else {
            return R.id.nav_service_catalog;
        }
    }

    /**
     * Change the current fragment
     *
     * @param fragmentId - menu id of the fragment to switch to
     */
    public void switchFragment(int fragmentId) {
        // Example: currentFragment equals R.id.nav_news and news is requested again; after the
        // first load nothing happens, so the fragment is neither rebuilt nor the drawer closed.
        if (currentFragment != fragmentId || firstLoad) {
            firstLoad = false;
            currentFragment = fragmentId;
            String title;
            switch (fragmentId) {
                case R.id.nav_dashboard:
                    title = (String) getResources().getText(R.string.dashboard_title);
                    this.selectedFragment = FragmentContent.dashboard.getFragment();
                    break;
                case R.id.nav_news:
                    title = (String) getResources().getText(R.string.fragment_title_news);
                    this.selectedFragment = FragmentContent.news.getFragment();
                    break;
                case R.id.nav_support:
                    title = (String) getResources().getText(R.string.fragment_title_support);
                    this.selectedFragment = FragmentContent.desk.getFragment();
                    break;
                case R.id.nav_knowledge_base:
                    title = (String) getResources().getText(R.string.fragment_title_knowledge_base);
                    this.selectedFragment = FragmentContent.knowledge.getFragment();
                    break;
                case R.id.nav_service_desk:
                    title = (String) getResources().getText(R.string.service_desk_title);
                    this.selectedFragment = FragmentContent.service_desk.getFragment();
                    break;
                case R.id.nav_service_catalog:
                    title = (String) getResources().getText(R.string.fragment_title_service_catalog);
                    this.selectedFragment = FragmentContent.catalog.getFragment();
                    break;
                case R.id.nav_contacts:
                    title = (String) getResources().getText(R.string.fragment_title_contacts);
                    this.selectedFragment = FragmentContent.address_book.getFragment();
                    break;
                case R.id.nav_documents:
                    title = (String) getResources().getText(com.cyravia.mcm.R.string.documents);
                    this.selectedFragment = FragmentContent.documents.getFragment();
                    // The documents fragment is set up with the user id and the trimmed full name;
                    // first "Ann" with last "" gives "Ann".
                    AppUser user = AccountsService.setCurrentUser();
                    String fullUsername = GlobalSettings.getSettings().getFirstName() + " "
                            + GlobalSettings.getSettings().getLastName();
                    ((DocumentsBaseFragment) this.selectedFragment).newInstance(user.getUserId(), fullUsername.trim(), AccountsService.isDemoUser(),
                            DataContext.ThemeColor, AccountsService.getPreviousUserId(),
                            ExternalSettingsManager.getBoolean(ExternalSettingsKeys.disableAddSource));
                    break;
                case R.id.nav_applications:
                    title = (String) getResources().getText(R.string.nav_applications);
                    this.selectedFragment = FragmentContent.applications.getFragment();
                    break;
                case R.id.nav_settings:
                    title = (String) getResources().getText(R.string.fragment_title_settings);
                    this.selectedFragment = FragmentContent.settings.getFragment();
                    break;
                // Unknown ids, zero included, show the dashboard, while currentFragment keeps the
                // unknown id.
                default:
                    title = (String) getResources().getText(R.string.dashboard_title);
                    this.selectedFragment = FragmentContent.dashboard.getFragment();
            }
            getSupportActionBar().setTitle(title);
            // After destruction the fragment transaction is skipped, but the title and
            // currentFragment are still updated.
            if (!isDestroyed()) {
                exchanger.switchToFragment(this, this.selectedFragment);
            }
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }


    /**
     * Finds the toolbar and installs it as the support action bar on every call, enabling the home
     * button the drawer toggle uses.
     */
    public Toolbar getToolbar() {
        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return toolbar;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle built through loadControls in onCreate must exist here; syncState matches the
        // indicator to the drawer state.
        mDrawerToggle.syncState();
    }

    /**
     * Stores a string value in the obscured drawer preferences; apply writes in the background.
     */
    public static void saveNavDrawerSettingsToPrefences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences =
                new ObscuredSharedPreferences(context, context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE));
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    public static String readNavDrawerSettingsFromPreferences(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences =
                new ObscuredSharedPreferences(context, context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE));
        return sharedPreferences.getString(preferenceName, defaultValue);
    }


    /**
     * The receiver is registered first; a "URL" extra on the launching intent becomes the pending
     * link and is removed, so one intent is followed once. The menu is rebuilt after
     * checkDirectLink, and setUpNavigationDrawer then checks the item for the updated
     * currentFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        registerReceiver();
        AppUser user = AccountsService.setCurrentUser();
        if (getIntent().hasExtra("URL")) {
            DataContext.directLink = (Uri) getIntent().getExtras().getParcelable("URL");
            getIntent().removeExtra("URL");
        }
        checkDirectLink();
        // A demo user turns auto login on for the rest of the session.
        if (user.isDemo()) {
            DataContext.AUTO_LOGIN = true;
        }
        checkForCrashes();

        checkTabPermissions();
        setUpNavigationDrawer();
        ViewServer.get(this).setFocusedWindow(this);
        ViewServer.get(this).setFocusedWindow(this);
        super.checkSecurityActivity();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume.
        unregisterReceiver(receiver);
        isForeground = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void checkForCrashes() {
        // Crash reporting starts only with a network connection and a non-empty "hokeyapp_id"
        // metadata value, while initialization itself uses APP_ID.
        String hockeyAppId = getMetadata(this, "hokeyapp_id");
        if (NetworkConnectionHelper.checkConnection(this, false) && hockeyAppId != null && !hockeyAppId.isEmpty()) {
            CrashManager.initialize(this, APP_ID, new CrashManagerListener() {
                @Override
                public boolean onCrashesFound() {
                    FeedbackManager.register(StartActivity.this, StartActivity.this.APP_ID);
                    FeedbackManager.showFeedbackActivity(StartActivity.this);
                    return super.onCrashesFound();
                }
            });
        }
    }

    /**
     * Returns null when the package has no metadata bundle, the key is missing or the package
     * lookup fails, the last case also being logged.
     */
    public static String getMetadata(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log_OC.e("StartActivity", e.getLocalizedMessage());
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Keeps the toggle icon consistent after rotation or other configuration changes.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Example: a press at 10000 ms shows the exit hint and stores 10000; a second press at 11500
     * ms is within 2000 ms and exits. A press that only closes the drawer leaves the timestamp
     * untouched.
     */
    @Override
    public void onBackPressed() {
        //First check if drawer is open
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            //check double back press
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.exit_information, Snackbar.LENGTH_SHORT).show();
            }
            back_pressed = System.currentTimeMillis();
        }
    }

    /**
     * Create new ticket on click new button
     *
     * @param view - view
     */
    public void newSupportTicket(@SuppressWarnings("UnusedParameters") View view) {
        if (NetworkConnectionHelper.checkConnection(this, true)) {
            if (!Tools.isTablet(this)) {
                FragmentManager fm = getSupportFragmentManager();
                SupportNewTicketDialogFragment.getInstance(false).show(fm, "support_new_ticket");
            } else {
                FragmentManager fm = getSupportFragmentManager();
                SupportNewTicketDialogFragment.getInstance(true).show(fm, "support_new_ticket");
            }
        }
    }

    /**
     * open new incident form
     */
    public void newIncidentForm(@SuppressWarnings("UnusedParameters") View view) {
        if (NetworkConnectionHelper.checkConnection(this, true)) {
            if (!Tools.isTablet(this)) {
                FragmentManager fm = getSupportFragmentManager();
                NewIncidentDialogFragment.getInstance(false).show(fm, "newIncidentDialogFragment");
            } else {
                FragmentManager fm = getSupportFragmentManager();
                NewIncidentDialogFragment.getInstance(true).show(fm, "newIncidentDialogFragment");
            }
        }
    }

    /**
     * logout action
     */
    public void logoutAction(@SuppressWarnings("UnusedParameters") View view) {
        AppUser user = AccountsService.setCurrentUser();
        AccountsService.setCurrentlyCreatedAccount(null);
        if (user.isDemo()) {
            demoModeEndDialog();
        } else {
            logoutFinal(AccountType.ServiceStore);
        }
    }

    /**
     * Only the positive button logs out; the negative listener does nothing.
     */
    private void demoModeEndDialog() {
        MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.demo_mode);
        // Setting Dialog Message
        alertDialog.setMessage(R.string.end_demo);
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logoutFinal(AccountType.ServiceStore);
            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * A returned product replaces the workspace entry with the same object id; the loop keeps the
     * last match. Example: ids A, B, C and a returned B replace index 1.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        if (request == ServiceWorkspaceFragment.request && result == RESULT_OK) {
            Product product = (Product) intent.getExtras().getSerializable("PRODUCT");
            List<Product> list = DataContext.serviceCatalog.getWorkplaceList().products;
            int index = DataContext.serviceCatalog.getWorkplaceList().products.indexOf(product);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getObjectId().equals(product.getObjectId())) {
                    index = i;
                }
            }
            if (DataContext.serviceCatalog.getWorkplaceList().products.size() > 0 && index != -1) {
                DataContext.serviceCatalog.getWorkplaceList().products.set(index, product);
            }
        }
        // The picked image is turned into a File and sent as a serializable EXTRA_STREAM in a
        // global broadcast.
        if (request == AttachmentsFragment.IMAGE_REQUEST && result == RESULT_OK) {
            final File file = AttachmentsFragment.getFile(intent.getData(), getApplicationContext());
            Intent i = new Intent(AttachmentsFragment.NEW_ATTACHMENT);
            i.putExtra(Intent.EXTRA_STREAM, file);
            sendBroadcast(i);
        }
        // For a taken photo the broadcast carries no file, so its receivers must find the picture
        // themselves.
        if (request == AttachmentsFragment.TAKE_PICTURE && result == RESULT_OK) {
            Intent i = new Intent(AttachmentsFragment.NEW_ATTACHMENT);
            sendBroadcast(i);
        }
        // Called last, so the results handled above are also passed on to the base class.
        super.onActivityResult(request, result, intent);
    }


    /**
     * Clears shared data and logs the account out; users are deactivated once no account remains.
     * For ServiceStore it also drops the cached sections and loader 1 and restarts LogonActivity
     * in a cleared task without animation. The "logout" extra is sent only when no account is
     * left.
     */
    private void logoutFinal(AccountType account) {
        DataContext.clear();
        AccountsService.logOutAccount(account);
        if (AccountsService.getAccount().size() == 0) {
            UserData.deactivateUsers(this);
        }
        if (account.equals(AccountType.ServiceStore)) {
            DataContext.AUTO_LOGIN = false;
            DataContext.news.clear();
            DataContext.contacts.clear();
            DataContext.serviceCatalog.clear();
            DataContext.categories.clear();
            DataContext.knowledgeBase.clear();
            DataContext.dashboard.clear();
            getSupportLoaderManager().destroyLoader(1);
            if (AccountsService.getAccount().size() == 0) {
                Intent i = new Intent(this, LogonActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("logout", true);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            } else {
                // With other accounts left, global settings are refreshed and the logon screen is
                // told not to download a predefined account.
                AccountsService.updateGlobalSettings();
                Intent i = new Intent(this, LogonActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(LogonActivity.DOWNLOAD_PREDEFINED_ACCOUNT, false);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with created in onCreate; the service started there is stopped and the view server
        // window removed.
        destroyed++;
        stopService(new Intent(this, CheckChangesShopingCartService.class));
        ViewServer.get(this).removeWindow(this);
        super.onDestroy();
    }

    /**
     * Only the tapped item stays checkable and checked; the drawer closes at once and the switch
     * runs 300 ms later on the main thread, after closing has begun. Returning true marks the item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem menuItem) {
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            if (mi.getItemId() != menuItem.getItemId()) {
                mi.setCheckable(false);
            }
        }
        menuItem.setCheckable(true);
        menuItem.setChecked(true);
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchFragment(menuItem.getItemId());
            }
        }, 300);
        return true;
    }

    /**
     * Returns false whenever Play services are unavailable: a resolvable error shows the system
     * dialog, any other error finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log_OC.i("", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * The null check avoids unboxing a missing flag, and Play services are checked only when push
     * is enabled. Once the tags download succeeds, the registration service starts with the tag
     * list, as a foreground service from Android O on.
     */
    public void registerNotification() {
        if (GlobalSettings.getSettings().isPushNotification() != null && GlobalSettings.getSettings().isPushNotification() && checkPlayServices()) {
            Log_OC.i("", "GCM Registration check");
            GetTagsTask getTagsTask = new GetTagsTask(new CallbackAsyncTask.Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    Intent intent = new Intent(StartActivity.this, RegistrationIntentService.class);
                    intent.putExtra("TAG_LIST", result);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }, null);
            getTagsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }


    public void stopNotification() {
        Log_OC.i("PUSH_NOTIFICATION_REG", "Unregistering START");

    }

    /**
     * Null or empty paths are ignored; the path is wrapped in LogonData because the downloader
     * builder takes an object carrying an image path.
     */
    private void getLogo(String path) {
        if (path != null && !path.equals("")) {
            LogonData user = new LogonData();
            user.setImagePath(path);
            new PictureDownloader.Builder(user, logo, android.R.color.transparent).buildAndStart();
        }
    }

    /**
     * Loads the external logo, stores its URL in the MDM configuration preferences in the
     * background, then starts a download by URL into the same view.
     */
    private void updateLogo() {
        String logoUrl = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl);
        getLogo(logoUrl);
        SharedPreferences preferences = new ObscuredSharedPreferences(this, getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE));
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(RemoteConfiguration.LOGO, logoUrl);
        editor.apply();

        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl) != null) {
            new PictureDownloader.Builder(ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl), this.logo, android.R.color.transparent).buildAndStart();
        }
    }

    /*
        True while more instances were created than destroyed and no restart was requested */
    public static boolean isActivityStarted() {
        // Example: two created and one destroyed give true, unless needsRestart is set.
        if (!needsRestart && created > destroyed) {
            return true;
        }
        return false;
    }
}
