package pl.dorvovio.matrix.view.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.SettingsAdapter;
import pl.dorvovio.matrix.view.fragments.logon.LogonAddAccountFragment;
import pl.dorvovio.matrix.view.fragments.settings.SettingsDetailFragment;

/**
 * Phone host of one settings screen. SettingsListFragment and SettingsDirectLink start it with the
 * list position in the extra "selectedSetting"; the screen for that position is shown by the same
 * SettingsDetailFragment that fills the detail pane on tablets, here in the activity's own fragment
 * manager. On an account screen the toolbar's edit action opens the account management (add
 * account) screen.
 */
public class SettingsActivity extends DialogDemoActionBarActivity {

    public static final String SELECTED_SETTING = "selectedSetting";
    private static final String DETAIL_FRAGMENT_TAG = "SettingsDetailFragment";
    private static final String SETTING_SHOWN = "settingShown";
    private static final String ACCOUNTS_OPENED_BY_EDIT = "accountsOpenedByEdit";

    private int selectedSetting;
    /**
     * Set once the detail fragment has been told which screen to show; the screen then survives a
     * re-creation on its own.
     */
    private boolean settingShown = false;
    /**
     * True while the account management screen opened by the edit action is on top of an account
     * screen.
     */
    private boolean accountsOpenedByEdit = false;

    private TextView toolbarTitle;
    private ImageView editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSettings();
            }
        });
        toolbarTitle = (TextView) findViewById(R.id.settings_toolbar_title);
        editButton = (ImageView) findViewById(R.id.action_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountManagement();
            }
        });

        selectedSetting = getIntent().getIntExtra(SELECTED_SETTING, AccountsService.getDefaultAccountMenuPosition());
        // Position 0 shows the Service Store or MyWorkspace account; with only a Silverback account
        // the default account's own position is used.
        if (selectedSetting == SettingsAdapter.ACCOUNTS_HEADER && !isAccountScreen(selectedSetting)) {
            selectedSetting = AccountsService.getDefaultAccountMenuPosition();
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_content_container, new SettingsDetailFragment(), DETAIL_FRAGMENT_TAG)
                    .commit();
        } else {
            settingShown = savedInstanceState.getBoolean(SETTING_SHOWN, false);
            accountsOpenedByEdit = savedInstanceState.getBoolean(ACCOUNTS_OPENED_BY_EDIT, false);
        }
        showTitle(accountsOpenedByEdit ? SettingsAdapter.ADD_ACCOUNT : selectedSetting);
        updateEditButton(accountsOpenedByEdit ? SettingsAdapter.ADD_ACCOUNT : selectedSetting);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The detail fragment has its view (and so the container of the screens) only from here on.
        if (!settingShown) {
            settingShown = true;
            getDetailFragment().onSettingsItemClick(selectedSetting);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SETTING_SHOWN, settingShown);
        outState.putBoolean(ACCOUNTS_OPENED_BY_EDIT, accountsOpenedByEdit);
    }

    private SettingsDetailFragment getDetailFragment() {
        return (SettingsDetailFragment) getSupportFragmentManager().findFragmentByTag(DETAIL_FRAGMENT_TAG);
    }

    /**
     * Hides the toolbar's edit action, e.g. while a logon screen is shown.
     */
    public void hideEditButton() {
        if (editButton != null) {
            editButton.setVisibility(View.GONE);
        }
    }

    private void updateEditButton(int position) {
        if (isAccountScreen(position)) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            hideEditButton();
        }
    }

    /**
     * Positions 0 to 3 show an account, if there is one of that type.
     */
    private boolean isAccountScreen(int position) {
        switch (position) {
            case SettingsAdapter.ACCOUNTS_HEADER:
                return AccountsService.getServiceStoreAccount() != null || AccountsService.getAccount(AccountType.Workspace) != null;
            case SettingsAdapter.SERVICE_STORE_ACCOUNT:
                return AccountsService.getServiceStoreAccount() != null;
            case SettingsAdapter.WORKSPACE_ACCOUNT:
                return AccountsService.getAccount(AccountType.Workspace) != null;
            case SettingsAdapter.SILVERBACK_ACCOUNT:
                return AccountsService.getAccount(AccountType.Silverback) != null;
            default:
                return false;
        }
    }

    private void showTitle(int position) {
        int title;
        switch (position) {
            case SettingsAdapter.ACCOUNTS_HEADER:
                title = AccountsService.getServiceStoreAccount() == null && AccountsService.getAccount(AccountType.Workspace) != null
                        ? R.string.myworkspace_account_title : R.string.settings_service_store_account;
                break;
            case SettingsAdapter.SERVICE_STORE_ACCOUNT:
                title = R.string.settings_service_store_account;
                break;
            case SettingsAdapter.WORKSPACE_ACCOUNT:
                title = R.string.myworkspace_account_title;
                break;
            case SettingsAdapter.SILVERBACK_ACCOUNT:
                title = R.string.silverback_server;
                break;
            case SettingsAdapter.ADD_ACCOUNT:
                title = R.string.settings_add_account;
                break;
            case SettingsAdapter.USER_INTERFACE:
                title = R.string.settings_user_interface;
                break;
            case SettingsAdapter.SECURITY:
                title = R.string.settings_security_header;
                break;
            case SettingsAdapter.DEVICE_INFO:
                title = R.string.device_information_header;
                break;
            case SettingsAdapter.ABOUT:
                title = R.string.myAccount_title_about;
                break;
            default:
                title = R.string.fragment_title_settings;
                break;
        }
        toolbarTitle.setText(title);
    }

    /**
     * The edit action: shows the add account screen over the account screen, as the settings list's
     * "add account" row does.
     */
    private void openAccountManagement() {
        StartActivity.needsRestart = true;
        AccountsService.setCurrentlyCreatedAccount(null);
        accountsOpenedByEdit = true;
        hideEditButton();
        showTitle(SettingsAdapter.ADD_ACCOUNT);
        getDetailFragment().onSettingsItemClick(SettingsAdapter.ADD_ACCOUNT);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.settings_detail_content_fragment);
        int count = fm.getBackStackEntryCount();
        // The account type list is the first screen of the add account flow (the logon fragment under
        // it only forwards to it), and a single entry is the screen this activity opened with.
        if (current instanceof LogonAddAccountFragment || count <= 1) {
            if (accountsOpenedByEdit) {
                // Back from the account management opened by the edit action: the account screen
                // this activity opened with is shown again.
                accountsOpenedByEdit = false;
                DataContext.isInApp = true;
                showTitle(selectedSetting);
                updateEditButton(selectedSetting);
                getDetailFragment().onSettingsItemClick(selectedSetting);
            } else {
                finishSettings();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void finishSettings() {
        DataContext.isInApp = true;
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * The logout button of the Service Store account screen (android:onClick in my_account_fragment).
     * A demo account is asked first whether to end the demo.
     */
    public void logoutAction(@SuppressWarnings("UnusedParameters") View view) {
        AppUser user = AccountsService.setCurrentUser();
        AccountsService.setCurrentlyCreatedAccount(null);
        if (user != null && user.isDemo()) {
            MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(this);
            alertDialog.setTitle(R.string.demo_mode);
            alertDialog.setMessage(R.string.end_demo);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    logoutFinal();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            logoutFinal();
        }
    }

    /**
     * Logs the Service Store account out as StartActivity does: clears the cached sections and
     * returns to the logon screen, which starts the app again with the accounts that are left.
     */
    private void logoutFinal() {
        DataContext.clear();
        AccountsService.logOutAccount(AccountType.ServiceStore);
        if (AccountsService.getAccount().size() == 0) {
            UserData.deactivateUsers(this);
        }
        DataContext.AUTO_LOGIN = false;
        DataContext.news.clear();
        DataContext.contacts.clear();
        DataContext.serviceCatalog.clear();
        DataContext.categories.clear();
        DataContext.knowledgeBase.clear();
        DataContext.dashboard.clear();
        getSupportLoaderManager().destroyLoader(1);

        Intent i = new Intent(this, LogonActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (AccountsService.getAccount().size() == 0) {
            i.putExtra("logout", true);
        } else {
            AccountsService.updateGlobalSettings();
            i.putExtra(LogonActivity.DOWNLOAD_PREDEFINED_ACCOUNT, false);
        }
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }
}
