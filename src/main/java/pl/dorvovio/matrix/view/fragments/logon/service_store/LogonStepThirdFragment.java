package pl.dorvovio.matrix.view.fragments.logon.service_store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

/**
 * Last step of adding a Service Store account, shown once the server answered: names the account and
 * server, and "Start" fetches the user's data and opens the app (LogonFragmentForActivity.getUserInfo).
 * With a predefined account the fetch is already running and the window is disabled.
 */
public class LogonStepThirdFragment extends Fragment {

    private LogonFragmentForActivity logonFragmentForActivity;

    public LogonStepThirdFragment() {
    }

    public LogonStepThirdFragment(LogonFragmentForActivity logonFragmentForActivity) {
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
        View view = inflater.inflate(R.layout.logon_step_third, container, false);
        TextView summary = (TextView) view.findViewById(R.id.logon_summary);
        ServiceStoreAccount account = LogonStepFirstFragment.getCreatedAccount();
        if (account != null) {
            summary.setText(getString(R.string.logon_summary, account.getDomain() + "\\" + account.getName(),
                    account.getServer() + ":" + account.getPort()));
        }
        Button start = (Button) view.findViewById(R.id.logon_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logonFragmentForActivity.getUserInfo();
            }
        });
        return view;
    }
}
