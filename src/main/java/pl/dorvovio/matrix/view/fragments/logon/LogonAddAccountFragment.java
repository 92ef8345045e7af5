package pl.dorvovio.matrix.view.fragments.logon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.view.adapters.LogonAddAccountAdapter;

/**
 * Lists the kinds of account that can be added (Service Store, demo, My Workspace); a tap goes on through
 * LogonAddAccountAdapter. Shown in the logon screen, or in the settings pane when set in settings.
 */
public class LogonAddAccountFragment extends Fragment {

    private LogonFragmentForActivity logonFragmentForActivity;

    public LogonAddAccountFragment() {
    }

    public LogonAddAccountFragment(LogonFragmentForActivity logonFragmentForActivity) {
        this.logonFragmentForActivity = logonFragmentForActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its logon page, which is
        // not kept in its saved state: it closes back to the page before it.
        if (logonFragmentForActivity == null) {
            getFragmentManager().popBackStack();
        }
    }

    public void setInSettings(boolean inSettings) {
        if (logonFragmentForActivity != null) {
            logonFragmentForActivity.setSetInMenuView(inSettings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logon_add_account_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list_of_items);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new LogonAddAccountAdapter(logonFragmentForActivity));
        return view;
    }
}
