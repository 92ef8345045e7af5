package pl.dorvovio.matrix.view.fragments.logon.service_store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

/**
 * Second step of adding a Service Store account: server, domain and port. "Log on" hands the account to
 * LogonFragmentForActivity.checkLogonData, which checks it is complete and asks the server for its version.
 */
public class LogonStepSecondFragment extends Fragment {

    private LogonFragmentForActivity logonFragmentForActivity;
    private EditText server;
    private EditText domain;
    private EditText port;

    public LogonStepSecondFragment() {
    }

    public LogonStepSecondFragment(LogonFragmentForActivity logonFragmentForActivity) {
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
        View view = inflater.inflate(R.layout.logon_step_second, container, false);
        server = (EditText) view.findViewById(R.id.logon_server);
        domain = (EditText) view.findViewById(R.id.logon_domain);
        port = (EditText) view.findViewById(R.id.logon_port);
        ServiceStoreAccount account = LogonStepFirstFragment.getCreatedAccount();
        if (account != null) {
            if (account.getServer() != null) server.setText(account.getServer());
            if (account.getDomain() != null) domain.setText(account.getDomain());
            if (account.getPort() != null) port.setText(account.getPort());
        }
        Button logon = (Button) view.findViewById(R.id.logon_check);
        logon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceStoreAccount account = LogonStepFirstFragment.getCreatedAccount();
                if (account != null) {
                    account.setServer(server.getText().toString().trim());
                    account.setDomain(domain.getText().toString().trim());
                    account.setPort(port.getText().toString().trim());
                }
                logonFragmentForActivity.checkLogonData();
            }
        });
        return view;
    }
}
