package pl.dorvovio.matrix.view.fragments.logon.service_store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

/**
 * First step of adding a Service Store account: user name and password. A user name that is an e-mail
 * address logs on through the DNS lookup of its domain; any other goes on to the server step.
 */
public class LogonStepFirstFragment extends Fragment {

    private LogonFragmentForActivity logonFragmentForActivity;
    private EditText userName;
    private EditText password;

    public LogonStepFirstFragment() {
    }

    public LogonStepFirstFragment(LogonFragmentForActivity logonFragmentForActivity) {
        this.logonFragmentForActivity = logonFragmentForActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the step has lost its logon page, which is
        // not kept in its saved state: it closes back to the page before it.
        if (logonFragmentForActivity == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logon_step_first, container, false);
        userName = (EditText) view.findViewById(R.id.logon_user_name);
        password = (EditText) view.findViewById(R.id.logon_password);
        ServiceStoreAccount account = getCreatedAccount();
        if (account != null) {
            userName.setText(account.getName());
            password.setText(account.getPassword());
        }
        Button next = (Button) view.findViewById(R.id.logon_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return view;
    }

    /**
     * The Service Store account being added, which all steps edit; null while none is.
     */
    static ServiceStoreAccount getCreatedAccount() {
        if (AccountsService.getCurrentlyCreatedAccount() instanceof ServiceStoreAccount) {
            return (ServiceStoreAccount) AccountsService.getCurrentlyCreatedAccount();
        }
        return null;
    }

    private void next() {
        String name = userName.getText().toString().trim();
        String pass = password.getText().toString();
        if (name.isEmpty()) {
            userName.setError(getString(R.string.logon_field_required));
            return;
        }
        if (pass.isEmpty()) {
            password.setError(getString(R.string.logon_field_required));
            return;
        }
        ServiceStoreAccount account = getCreatedAccount();
        if (account == null) {
            account = new ServiceStoreAccount();
        }
        account.setAccountType(AccountType.ServiceStore);
        account.setName(name);
        account.setPassword(pass);
        account.setDemo(false);
        account.setActive(true);
        AccountsService.setCurrentlyCreatedAccount(account);

        // Typed credentials are not a demo user's (one left over from an ended demo).
        if (AccountsService.getCurrentUser() == null || AccountsService.getCurrentUser().isDemo()) {
            AppUser user = new AppUser();
            user.setName(name);
            user.setActive(true);
            AccountsService.setCurrentUser(user);
        }

        if (name.contains("@")) {
            logonFragmentForActivity.logonViaEmail();
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        int container = logonFragmentForActivity.isSetInMenuView() ? R.id.settings_detail_content_fragment : R.id.content_container;
        ft.replace(container, new LogonStepSecondFragment(logonFragmentForActivity));
        ft.addToBackStack("LogonStepSecondFragment");
        ft.commit();
    }
}
