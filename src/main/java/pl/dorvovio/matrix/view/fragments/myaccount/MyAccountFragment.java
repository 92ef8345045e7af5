/*
 * Fills the My Account rows from three sources in order of preference: the stored Service Store
 * account, the global Settings, and the current AppUser. Every row goes through setValue, which
 * hides a row's label together with its value when the value is blank, so missing data leaves no
 * empty lines. Without an account only the user row is shown, carrying the no-account text, and
 * the logout button is hidden. With an account, the button text and the demo badge depend on
 * whether the account or the user is a demo.
 */
package pl.dorvovio.matrix.view.fragments.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

/**
 * My Account fragment, contains the Service Store account data. Its logout button calls
 * logoutAction of the hosting activity (StartActivity on tablets, SettingsActivity on phones)
 * through android:onClick in the layout.
 */
public class MyAccountFragment extends Fragment {

    /**
     * Root of the inflated layout. setValue looks its views up here, so setValue must only run
     * after onCreateView has inflated it.
     */
    private View fragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.my_account_fragment, container, false);

        TextView header = (TextView) fragment.findViewById(R.id.settings_header_name);
        header.setText(R.string.settings_service_store_account);

        ServiceStoreAccount account = AccountsService.getServiceStoreAccount();
        AppUser user = AccountsService.getCurrentUser();
        Button logoutBtn = (Button) fragment.findViewById(R.id.my_account_logout_btn);

        if (account == null) {
            setValue(R.id.my_account_user_label, R.id.my_account_user, getString(R.string.no_account));
            setValue(R.id.my_account_full_name_label, R.id.my_account_full_name, null);
            setValue(R.id.my_account_email_label, R.id.my_account_email, null);
            setValue(R.id.my_account_server_label, R.id.my_account_server, null);
            setValue(R.id.my_account_domain_label, R.id.my_account_domain, null);
            logoutBtn.setVisibility(View.GONE);
        } else {
            setValue(R.id.my_account_user_label, R.id.my_account_user, account.getName());
            setValue(R.id.my_account_full_name_label, R.id.my_account_full_name, getFullName(account, user));
            Settings settings = GlobalSettings.getSettings();
            // The account's own address wins when it has one; otherwise the address in Settings is
            // used. With no Settings the account's value is passed on as it is, even null, and
            // setValue then hides the row.
            setValue(R.id.my_account_email_label, R.id.my_account_email, account.geteMail() != null || settings == null
                    ? account.geteMail() : settings.getMailAddress());
            setValue(R.id.my_account_server_label, R.id.my_account_server, getServerAddress(account));
            setValue(R.id.my_account_domain_label, R.id.my_account_domain, account.getDomain());

            // Either flag is enough: a non-demo account with a demo user still shows the badge and
            // the end-demo button text.
            boolean demo = account.isDemo() || (user != null && user.isDemo());
            fragment.findViewById(R.id.my_account_demo).setVisibility(demo ? View.VISIBLE : View.GONE);
            // Logging out of a demo account ends the demo.
            logoutBtn.setText(demo ? R.string.end_demo : R.string.settings_logout);
            logoutBtn.setVisibility(View.VISIBLE);
        }

        DataContext.isInApp = true;
        return fragment;
    }

    /**
     * Shows the value under its label, or hides both when there is no value.
     */
    private void setValue(int labelId, int valueId, String value) {
        // Blank counts as missing: null, "" and "   " all hide both the label and the value.
        boolean hasValue = value != null && !value.trim().isEmpty();
        TextView valueView = (TextView) fragment.findViewById(valueId);
        valueView.setText(hasValue ? value : "");
        valueView.setVisibility(hasValue ? View.VISIBLE : View.GONE);
        fragment.findViewById(labelId).setVisibility(hasValue ? View.VISIBLE : View.GONE);
    }

    private static String getFullName(ServiceStoreAccount account, AppUser user) {
        StringBuilder name = new StringBuilder();
        // First and last name are joined with one space, added only when something came before.
        // First "A" with last null gives "A"; "A" and "B" give "A B"; first null with last "B"
        // gives "B".
        if (account.getFirstName() != null && !account.getFirstName().isEmpty()) {
            name.append(account.getFirstName());
        }
        if (account.getLastName() != null && !account.getLastName().isEmpty()) {
            name.append(name.length() > 0 ? " " : "").append(account.getLastName());
        }
        // A Service Store account's name is the user's, from the server (GlobalSettingsTask).
        Settings settings = GlobalSettings.getSettings();
        // Settings are consulted only when the account gave no name at all, and only if they carry
        // a first name; a last name alone there is ignored.
        if (name.length() == 0 && settings != null && settings.getFirstName() != null) {
            name.append(settings.getFirstName()).append(settings.getLastName() != null ? " " + settings.getLastName() : "");
        }
        // The last fallback is the user's name. The result can still be "", which setValue then
        // hides.
        if (name.length() == 0 && user != null && user.getName() != null) {
            name.append(user.getName());
        }
        return name.toString();
    }

    private static String getServerAddress(ServiceStoreAccount account) {
        // Server "s" with port "8443" gives "s:8443", and an empty port gives "s". No server gives
        // null, so the row is hidden whatever the port.
        if (account.getServer() == null || account.getServer().isEmpty()) {
            return null;
        }
        if (account.getPort() == null || account.getPort().isEmpty()) {
            return account.getServer();
        }
        return account.getServer() + ":" + account.getPort();
    }
}
