/*
 * Shows the right-hand pane of the tablet settings layout by replacing the content of the
 * settings_detail_content_fragment container. The replacement depends on the index clicked in the
 * settings list. On creation it shows an account page by default. Each click first pops the whole
 * back stack, then commits the fragment for the chosen index. The interface and security indexes
 * check external settings first and show a Snackbar instead when managed values lock that section.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;
import pl.dorvovio.matrix.view.fragments.myaccount.MyAccountFragment;
import pl.dorvovio.matrix.view.fragments.myaccount.MyWorkspaceAccountFragment;
import pl.dorvovio.matrix.view.fragments.myaccount.SilverbackAccountFragment;

/**
 * This class is responsible for setting Settings Detail Fragment
 */
public class SettingsDetailFragment extends Fragment implements SettingsListFragment.SettingsListener {

    /**
     * Null until addInitFragment or onSettingsItemClick assigns it from getFragmentManager().
     */
    private FragmentManager fragmentManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View settingsDetail = inflater.inflate(R.layout.settings_detail_fragment, container, false);
        // The default page is added only on tablets, where this fragment acts as the detail pane.
        if (Tools.isTablet(getActivity())) {
            addInitFragment();
        }
        return settingsDetail;
    }


    @Override
    public void onSettingsItemClick(int index) {

        fragmentManager = getFragmentManager();
        // Popping to the first entry inclusively clears every back-stack entry. Pages pushed with
        // addToBackStack (indexes 1 and 4) therefore do not pile up across clicks.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Indexes are list positions as passed in. Indexes 5, 7, 8, 10, 11 and 12 have no case, so
        // they only clear the back stack.
        switch (index) {
            case 0:

                // Shows the service-store account page if that account exists, otherwise the
                // workspace page. With neither account, nothing is committed.
                if (AccountsService.getServiceStoreAccount() != null) {
                    final MyAccountFragment myAccountFragment = new MyAccountFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.settings_detail_content_fragment, myAccountFragment, "myAccount").commit();


                } else if (AccountsService.getAccount(AccountType.Workspace) != null) {

                    final MyWorkspaceAccountFragment workspaceZccountFragment = new MyWorkspaceAccountFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.settings_detail_content_fragment, workspaceZccountFragment, "MyWorkspaceAccountFragment").commit();
                }
                break;
            case 1:

                // Unlike indexes 0, 2 and 3, this replacement is added to the back stack, so Back
                // returns to the page that was shown before it.
                final MyAccountFragment myAccountFragment = new MyAccountFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings_detail_content_fragment, myAccountFragment, "myAccount").addToBackStack(null).commit();

                break;
            case 2:
                final MyWorkspaceAccountFragment workspaceZccountFragment = new MyWorkspaceAccountFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings_detail_content_fragment, workspaceZccountFragment, "MyWorkspaceAccountFragment").commit();
                break;

            case 3:
                final SilverbackAccountFragment silverbackAccountFragment = new SilverbackAccountFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings_detail_content_fragment, silverbackAccountFragment, "SilverbackAccountFragment").commit();

                break;
            case 4:

                // Settings are reloaded before the logon page is built.
                AccountsService.getSettingsFromBase();

                // Built with automatic login off, the first view skipped and menu mode on. It is
                // pushed onto the back stack like index 1.
                LogonFragmentForActivity logonFragmentForActivity = new LogonFragmentForActivity(false, false);

                logonFragmentForActivity.setAutomaticLogin(false);
                logonFragmentForActivity.setSkipFirstView(true);
                logonFragmentForActivity.setSetInMenuView(true);

                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.settings_detail_content_fragment, logonFragmentForActivity, "logonFragmentForActivity")
                        .commit();
                break;

            case 6:
                // A saved default menu locks the interface page. The Snackbar appears only when
                // this fragment currently has a view.
                if (!ExternalSettingsManager.hasSavedDefaultMenu()) {
                    final SettingsUserInterfaceFragment uiFragment = new SettingsUserInterfaceFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.settings_detail_content_fragment, uiFragment, "UserInterfaceTabulatorFragment").commit();
                } else {
                    if (getView() != null) {
                        Snackbar.make(getView(), getResources().getString(R.string.cannot_change_user_interface_settings), Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;

            case 9:

                // Security opens only when neither value is set externally, or when pin is "0" and
                // pattern is the empty string. Every other combination shows the Snackbar. For
                // example, pin "0" with a null pattern fails both branches and is refused.
                String pin = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin);
                String pattern = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pattern);

                // Check if there is a conflict with external settings
                if (pin == null && pattern == null) {
                    final SettingsSecurityFragment securityFragment = new SettingsSecurityFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.settings_detail_content_fragment, securityFragment, "SecurityFragment").commit();
                } else if (pin != null && pin.compareTo("0") == 0 && pattern != null && pattern.isEmpty()) {
                    final SettingsSecurityFragment securityFragment = new SettingsSecurityFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.settings_detail_content_fragment, securityFragment, "SecurityFragment").commit();
                } else {
                    if (getView() != null) {
                        Snackbar.make(getView(), "You cannot change security settings", Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;
            case 13:
                final SettingsDeviceInfoFragment settingsDeviceInfo = new SettingsDeviceInfoFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings_detail_content_fragment, settingsDeviceInfo, "DeviceInfoFragment").commit();
                break;
            case 14:
                InfoFragment infoFragment = new InfoFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.settings_detail_content_fragment, infoFragment, "infoFragment").commit();
                break;
            default:
                break;
        }
    }

    /**
     * This method is responsible for setting default fragment when Settings Detail loads.
     * If there is a ServiceStore account this fragment is MyAccount, and if there is only Workspace account method sets MyWorkspace Settings Fragment.
     */
    private void addInitFragment() {
        // A ServiceStore account takes precedence over a Workspace account. Both pages use the tag
        // "myAccount", and with neither account the container stays empty.
        if (AccountsService.getAccount(AccountType.ServiceStore) != null) {
            final MyAccountFragment myAccountFragment = new MyAccountFragment();
            // Assigning the field here means it is already set before the first click.
            fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.settings_detail_content_fragment, myAccountFragment, "myAccount").commit();
        } else if (AccountsService.getAccount(AccountType.Workspace) != null) {
            MyWorkspaceAccountFragment myWorkspaceAccountFragment = new MyWorkspaceAccountFragment();
            fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.settings_detail_content_fragment, myWorkspaceAccountFragment, "myAccount").commit();
        }
    }
}
