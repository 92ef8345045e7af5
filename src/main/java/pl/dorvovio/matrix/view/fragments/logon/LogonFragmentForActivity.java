/*
 * Runs the app's logon flow. When the view is created, the fragment reads the MDM preferences,
 * clears leftover loading and window-blocking state, and then chooses one path: apply a predefined
 * account, auto-start StartActivity for a saved account, show the add-account screen, or show the
 * credentials form. A receiver registered on the host activity handles customisation,
 * preconfigured-account and login-form broadcasts. ServiceStore logon runs as a chain, getUserInfo
 * → getGlobalSettings → startLoadData → finishLogon, with each task on the serial executor.
 * disableWindow blocks touch and dims the window while a step runs. The flags failedLastLogin,
 * connectedToSilverback and isSetInMenuView decide which container is used and whether the window
 * stays blocked.
 */
package pl.dorvovio.matrix.view.fragments.logon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.dataManagement.sectionManagement.ServiceSection;
import pl.dorvovio.matrix.io.files.DataLoadAsynchTask;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.io.net.DNSLookup;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.account.SilverbackAccount;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingEntry;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.externalSettings.SettingSource;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.user.UserSettings;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.model.user.realmModel.Settings;
import pl.dorvovio.matrix.services.GlobalSettingsTask;
import pl.dorvovio.matrix.services.logon.CheckLogonDataTask;
import pl.dorvovio.matrix.services.logon.GetUserInfoTask;
import pl.dorvovio.matrix.services.logon.LogonTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.RemoteConfiguration;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DemoUserAdapter;
import pl.dorvovio.matrix.view.adapters.LogonAddAccountAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.logon.service_store.LogonStepFirstFragment;
import pl.dorvovio.matrix.view.fragments.logon.service_store.LogonStepSecondFragment;
import pl.dorvovio.matrix.view.fragments.logon.service_store.LogonStepThirdFragment;

/**
 * LogonFragment class to handle logon with its stages
 */
public class LogonFragmentForActivity extends Fragment {

    /* Custom Actions */
    public static final String PRECONFIGURED_ACCOUNT = "PRECONFIGURED_ACCOUNT";
    /**
     * Broadcast action that replaces content_container with a new LogonFragment. The receiver only
     * checks whether a PREDEFINED_ACCOUNT extra is present, not its value. getUserInfo sends this
     * action with PREDEFINED_ACCOUNT set to false, and that still turns automaticLogin off.
     */
    public static final String OPEN_LOGIN_FORM = "OPEN_LOGIN_FORM";

    /**
     * Broadcast action that applies the externally configured ServiceStore account through
     * updatePreconfiguredAccount. An optional LogonAddAccountAdapter.IS_SET_IN_MENU extra first
     * sets isSetInMenuView, which decides the container the step fragments go into.
     */
    public static final String AUTO_LOGIN_TO_SERVICESTORE = "AUTO_LOGIN_TO_SERVICESTORE";

    /**
     * Extras to set predefined account
     */
    public static final String PREDEFINED_ACCOUNT = "PREDEFINED_ACCOUNT";
    public static final String PRECONFIGURED_SERVICE_STORE_ACCOUNT_LOGIN = "PRECONFIGURED_SERVICE_STORE_ACCOUNT_LOGIN";
    public static final String PRECONFIGURED_SERVICE_STORE_ACCOUNT_PASSWORD = "PRECONFIGURED_SERVICE_STORE_ACCOUNT_PASSWORD";
    public static final String PRECONFIGURED_SERVICE_STORE_ACCOUNT_SERVER = "PRECONFIGURED_SERVICE_STORE_ACCOUNT_SERVER";
    public static final String PRECONFIGURED_SILVERBACK_ACCOUNT_SERVER = "PRECONFIGURED_SILVERBACK_ACCOUNT_SERVER";
    public static final String PRECONFIGURED_SERVICE_STORE_ACCOUNT_DOMAIN = "PRECONFIGURED_SERVICE_STORE_ACCOUNT_DOMAIN";
    public static final String PRECONFIGURED_SERVICE_STORE_ACCOUNT_PORT = "PRECONFIGURED_SERVICE_STORE_ACCOUNT_PORT";
    //SharedPreferences with users which logged last time
    private static final String LOGIN_CREDENTIALS = "Login Credentials";
    private static final String DEMO = "Demo";
    /**
     * Demo Mode dialog
     */
    private AlertDialog addDemoDialog;
    /**
     * Broadcast Receiver for reading data sent from Silverback
     */
    private BroadcastReceiver receiver;

    /**
     * Progress bar while loading
     */
    private ProgressBar progressBar;
    /**
     * View of whole fragment
     */
    private View view;
    /**
     * Shadow view shown when the fragment is set in menu view.
     */
    private View shadow;
    /**
     * When true, every screen this class pushes goes into settings_detail_content_fragment instead
     * of content_container, and onCreateView shows the shadow view. It can change at runtime
     * through setSetInMenuView or an AUTO_LOGIN_TO_SERVICESTORE broadcast.
     */
    private boolean isSetInMenuView = false;

    /**
     * (True) if we want to log out current user (False) else
     */
    private boolean logout = false;

    /*If set, saved accounts are checked to start the app automatically*/
    private boolean fromLogonActivity = false;

    /**
     * Read only when no predefined account was applied and logout is false. If true, onCreateView
     * goes straight to LogonAddAccountFragment and skips both the saved-account check and the
     * credentials form.
     */
    private boolean skipFirstView = false;

    /*Start app automatically after it is set*/
    private boolean automaticLogin = true;

    /**
     * ObscuredSharedPreferences view of the RemoteConfiguration.MDM_CONFIGURATION store, created
     * in onCreateView. getMDMData, updatePreconfiguredAccount and the receiver built in
     * onCreateView all read it, so none of them may run before onCreateView.
     */
    private SharedPreferences MDM = null;

    /**
     * Explicit reference to the outer fragment for anonymous classes, where this means the inner
     * object. It is passed to LogonFragment, GetUserInfoTask and the OPEN_LOGIN_FORM handling.
     */
    private LogonFragmentForActivity thisFragment = this;

    /**
     * Default construction keeps logout and fromLogonActivity false and automaticLogin true.
     * onCreateView therefore tries external account data first, then opens the login form without
     * checking saved accounts.
     */
    public LogonFragmentForActivity() {
    }

    /**
     * logout true sends onCreateView straight to the credentials form. fromLogonActivity true lets
     * onCreateView start the app from a saved account before it opens the form.
     */
    public LogonFragmentForActivity(boolean logout, boolean fromLogonActivity) {
        this.logout = logout;
        this.fromLogonActivity = fromLogonActivity;
        thisActivity = this.getActivity();
    }

    /**
     * Also sets automaticLogin. When it is false, onCreateView skips setExternalAccountData, so
     * predefined account data is not applied on this creation.
     */
    public LogonFragmentForActivity(boolean logout, boolean fromLogonActivity, boolean isAutomaticLogin) {
        this.logout = logout;
        this.fromLogonActivity = fromLogonActivity;
        thisActivity = getActivity();
        this.automaticLogin = isAutomaticLogin;
    }

    /**
     * Registers a receiver only when the field is null. onPause and onDestroy set the field back
     * to null, so after a pause this creates a fresh receiver. This version does not consult
     * failedLastLogin before handling the preconfigured-account actions.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreateView the field already holds the receiver registered
        // there, so this block is skipped.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("CUSTOMIZATION_FROM_SILVERBACK");
            filter.addAction(PRECONFIGURED_ACCOUNT);
            filter.addAction(OPEN_LOGIN_FORM);
            filter.addAction(AUTO_LOGIN_TO_SERVICESTORE);
            filter.addAction("SUCCESSFULY_CONNECTED_TO_SILVERBACK");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The handlers pick by action: preconfigured account update, Silverback
                    // customisation, opening the login form, ServiceStore auto-login, or
                    // confirmation of a Silverback connection.
                    if (intent.getAction().equals(PRECONFIGURED_ACCOUNT)) {
                        updatePreconfiguredAccount();
                    } else if ("CUSTOMIZATION_FROM_SILVERBACK".equals(intent.getAction())) {
                        // The extra only signals that a tint arrived. The colour itself is read
                        // back from ExternalSettingsManager and copied into
                        // DataContext.ThemeColor.
                        if (intent.hasExtra("SB_TINT_COLOR")) {
                            String tintColor = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor);
                            DataContext.ThemeColor = tintColor;
                            Log_OC.i("LogonFragmentForActivi", "Downloaded tintColor from SB: " + tintColor);
                        }
                        // A non-null logo URL is stored as an ExternalSettingEntry tagged
                        // SettingSource.SilverBack. The log line runs even when the extra is null.
                        if (intent.hasExtra("SB_LOGO_URL")) {
                            String logoUrl = intent.getStringExtra("SB_LOGO_URL");
                            if (logoUrl != null) {
                                ExternalSettingsManager.updateSettings(
                                        getActivity(),
                                        new ExternalSettingEntry(ExternalSettingsKeys.logoUrl.name(), logoUrl, SettingSource.SilverBack));
                            }
                            Log_OC.i("LogonFragmentForActivi", "Downloaded logoUrl from ExternalSettings: " + logoUrl);
                        }
                        // Detaching and re-attaching each LogonFragment in one transaction
                        // rebuilds its view, so the new tint and logo are drawn.
                        // commitAllowingStateLoss lets this run even when the broadcast arrives
                        // after the activity saved its state.
                        if (getActivity() != null) {
                            List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                            for (Fragment f : fragmentList) {
                                if (f instanceof LogonFragment) {
                                    FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    fragTransaction.detach(f);
                                    fragTransaction.attach(f);
                                    fragTransaction.commitAllowingStateLoss();
                                }
                            }
                        }
                    } else if (intent.getAction().equals(OPEN_LOGIN_FORM)) {
                        // A PREDEFINED_ACCOUNT extra of any value switches automatic login off.
                        // With no extra it is turned back on before the form opens.
                        boolean isAutomaticLogin = true;
                        if (intent.hasExtra(PREDEFINED_ACCOUNT)) {
                            isAutomaticLogin = false;
                        }
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        automaticLogin = isAutomaticLogin;
                        // The form is pushed onto the back stack under "LogonFragment" with slide
                        // animations, and it receives this fragment so it can call back into the
                        // logon steps.
                        ft.replace(R.id.content_container, new LogonFragment(thisFragment));
                        ft.addToBackStack("LogonFragment");
                        ft.commit();
                    } else if (intent.getAction().equals(AUTO_LOGIN_TO_SERVICESTORE)) {
                        if (intent.hasExtra(LogonAddAccountAdapter.IS_SET_IN_MENU)) {
                            isSetInMenuView = intent.getBooleanExtra(LogonAddAccountAdapter.IS_SET_IN_MENU, false);
                        }
                        updatePreconfiguredAccount();
                    } else if (intent.getAction().equals("SUCCESSFULY_CONNECTED_TO_SILVERBACK")) {
                        // Remembers that a Silverback connection exists. openLoginForm and
                        // openServiceStoreLoginForm then leave the window blocked while the
                        // predefined ServiceStore account is complete.
                        connectedToSilverback = true;
                        disableWindow(true);
                        Toast.makeText(getContext(), "Automatic login to predefined account", Toast.LENGTH_LONG).show();
                    }
                }
            };

            // On API 33 and later the receiver is registered as not exported. Older releases have
            // no such flag, so registration is guarded by the app's DYNAMIC_RECEIVER_NOT_EXPORTED
            // permission, which limits senders to holders of that permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
            }
        }
        // Uses the view field directly, which onCreateView sets before the first onResume.
        view.invalidate();
    }

    /**
     * Builds the view and runs the start-up decision. The order matters: MDM first, then view and
     * progress bar, then state reset, then account checks, and the receiver last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Mode 0 is Context.MODE_PRIVATE. This must come first because setExternalAccountData and
        // the receiver below read MDM.
        MDM = new ObscuredSharedPreferences(getActivity(), (getActivity().getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, 0)));

        // Marks StartActivity as needing a restart. It also resets connectedToSilverback, so a
        // connection reported to a previous view is not assumed.
        StartActivity.needsRestart = true;
        connectedToSilverback = false;
        // The inflated layout is stored in the view field. getView is overridden to return that
        // field, so the findViewById calls below work before onCreateView returns.
        setView(inflater.inflate(R.layout.fragment_new_logon, container, false));

        // In the menu layout a shadow overlay from the shared controls library is made visible and
        // kept for getShadow.
        if (isSetInMenuView()) {
            View s = getView().findViewById(com.cyravia.mcm.R.id.shadow);
            setShadow(s);
            s.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_logon);
        // The spinner is tinted with Tools.getThemeColor at value 100 and stays hidden until
        // disableWindow(true) shows it.
        progressBar.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getContext(), 100), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.GONE);

        // Clears window blocking and per-section loading flags that an earlier session may have
        // left set. It also registers the host activity with ActivityMediator, which later calls
        // use when this fragment has no context.
        DataContext.isInApp = true;
        disableWindow(false);
        clearLoadingState();
        ActivityMediator.getInstance().setActivity(getActivity());

        // Loads the current user into AccountsService before any account decision below reads it.
        AccountsService.getCurrentUserFromBase(getActivity());

        // An external tint colour, when present, overrides the theme colour before the progress
        // bar or child forms draw.
        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor) != null) {
            DataContext.ThemeColor = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor);
        }

        // Becomes true only if automatic login is on and setExternalAccountData applied a
        // predefined account that differs from the stored one. In that case a toast is shown and
        // no form is opened here.
        boolean predefinedAccount = false;
        if (isAutomaticLogin()) {
            predefinedAccount = setExternalAccountData();
        }

        // With no predefined account: logout opens the form; skipFirstView opens the add-account
        // screen; otherwise saved accounts may auto-start the app (fromLogonActivity only), and
        // openLoginForm runs afterwards in every case.
        if (!predefinedAccount) {
            if (!logout) {
                if (!skipFirstView) {
                    if (fromLogonActivity) {
                        List<Account> accountlist = AccountsService.getAccount();
                        if (accountlist != null && accountlist.size() > 0) {
                            // The loop body ends in break, so only the first entry in the account
                            // list is examined. A ServiceStore account needs a non-empty password,
                            // a Workspace account needs a non-empty token, and a Silverback
                            // account needs nothing more. A match initialises the current user,
                            // sets DataContext.AUTO_LOGIN and calls startApp.
                            for (Account account : accountlist) {
                                if (account != null && account.getAccountType().equals(AccountType.ServiceStore) || (account instanceof ServiceStoreAccount)) {
                                    if (((ServiceStoreAccount) account).getPassword() != null && !((ServiceStoreAccount) account).getPassword().isEmpty()) {
                                        AccountsService.initCurrentUser();
                                        DataContext.AUTO_LOGIN = true;
                                        startApp();
                                    }
                                } else if (account != null && (account.getAccountType().equals(AccountType.Workspace) || (account instanceof WorkspaceAccount))
                                        && ((WorkspaceAccount) account).getToken() != null && !((WorkspaceAccount) account).getToken().isEmpty()) {
                                    AccountsService.initCurrentUser();
                                    DataContext.AUTO_LOGIN = true;
                                    startApp();
                                } else if (account != null && (account.getAccountType().equals(AccountType.Silverback) || (account instanceof SilverbackAccount))) {
                                    AccountsService.initCurrentUser();
                                    DataContext.AUTO_LOGIN = true;
                                    startApp();
                                }
                                break;
                            }

                        }


                    }
                    // Runs after the saved-account check whether or not startApp was called, so a
                    // login form can also be pushed while StartActivity launches.
                    openLoginForm();
                } else {
                    skipFirstScreen();
                }
            } else {
                openLoginForm();
            }
        } else {
            Toast.makeText(getContext(), "Automatic login to predefined account", Toast.LENGTH_LONG).show();
        }
        // A second receiver for the same five actions is built and stored in the receiver field.
        // onPause and onDestroy unregister whatever that field holds at the time.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CUSTOMIZATION_FROM_SILVERBACK");
        filter.addAction(PRECONFIGURED_ACCOUNT);
        filter.addAction(OPEN_LOGIN_FORM);
        filter.addAction(AUTO_LOGIN_TO_SERVICESTORE);
        filter.addAction("SUCCESSFULY_CONNECTED_TO_SILVERBACK");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes failedLastLogin from MDM on every broadcast.
                // updatePreconfiguredAccount sets the flag to true when the configured credentials
                // match those stored under failed_login_credentials, and this receiver then
                // ignores PRECONFIGURED_ACCOUNT and AUTO_LOGIN_TO_SERVICESTORE.
                failedLastLogin = MDM.getBoolean("failed_last_login", false);

                if (intent.getAction().equals(PRECONFIGURED_ACCOUNT) && !failedLastLogin) {
                    updatePreconfiguredAccount();
                } else if ("CUSTOMIZATION_FROM_SILVERBACK".equals(intent.getAction())) {
                    if (intent.hasExtra("SB_TINT_COLOR")) {
                        String tintColor = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.tintColor);
                        DataContext.ThemeColor = tintColor;
                        Log_OC.i("LogonFragmentForActivi", "Downloaded tintColor from SB: " + tintColor);
                    }
                    if (intent.hasExtra("SB_LOGO_URL")) {
                        String logoUrl = intent.getStringExtra("SB_LOGO_URL");
                        if (logoUrl != null) {
                            ExternalSettingsManager.updateSettings(
                                    getActivity(),
                                    new ExternalSettingEntry(ExternalSettingsKeys.logoUrl.name(), logoUrl, SettingSource.SilverBack));
                        }
                        Log_OC.i("LogonFragmentForActivi", "Downloaded logoUrl from ExternalSettings: " + logoUrl);
                    }
                    if (getActivity() != null) {
                        List<Fragment> fragmentList = getActivity().getSupportFragmentManager().getFragments();
                        for (Fragment f : fragmentList) {
                            if (f instanceof LogonFragment) {
                                FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragTransaction.detach(f);
                                fragTransaction.attach(f);
                                fragTransaction.commitAllowingStateLoss();
                            }
                        }
                    }
                } else if (intent.getAction().equals(OPEN_LOGIN_FORM)) {
                    boolean isAutomaticLogin = true;
                    if (intent.hasExtra(PREDEFINED_ACCOUNT)) {
                        isAutomaticLogin = false;
                    }
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    automaticLogin = isAutomaticLogin;
                    ft.replace(R.id.content_container, new LogonFragment(thisFragment));
                    ft.addToBackStack("LogonFragment");
                    ft.commit();
                } else if (intent.getAction().equals(AUTO_LOGIN_TO_SERVICESTORE) && !failedLastLogin) {
                    if (intent.hasExtra(LogonAddAccountAdapter.IS_SET_IN_MENU)) {
                        isSetInMenuView = intent.getBooleanExtra(LogonAddAccountAdapter.IS_SET_IN_MENU, false);
                    }
                    updatePreconfiguredAccount();
                } else if (intent.getAction().equals("SUCCESSFULY_CONNECTED_TO_SILVERBACK")) {
                    connectedToSilverback = true;
                    disableWindow(true);
                    Toast.makeText(getContext(), "Automatic login to predefined account", Toast.LENGTH_LONG).show();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }

        // Returns the stored layout through the overridden getView, which also invalidates it.
        return getView();
    }

    /**
     * Launches StartActivity with CLEAR_TOP and NEW_TASK and no transition animation, but only if
     * it is not already running and a context exists. Otherwise it broadcasts REDRAWNAVIGATION so
     * the running screen rebuilds its navigation. It falls back to thisActivity when the fragment
     * is detached.
     */
    public void startApp() {
        Log_OC.i("activityLife", "isActivityStarted " + StartActivity.isActivityStarted());
        if (getContext() != null && !StartActivity.isActivityStarted()) {
            Intent i = new Intent(getContext(), StartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivity().startActivity(i);

            getActivity().overridePendingTransition(0, 0);
        } else if (getActivity() != null) {
            Intent i = new Intent("REDRAWNAVIGATION");
            getActivity().sendBroadcast(i);
        } else if (thisActivity != null && StartActivity.isActivityStarted()) {
            Intent i = new Intent("REDRAWNAVIGATION");
            thisActivity.sendBroadcast(i);
        }
    }

    /**
     * Open main LogonFragment, for user to input credentials
     */
    private void openLoginForm() {
        // The window stays blocked only while both a Silverback connection and a complete
        // predefined ServiceStore account exist. In every other case it is unblocked so the user
        // can type into the form.
        if (!connectedToSilverback || !ExternalSettingsManager.isServiceStoreAccountComplete()) {
            disableWindow(false);
        }
        // Chooses the container from isSetInMenuView: content_container for the standalone logon
        // screen, settings_detail_content_fragment inside the settings menu.
        int replaceFragment;

        if (!isSetInMenuView) {
            replaceFragment = R.id.content_container;
        } else {
            replaceFragment = R.id.settings_detail_content_fragment;
        }

        // The form is pushed only when the chosen container already holds a fragment. Otherwise
        // this method changes nothing on screen.
        if (getActivity().getSupportFragmentManager().findFragmentById(replaceFragment) != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
            ft.replace(replaceFragment, new LogonFragment(thisFragment));
            ft.addToBackStack("LogonFragment");
            ft.commit();
        }
    }


    /**
     * Moves to first step of serviceStore login
     */
    private void openServiceStoreLoginForm() {
        // Same rule as openLoginForm for keeping the window blocked.
        if (!connectedToSilverback || !ExternalSettingsManager.isServiceStoreAccountComplete()) {
            disableWindow(false);
        }
        int replaceFragment;

        if (!isSetInMenuView) {
            replaceFragment = R.id.content_container;
        } else {
            replaceFragment = R.id.settings_detail_content_fragment;
        }
        // If the account being created already has a user name and password, step one and then
        // step two are committed as two back-stack entries. The user lands on step two, and Back
        // returns to step one. Without both values only step one is shown.
        if (AccountsService.getCurrentlyCreatedAccount() != null && AccountsService.getCurrentlyCreatedAccount() instanceof ServiceStoreAccount &&
                checkFirstLogonDataIsFilled(((ServiceStoreAccount) AccountsService.getCurrentlyCreatedAccount()).getName(), ((ServiceStoreAccount) AccountsService.getCurrentlyCreatedAccount()).getPassword())) {
            if (getActivity().getSupportFragmentManager().findFragmentById(replaceFragment) != null) {
                FragmentTransaction firstStepTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                firstStepTransaction.replace(replaceFragment, new LogonStepFirstFragment(this));
                firstStepTransaction.addToBackStack("LogonStepFirstFragment");
                firstStepTransaction.commitAllowingStateLoss();

                FragmentTransaction secondStepTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                secondStepTransaction.replace(replaceFragment, new LogonStepSecondFragment(this));
                secondStepTransaction.addToBackStack("LogonStepSecondFragment");
                secondStepTransaction.commitAllowingStateLoss();
            }
        } else if (getActivity().getSupportFragmentManager().findFragmentById(replaceFragment) != null) {
            // Sets DataContext.isInApp before pushing step one on this path.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            DataContext.isInApp = true;
            FragmentTransaction firstStepTransaction = fm.beginTransaction();
            firstStepTransaction.replace(replaceFragment, new LogonStepFirstFragment(this));
            firstStepTransaction.addToBackStack("LogonStepFirstFragment");
            firstStepTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Set to true by updatePreconfiguredAccount when a predefined password exists.
     * openServiceStoreLoginFormThirdWindow then keeps the window blocked while getUserInfo runs in
     * the background.
     */
    private boolean loadingAutomaticData = false;

    private void openServiceStoreLoginFormThirdWindow() {
        // Priority order: an automatic data load blocks. A Silverback connection with a complete
        // predefined account and no recorded failure also blocks. Anything else unblocks so the
        // third step can be edited.
        if (loadingAutomaticData) {
            disableWindow(true);
        } else if (connectedToSilverback && ExternalSettingsManager.isServiceStoreAccountComplete() && !failedLastLogin) {
            disableWindow(true);
        } else {
            disableWindow(false);
        }
        int replaceFragment;
        if (!isSetInMenuView) {
            replaceFragment = R.id.content_container;
        } else {
            replaceFragment = R.id.settings_detail_content_fragment;
        }
        // Like the other step methods, it replaces only a container that already holds a fragment,
        // commits with state loss allowed, and records "LogonStepThirdFragment" on the back stack.
        if (getActivity().getSupportFragmentManager().findFragmentById(replaceFragment) != null) {
            FragmentTransaction thirdStepTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            thirdStepTransaction.replace(replaceFragment, new LogonStepThirdFragment(this));
            thirdStepTransaction.addToBackStack("LogonStepThirdFragment");
            thirdStepTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Check data in first stage of serviceStore login
     *
     * @param userName name of user
     * @param password password of user
     * @return true/false if data was filled
     */
    private boolean checkFirstLogonDataIsFilled(String userName, String password) {
        // Both values must be non-null and non-empty. For example, name "user" with password ""
        // returns false, and name "user" with password "x" returns true.
        if (userName == null || userName.isEmpty() != false || password == null || password.isEmpty() != false) {
            return false;
        }
        return true;
    }

    /**
     * Outside the menu, LogonAddAccountFragment slides into content_container. Inside settings it
     * is marked setInSettings(true) and added without animation under the tag
     * "logonFragmentForActivity". Both paths add a back-stack entry.
     */
    private void skipFirstScreen() {

        if (!isSetInMenuView()) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);

            ft.replace(R.id.content_container, new LogonAddAccountFragment(this));
            ft.addToBackStack("LogonAddAccountFragment");
            ft.commit();

        } else {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            LogonAddAccountFragment addAccountFragment = new LogonAddAccountFragment(this);
            addAccountFragment.setInSettings(true);
            ft.replace(R.id.settings_detail_content_fragment, addAccountFragment, "logonFragmentForActivity").addToBackStack("LogonAddAccountFragment").commit();
        }
    }

    /**
     * Checks if external settings are set and updates account data stored in AccountService
     *
     * @return True if a predefined account differing from the saved one was applied, False if not
     */
    private boolean setExternalAccountData() {
        // ExternalSettingsManager takes precedence: a configured ServiceStore name applies the
        // predefined account only when it differs from the stored one, and only then returns true.
        // Without a name, an MDM USERNAME builds and adds a ServiceStore account from the MDM
        // values, but the result stays false, so onCreateView continues to the saved-account check
        // that may now find this account.
        boolean predefinedAccount = false;
        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) != null) {
            if (ExternalSettingsManager.serviceStoreDiffersFromBase()) {
                updatePreconfiguredAccount();
                predefinedAccount = true;
            }
        } else {
            if (getMDMData(RemoteConfiguration.USERNAME) != null) {
                ServiceStoreAccount account = new ServiceStoreAccount();
                account.setName(getMDMData(RemoteConfiguration.USERNAME));
                account.setPassword(getMDMData(RemoteConfiguration.PASSWORD));
                account.setDomain(getMDMData(RemoteConfiguration.DOMAIN));
                account.setPort(getMDMData(RemoteConfiguration.PORT));
                account.setServer(getMDMData(RemoteConfiguration.SERVER));
                account.setAccountType(AccountType.ServiceStore);
                AccountsService.addAccount(account);
            }
        }
        return predefinedAccount;
    }


    /**
     * Returns null for a missing key. Needs MDM, which onCreateView creates.
     */
    String getMDMData(String key) {
        return MDM.getString(key, null);
    }


    /**
     * Logon via new User's given email
     *
     */
    public void logonViaEmail() {
        progressBar.setVisibility(View.VISIBLE);
        final DNSLookup lookup = new DNSLookup(getActivity().getApplication(), AccountsService.getCurrentUser().getName().substring(AccountsService.getCurrentUser().getName().indexOf("@") + 1));
        // Only a resolved server creates the ServiceStore account from the lookup's server, port
        // and domain, tied to the current user's id. The account is added, then the current user
        // is initialised, and only then is it saved, before user details are fetched.
        if (lookup.getServer() != null) {
            ServiceStoreAccount account = new ServiceStoreAccount();
            account.setServer(lookup.getServer());
            account.setPort(lookup.getPort());
            account.setDomain(lookup.getDomain());
            AppUser appUser = AccountsService.getCurrentUser();
            account.setUserId(appUser.getUserId());
            AccountsService.addAccount(account);
            AccountsService.initCurrentUser();
            AccountsService.saveAccount(account);


            getBasicUserInfo();
        }
        return;
    }

    /**
     * Get basic info about User
     */
    private void getBasicUserInfo() {

        // Expects a JSON reply and ignores null, empty or the literal "null" (any case).
        // UserFragmentId, AccountName and Domain are searched anywhere in the tree. A missing
        // field gives a null node from findValue, and the resulting exception is only printed.
        GetUserInfoTask userInfoDownloader = new GetUserInfoTask(new CallbackAsyncTask.Callback<String>() {
            @Override
            public void onSuccess(String data) {

                if (data != null
                        && !data.toLowerCase().equals("null")
                        && data.isEmpty() == false) {
                    try {
                        ObjectMapper mapper = new ObjectMapper();

                        JsonNode root = mapper.readTree(data);
                        JsonNode userId = root.findValue("UserFragmentId");
                        JsonNode userName = root.findValue("AccountName");
                        JsonNode userDomain = root.findValue("Domain");
                        AppUser appUser = new AppUser();
                        appUser.setUserId(userId.asText());
                        appUser.setName(userName.asText());
                        ServiceStoreAccount account = new ServiceStoreAccount();
                        account.setUserId(userId.asText());
                        account.setName(userName.asText());
                        account.setDomain(userDomain.asText());
                        account.setUserId(userId.asText());
                        account.setActive(true);
                        account.setAccountType(AccountType.ServiceStore);
                        appUser.setActive(true);

                        // The parsed user becomes the current, active, logged-in user, and a
                        // matching active ServiceStore account is added and saved. checkLogonData
                        // then validates the data just stored.
                        AccountsService.setCurrentUser(appUser);
                        AccountsService.addAccount(account);
                        UserData.setActualyLogedIn(getActivity(), appUser);
                        AccountsService.saveAccount(account);
                        checkLogonData();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }, null, thisFragment);

        userInfoDownloader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Checks if all input logging information is valid
     *
     */
    public void checkLogonData() {
        // The window is blocked up front. It is unblocked again when the account being created is
        // incomplete (with a warning dialog) or when there is no network. Only with complete data
        // and a connection does CheckLogonDataTask run, with the window left blocked.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.invalidate();
        disableWindow(true);
        if (!isDataComplete()) {
            progressBar.setVisibility(View.GONE);
            disableWindow(false);
            progressBar.invalidate();
            showIncompliteDataDialog();
        } else if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            disableWindow(true);
            new CheckLogonDataTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            progressBar.setVisibility(View.GONE);
            disableWindow(false);
            progressBar.invalidate();
        }
    }

    /**
     * Completeness is delegated to AccountsService for the account currently being created.
     */
    public boolean isDataComplete() {
        return (AccountsService.isAccountNotEmpty(AccountsService.getCurrentlyCreatedAccount()));
    }

    /**
     * Warning dialog for incomplete logon data. OK only cancels it, and the window was already
     * unblocked by checkLogonData.
     */
    private void showIncompliteDataDialog() {
        MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(getContext());

        alertDialog.setTitle(R.string.logon_error);
        alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
        alertDialog.setMessage(R.string.login_data_not_complete);

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * DEMO user select option dialog
     *
     * @param v
     */
    public void demoModeStartDialog(View v) {

        // Lists the demo users from UserData in a dialog. The dialog is kept in addDemoDialog
        // because the item click and Cancel handlers dismiss it, and every dismissal unblocks the
        // window through the dismiss listener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.M42_AlertDialog);

        alertDialog.setTitle(R.string.demo_mode);
        alertDialog.setMessage(R.string.start_demo);
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.list_for_dialog, null);
        alertDialog.setView(convertView);
        ListView demoUserList = (ListView) convertView.findViewById(R.id.listview);
        final DemoUserAdapter userAdapter = new DemoUserAdapter(UserData.getDemoUsersList(getActivity()), getActivity());
        demoUserList.setAdapter(userAdapter);
        demoUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addDemoDialog.dismiss();
                UserSettings selectedUser = userAdapter.getItem(position);
                Log_OC.i("Logon", "Demo user: " + selectedUser.getCurrentUser().getName());
                demoMode(null, selectedUser);
            }
        });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addDemoDialog.dismiss();
                    }
                });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                disableWindow(false);
            }
        });
        addDemoDialog = alertDialog.create();
        addDemoDialog.show();

        // The negative button exists only after show, so its colour is set afterwards using theme
        // colour value 50.
        addDemoDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Tools.getThemeColor(getContext(), 50));
        return;
    }

    /**
     * Method for DEMO CHECKING
     *
     * @param demoUser
     * @param v
     */
    private void demoMode(View v, UserSettings demoUser) {
        // Without a connection nothing happens. Otherwise the demo user becomes the current user,
        // and the first ServiceStoreAccount in its account list becomes the account being created.
        // getUserInfo then continues the normal logon chain with that account.
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            disableWindow(true);

            AccountsService.getAccount();
            // The demo user is the one logging on: the NTLM client is chosen for a demo user.
            AccountsService.setCurrentUser(demoUser.getCurrentUser());
            for (int i = 0; i < demoUser.getAccountList().size(); i++) {
                if (demoUser.getAccountList().get(i) instanceof ServiceStoreAccount) {
                    AccountsService.setCurrentlyCreatedAccount(demoUser.getAccountList().get(i));
                    break;
                }
            }

            // Uses the activity held by ActivityMediator rather than this fragment's, so the
            // snackbar attaches to whichever activity is current.
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    "Getting information about user...",
                    Snackbar.LENGTH_LONG)
                    .show();

            Log_OC.i("Logon", "Pobieranie info dla: " + demoUser.getCurrentUser().getName());
            getUserInfo();
        }
        return;
    }


    /**
     * Open next part of authentification - third step
     */
    public void openThirdStep() {
        // Hides the spinner and unblocks only when the predefined ServiceStore account is
        // incomplete. A complete predefined account keeps input blocked on the third step.
        progressBar.setVisibility(View.GONE);
        if (!ExternalSettingsManager.isServiceStoreAccountComplete()) {
            disableWindow(false);
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        if (!isSetInMenuView()) {
            ft.replace(R.id.content_container, new LogonStepThirdFragment(this));
        } else {
            ft.replace(R.id.settings_detail_content_fragment, new LogonStepThirdFragment(this));
        }
        ft.addToBackStack("LogonStepThirdFragment");
        ft.commit();
    }

    /**
     * Always targets settings_detail_content_fragment, unlike openThirdStep, which checks
     * isSetInMenuView.
     */
    public void openAddAccount() {
        progressBar.setVisibility(View.GONE);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);

        ft.replace(R.id.settings_detail_content_fragment, new LogonAddAccountFragment(this));

        ft.addToBackStack("AddAcocunt");
        ft.commit();
    }

    /**
     * Unregisters and clears the receiver so that onResume registers a fresh one and onDestroy
     * does not unregister it twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Checks if user was saved in Shared Preferences (old method)
     */
    private void checkUserWasSavedInSharedPreferences() {
        // Reads credentials from the "Login Credentials" store, with "" or false as defaults, into
        // a new AppUser and ServiceStoreAccount. The user becomes the current user.
        SharedPreferences logonPref = new ObscuredSharedPreferences(getContext(), (getActivity().getSharedPreferences(LOGIN_CREDENTIALS, 0)));

        AppUser user = new AppUser();
        ServiceStoreAccount account = new ServiceStoreAccount();
        account.setServer(logonPref.getString("Server", ""));
        user.setUserId(logonPref.getString("UserId", ""));
        user.setName(logonPref.getString("Username", ""));
        account.setUserId(logonPref.getString("UserId", ""));
        account.setName(logonPref.getString("Username", ""));
        account.setDomain(logonPref.getString("Domain", ""));
        account.setPassword(logonPref.getString("Password", ""));
        account.setPort(logonPref.getString("Port", ""));
        user.setDemo(logonPref.getBoolean("Demo", false));
        account.setDemo(logonPref.getBoolean("Demo", false));

        AccountsService.setCurrentUser(user);

        // A stored user id triggers deletion of the "default.realm" database (schema version 0)
        // before the user is marked as logged in. A failed deletion is only logged and the method
        // continues.
        if (!user.getUserId().isEmpty()) {
            try {
                RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(getContext())
                        .name("default.realm")
                        .schemaVersion(0)
                        .build();
                Realm.deleteRealm(realmConfiguration);
            } catch (Exception ex) {
                Log_OC.i("REALM", ex.getMessage());
            }
            UserData.setActualyLogedIn(getContext(), user);
        }


        // The old store is cleared, so a later call reads empty strings and skips the realm
        // deletion.
        logonPref.edit().clear().apply();
    }


    /**
     * Resets the in-progress flag of the news, contacts, service catalog, support and knowledge
     * base sections. The service catalog uses the two-argument form with 0 and has its section
     * model read first.
     */
    private void clearLoadingState() {
        DataContext.news.setLoadingOnProgress(false);
        DataContext.contacts.setLoadingOnProgress(false);
        ServiceSection serviceCatalog = DataContext.serviceCatalog;
        serviceCatalog.getSectionModel();
        serviceCatalog.setLoadingOnProgress(false, 0);
        DataContext.support.setLoadingOnProgress(false);
        DataContext.knowledgeBase.setLoadingOnProgress(false);
    }

    /**
     * Get basic Info about User
     */
    public void getUserInfo() {
        // Without a connection only the connection-error dialog appears. Otherwise the window is
        // blocked and GetUserInfoTask is prepared. Its result either reports unknown credentials
        // or carries the user JSON that leads on to getGlobalSettings.
        if (NetworkConnectionHelper.checkConnection(getActivity(), false)) {

            progressBar.setVisibility(View.VISIBLE);
            progressBar.invalidate();
            if (getActivity() != null) {
                getActivity().setProgressBarVisibility(true);
                disableWindow(true);
            }

            GetUserInfoTask userInfoDownloader = new GetUserInfoTask(new CallbackAsyncTask.Callback<String>() {
                @Override
                public void onSuccess(String data) {

                    // A reply containing this phrase counts as rejected credentials. The follow-up
                    // depends on whether a predefined ServiceStore name exists in
                    // ExternalSettingsManager.
                    if (data.contains("We could not find your credentials")) {

                        disableWindow(false);
                        if (getActivity() != null) {

                        }
                        // Without a predefined account, OK leaves accounts as they are and the
                        // other button logs out the ServiceStore account. Afterwards, remaining
                        // accounts start the app after 2000 ms; with no accounts, OPEN_LOGIN_FORM
                        // is broadcast with PREDEFINED_ACCOUNT, which turns automatic login off.
                        if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) == null) {
                            if (getContext() != null) {
                                new MaterialDialog.Builder(getContext())
                                        .title("Error")
                                        .content(data)
                                        .content(getContext().getResources().getString(R.string.incorrect_predeifned_account_data))
                                        .positiveText("OK")
                                        .callback(new MaterialDialog.Callback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                if (AccountsService.getAccount().size() > 0) {
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            startApp();
                                                        }
                                                    }, 2000);
                                                } else {
                                                    Intent customizationIntent = new Intent(OPEN_LOGIN_FORM);
                                                    customizationIntent.putExtra(PREDEFINED_ACCOUNT, false);
                                                    getContext().sendBroadcast(customizationIntent);
                                                }
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                AccountsService.logOutAccount(AccountType.ServiceStore);
                                                if (AccountsService.getAccount().size() > 0) {
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            startApp();
                                                        }
                                                    }, 2000);
                                                } else {
                                                    Intent customizationIntent = new Intent(OPEN_LOGIN_FORM);
                                                    customizationIntent.putExtra(PREDEFINED_ACCOUNT, false);
                                                    getContext().sendBroadcast(customizationIntent);
                                                }
                                            }
                                        })
                                        .show();
                            } else {
                                // With no context for a dialog, the same follow-up runs directly.
                                // The broadcast goes through the ActivityMediator activity, and
                                // only if one is registered.
                                Log_OC.e("Logon ", "null context Error.");
                                if (AccountsService.getAccount().size() > 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            startApp();
                                        }
                                    }, 2000);
                                } else {
                                    Intent customizationIntent = new Intent(OPEN_LOGIN_FORM);
                                    customizationIntent.putExtra(PREDEFINED_ACCOUNT, false);
                                    if (ActivityMediator.getInstance().getActivity() != null) {
                                        ActivityMediator.getInstance().getActivity().sendBroadcast(customizationIntent);
                                    }
                                }
                            }

                        } else {
                            // For a predefined account, both buttons clear the ServiceStore
                            // connection verification in ExternalSettingsManager before the same
                            // start-or-form follow-up.
                            if (getContext() != null) {
                                new MaterialDialog.Builder(getContext())
                                        .title("Error")
                                        .content(getContext().getResources().getString(R.string.incorrect_predeifned_account_data))
                                        .positiveText("OK")
                                        .callback(new MaterialDialog.Callback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                ExternalSettingsManager.setServiceStoreAccountConnectionVerification(false);
                                                if (AccountsService.getAccount().size() > 0) {
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            startApp();
                                                        }
                                                    }, 2000);
                                                } else {
                                                    Intent customizationIntent = new Intent(OPEN_LOGIN_FORM);
                                                    customizationIntent.putExtra(PREDEFINED_ACCOUNT, false);
                                                    getContext().sendBroadcast(customizationIntent);
                                                }
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                ExternalSettingsManager.setServiceStoreAccountConnectionVerification(false);
                                                if (AccountsService.getAccount().size() > 0) {
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            startApp();
                                                        }
                                                    }, 2000);
                                                } else {
                                                    Intent customizationIntent = new Intent(OPEN_LOGIN_FORM);
                                                    customizationIntent.putExtra(PREDEFINED_ACCOUNT, false);
                                                    getActivity().sendBroadcast(customizationIntent);
                                                }
                                            }
                                        })
                                        .show();
                            } else {
                                Log_OC.e("Logon ", "null context Incorrect predefined acocunt data.");
                                if (AccountsService.getAccount().size() > 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            startApp();
                                        }
                                    }, 2000);
                                } else {
                                    Intent customizationIntent = new Intent(OPEN_LOGIN_FORM);
                                    customizationIntent.putExtra(PREDEFINED_ACCOUNT, false);
                                    if (ActivityMediator.getInstance().getActivity() != null) {
                                        ActivityMediator.getInstance().getActivity().sendBroadcast(customizationIntent);
                                    }
                                }
                            }

                        }

                    } else {
                        // Identity fields are found anywhere in the tree with findValue. The
                        // currency fields are read only at the top level with get.
                        if (data != null
                                && !data.toLowerCase().equals("null")
                                && data.isEmpty() == false) {
                            try {
                                ObjectMapper mapper = new ObjectMapper();

                                JsonNode root = mapper.readTree(data);
                                JsonNode userId = root.findValue("UserFragmentId");
                                JsonNode userName = root.findValue("AccountName");
                                JsonNode userDomain = root.findValue("Domain");
                                JsonNode currencySymbol = root.get("CurrencySymbol");
                                JsonNode currencyCode = root.get("CurrencyCode");

                                // When a current user exists, the account keeps that user's
                                // earlier id while the user object takes the id from the reply.
                                // For example, a current id "7" and reply id "12" leave the user
                                // at "12" and the account at "7".
                                AppUser user = AccountsService.getCurrentUser();

                                String previousUserID = userId.asText();
                                if (user != null) {
                                    previousUserID = user.getUserId();
                                }
                                user.setUserId(userId.asText());
                                user.setName(userName.asText());

                                ServiceStoreAccount account = (ServiceStoreAccount) AccountsService.getCurrentlyCreatedAccount();
                                account.setAccountType(AccountType.ServiceStore);
                                account.setDomain(userDomain.asText());
                                account.setUserId(previousUserID);
                                // The currency values are carried in a detached Settings object
                                // and merged into the global settings only after
                                // GlobalSettingsTask succeeds.
                                Settings settings = new Settings();
                                settings.setCurrencyCode(currencyCode.asText());
                                settings.setCurrencySymbol(currencySymbol.asText());
                                // The account is committed and the pending account cleared before
                                // the next step, so a repeated call does not reuse it.
                                AccountsService.addAccount(account);
                                AccountsService.setCurrentlyCreatedAccount(null);
                                AccountsService.setCurrentUser(user);
                                getGlobalSettings(settings);
                            } catch (Exception ex) {
                                disableWindow(false);
                                Log_OC.i("Logon", "Blad przy pobieraniu info o uzytkowniu: " + ex.getMessage());
                                if (getActivity() != null) {
                                    disableWindow(false);
                                }
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }, null, thisFragment);

            // When the configured credentials are recorded as the last failed ones, the task is
            // not started and the window is unblocked for manual input.
            if (!failedLastLogin) {
                userInfoDownloader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                disableWindow(false);
            }

        } else {
            showConnectionError();
        }
    }

    /**
     * Get global settings
     */
    public void getGlobalSettings(final Settings settings) {

        // Without a connection the window is unblocked and the connection-error dialog shown.
        // Otherwise GlobalSettingsTask runs, and on success the currency code and symbol from the
        // user reply are written into the stored settings, or into a new Settings when none exist.
        if (NetworkConnectionHelper.checkConnection(getActivity(), false)) {

            if (getActivity() != null) {
                disableWindow(true);
            }

            Log_OC.e("Logon", "Pobieranie globalInfo");
            GlobalSettingsTask globalSettingsTask = new GlobalSettingsTask(new CallbackAsyncTask.Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    Settings globalSettings = AccountsService.getSettings();
                    if (globalSettings == null) {
                        globalSettings = new Settings();
                    }

                    globalSettings.setCurrencyCode(settings.getCurrencyCode());
                    globalSettings.setCurrencySymbol(settings.getCurrencySymbol());
                    AccountsService.setGlobalSettings(globalSettings);
                    // After the settings are stored, the current user is reinitialised and
                    // "dashboard_refresh" is sent through LocalBroadcastManager, so only receivers
                    // in this process get it.
                    AccountsService.initCurrentUser();
                    Intent intent = new Intent("dashboard_refresh");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    // The chain continues to startLoadData only when the global settings carry a
                    // non-empty logo URL. With a null or empty URL it stops here.
                    if (globalSettings.getLogoUrl() == null || globalSettings.getLogoUrl().equals("") == true) {
                        return;
                    } else {
                        Log_OC.e("Logon", "odpalanie startLoadData()");
                        startLoadData();
                        return;
                    }


                }
            }, null);
            globalSettingsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);

        } else {
            if (getActivity() != null) {
                disableWindow(false);
            }
            showConnectionError();
        }
    }

    /**
     * Unblocks the window first so the dialog can be used. Both buttons only close it.
     */
    private void showConnectionError() {
        disableWindow(false);
        new MaterialDialog.Builder(getActivity())
                .content(R.string.connection_error)

                .positiveText(R.string.ok)

                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ;
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })

                .show();
    }

    /**
     * Start load data
     */
    public void startLoadData() {

        // DataLoadAsynchTask loads section data for the host activity. Success leads to
        // finishLogon with no view, and failure unblocks the window and logs the task's exception
        // message.
        Log_OC.e("LogonFragmentForActivit", "Start load data");
        DataLoadAsynchTask loader = new DataLoadAsynchTask(getActivity(), new CallbackAsyncTask.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Log_OC.i("Logon", "onSuccess startLoadData()");
                finishLogon(null);
            }
        }, new CallbackAsyncTask.ErrorListener() {
            @Override
            public void onError(CallbackAsyncTask.ErrorTask task) {
                if (getActivity() != null) {
                    disableWindow(false);
                }
                Log_OC.i("Logon", "onError startLoadData(): " + task.getException().getMessage());
            }
        });
        loader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Runs the logon task
     *
     * @param view
     */
    public void finishLogon(View view) {

        // A view passed in is disabled so it cannot be pressed again while LogonTask, the last
        // step of the chain, runs for the host activity.
        if (view != null) {
            view.setEnabled(false);
        }
        new LogonTask(getActivity()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Setting skipFirstView affects only onCreateView calls made after it is changed.
     */
    public boolean isSkipFirstView() {
        return skipFirstView;
    }

    public void setSkipFirstView(boolean skipFirstView) {
        this.skipFirstView = skipFirstView;
    }

    public boolean isSetInMenuView() {
        return isSetInMenuView;
    }

    /**
     * Changing this after a screen was pushed affects only later transactions and the shadow shown
     * by the next onCreateView.
     */
    public void setSetInMenuView(boolean setInMenuView) {
        isSetInMenuView = setInMenuView;
    }

    public View getShadow() {
        return shadow;
    }

    public void setShadow(View shadow) {
        this.shadow = shadow;
    }

    /**
     * Returns the layout stored by setView instead of the framework's own view, and invalidates it
     * first. setView must therefore run before any call, including the framework's.
     */
    @Nullable
    @Override
    public View getView() {
        view.invalidate();
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    private boolean setInMenu = false;
    /**
     * Set in the two flag constructors. startApp uses it to send REDRAWNAVIGATION when the
     * fragment is no longer attached.
     */
    private Activity thisActivity;

    /**
     * Saves Silverback account and sets default tabs
     *
     * @param silverbackServer - address of Silverback server
     */
    private void saveSilverbackAccount(String silverbackServer) {
        // Creates an active, non-demo placeholder user named "Silverback Account" when there is no
        // current user, because the account below copies that user's id.
        if (AccountsService.getCurrentUser() == null) {
            AppUser user = new AppUser();
            user.setName("Silverback Account");
            user.setActive(true);
            user.setDemo(false);
            AccountsService.setCurrentUser(user);
        }
        SilverbackAccount silverbackAccount = new SilverbackAccount();
        silverbackAccount.setAccountType(AccountType.Silverback);
        silverbackAccount.setUserId(AccountsService.getCurrentUser().getUserId());
        // The Silverback account is named after the server address and gets two allowed default
        // tabs, DOCUMENTS and SETTINGS.
        silverbackAccount.setName(silverbackServer);
        silverbackAccount.setActive(true);
        silverbackAccount.setDemo(false);

        /**
         * Set default tabs
         */
        ArrayList<Tab> accountTabs = new ArrayList<>();
        Tab documentsTab = new Tab();
        documentsTab.setId(Tabs.DOCUMENTS.getId());
        documentsTab.setAllowed(true);
        Tab settingsTab = new Tab();
        settingsTab.setId(Tabs.SETTINGS.getId());
        settingsTab.setAllowed(true);
        accountTabs.add(documentsTab);
        accountTabs.add(settingsTab);
        silverbackAccount.setTabs(accountTabs);
        Settings settings = AccountsService.getSettings();

        /**
         * Create empty global settings if none exist yet
         */
        if (settings == null || AccountsService.getAccount() == null || AccountsService.getAccount().size() == 0) {
            Settings emptySettings = new Settings();
            emptySettings.setFirstName("");
            emptySettings.setLastName("");
            emptySettings.setGender("");
            emptySettings.setMailAddress("");
            emptySettings.setCountryID("");
            emptySettings.setCountryID("");
            AccountsService.setGlobalSettings(emptySettings);
        }

        AccountsService.addAccount(silverbackAccount);
        AccountsService.initCurrentUser();
    }

    /**
     * Unregisters the receiver if onPause did not already clear it, so no receiver outlives the
     * fragment through this field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Refreshed only when the receiver built in onCreateView handles a broadcast.
     * updatePreconfiguredAccount therefore decides with the last value read there, not the value
     * it has just written to MDM.
     */
    private boolean failedLastLogin = false;
    /**
     * Set by the SUCCESSFULY_CONNECTED_TO_SILVERBACK broadcast and reset in onCreateView. It keeps
     * the login forms blocked while a complete predefined account is being applied.
     */
    private boolean connectedToSilverback = false;
    /**
     * Checks if user define predefined account, and if this account is different from already logged in.
     * If above conditions are true, then:
     * 1. Saves new ServiceStore account
     * 2. If user define SilverBack server saves SilverBack account too
     * 3. Presents one screen login to ServiceStore with predefined credentials
     */
    private void updatePreconfiguredAccount() {
        // Blocks the window, then builds a ServiceStore account from the five external setting
        // values. Any of them may be null.
        disableWindow(true);
        ServiceStoreAccount ssa = new ServiceStoreAccount();
        ssa.setAccountType(AccountType.ServiceStore);
        String name = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName);
        String pass = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePassword);
        String server = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreServer);
        String domain = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreDomain);
        String port = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePort);

        // The five values are joined with ':' into one string, so a missing value appears as the
        // text "null". For example, name "u" and password "p" with nothing else give
        // "u:p:null:null:null". It is encoded as URL-safe Base64 on one line to compare with the
        // stored failed credentials.
        String serviceStoreCredentialsNew = name + ":" + pass + ":" + server + ":" + domain + ":" + port;
        String encryptedCredentialsNew = Base64.encodeToString(serviceStoreCredentialsNew.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP);

        // The default "" never equals the encoding, which is never empty, so with nothing stored
        // the flag becomes false.
        String savedEncryptedCredentials = MDM.getString("failed_login_credentials", "");
        SharedPreferences.Editor editor = MDM.edit();
        editor.putBoolean("failed_last_login", encryptedCredentialsNew.equals(savedEncryptedCredentials));
        editor.apply();

        ssa.setName(name);
        ssa.setPassword(pass);
        ssa.setServer(server);
        ssa.setDomain(domain);
        ssa.setPort(port);
        ssa.setDemo(false);
        ssa.setActive(true);

        // A configured Silverback server saves its account before the ServiceStore values are
        // validated, so a Silverback-only configuration still creates an account.
        String silverbackServer = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.silverBackServer);
        if (silverbackServer != null && !silverbackServer.isEmpty()) {
            saveSilverbackAccount(silverbackServer);
        }

        // With all five ServiceStore values null, only Silverback is configured. The app starts
        // after 2000 ms only when AccountsService holds exactly one account and it is the
        // Silverback one.
        if (ssa.getName() == null && ssa.getPassword() == null && ssa.getServer() == null && ssa.getDomain() == null
                && ssa.getPort() == null) {
            if (AccountsService.getAccount().size() == 1 && (AccountsService.getAccount(AccountType.Silverback) != null)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startApp();
                    }
                }, 2000);
            }
        } else if (ssa.getName() == null || ssa.getName().isEmpty() == true || ssa.getServer() == null
                || ssa.getServer().isEmpty() == true
                || ssa.getDomain() == null || ssa.getDomain().isEmpty() == true || ssa.getPort() == null
                || ssa.getPort().isEmpty() == true) {
            AccountsService.logOutAccount(AccountType.ServiceStore);
            MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(getActivity());

            alertDialog.setTitle(getResources().getString(R.string.preconfiguration_error_title));
            alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
            alertDialog.setMessage(getResources().getString(R.string.preconfiguration_error_message));

            alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            Log_OC.i("LogonFragmentForActivi", "Predefined account was not correctly defined");

        } else {
            // Logon is repeated when the predefined account differs both from the stored account
            // and from the one being created, or when the last attempt failed. Otherwise the app
            // starts directly.
            if ((ExternalSettingsManager.serviceStoreDiffersFromBase() && AccountsService.differFromCurrentlyCreatedAccount(ssa)) || failedLastLogin) {
                ssa.setUserId(AccountsService.getCurrentUser().getUserId());
                // Without a predefined password the user completes the steps by hand. With one,
                // getUserInfo runs at once while the third step is shown with the window blocked
                // through loadingAutomaticData.
                if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePassword) == null) {
                    AccountsService.setCurrentlyCreatedAccount(ssa);
                    openServiceStoreLoginForm();
                } else {
                    loadingAutomaticData = true;
                    AccountsService.setCurrentlyCreatedAccount(ssa);
                    getUserInfo();
                    openServiceStoreLoginFormThirdWindow();

                }
            } else {
                startApp();
            }
        }
    }


    /**
     * Read once by onCreateView to decide whether setExternalAccountData runs. OPEN_LOGIN_FORM
     * broadcasts also change it.
     */
    public boolean isAutomaticLogin() {
        return automaticLogin;
    }

    public void setAutomaticLogin(boolean automaticLogin) {
        this.automaticLogin = automaticLogin;
    }

    /**
     * Disable/Enable window
     *
     * @param disable
     */
    public void disableWindow(boolean disable) {
        // Blocking marks the window not touchable and dims it to 0.5, so touches are ignored while
        // a task runs. Unblocking clears both flags and sets the dim to 0. Window changes are
        // skipped when the fragment is detached.
        if (disable) {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.dimAmount = 0.5f;
                getActivity().getWindow().setAttributes(lp);
            }
        } else {
            if (getActivity() != null && getActivity().getWindow() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.dimAmount = 0.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        }
        // A LogonActivity host mirrors the state in its own progress indicator.
        if (getActivity() != null && getActivity() instanceof LogonActivity) {
            ((LogonActivity) getActivity()).setProgressVisibility(disable);
        }

        // The fragment's spinner follows the same state. A null check covers calls made before
        // onCreateView created the spinner.
        if (disable) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
