/*
 * Shows the logon list: a RecyclerView whose LogonAdapter gets the callback passed to the
 * constructor, under a large logo that can be swapped for a downloaded one. The fragment changes
 * its host activity's toolbar or buttons depending on whether it sits in SettingsActivity,
 * LogonActivity or StartActivity. Built through the no-argument or Activity constructor, it has no
 * callback, so onCreate pops it off the back stack before it is used.
 */
package pl.dorvovio.matrix.view.fragments.logon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;
import pl.dorvovio.matrix.view.adapters.LogonAdapter;

public class LogonFragment extends Fragment {
    private ImageView bigLogo;
    private LogonFragmentForActivity logonFragmentForActivity;

    /**
     * Used by the system when it recreates the fragment; it leaves the callback null, which
     * onCreate handles.
     */
    public LogonFragment() {

    }

    private RecyclerView listOfItems;
    private LogonAdapter adapter;
    private Activity activity;


    /**
     * Only stores the activity; logonFragmentForActivity stays null, so the list closes back in
     * onCreate, as a recreated one does.
     */
    public LogonFragment(Activity activity) {
        this.activity = activity;
    }

    public LogonFragment(LogonFragmentForActivity logonFragmentForActivity) {
        this.logonFragmentForActivity = logonFragmentForActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its callback, which
        // is not kept in its saved state: it closes back to the logon page, which opens it afresh.
        if (logonFragmentForActivity == null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // popBackStack in onCreate is asynchronous, so this view is still inflated even when the
        // fragment is being removed, and the adapter may then get a null callback.
        View view = inflater.inflate(R.layout.logon_fragment, container, false);
        bigLogo = (ImageView) view.findViewById(R.id.logo);
        // The bundled logo is set first, so the screen has a logo even when no logo URL is
        // configured or the download does not replace it.
        bigLogo.setImageDrawable(getResources().getDrawable(R.drawable.matrix_42_big_logo));
        listOfItems = (RecyclerView) view.findViewById(R.id.list_of_items);
        // The adapter gets the same callback object, so item clicks in the list reach the host
        // through logonFragmentForActivity.
        adapter = new LogonAdapter(logonFragmentForActivity);
        listOfItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        listOfItems.setAdapter(adapter);
        // While this list is shown inside settings, the settings screen's edit button is hidden.
        if (getActivity() instanceof SettingsActivity) {
            ((SettingsActivity) getActivity()).hideEditButton();
        }

        if (getActivity() instanceof LogonActivity) {
            // Only logs each toolbar menu item id and leaves the menu unchanged.
            Toolbar toolbar = (Toolbar) getActivity().findViewById(com.google.android.gms.R.id.toolbar);
            Menu m = toolbar.getMenu();
            for (int i = 0; i < m.size(); i++) {
                Log_OC.i("Logon Activity", String.valueOf(m.getItem(i).getItemId()));
            }

            // A custom logo is fetched only when the external settings hold a logoUrl, and
            // PictureDownloader loads it into bigLogo in place of the bundled image.
            if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl) != null)
                new PictureDownloader.Builder(ExternalSettingsManager.getStringValue(ExternalSettingsKeys.logoUrl), bigLogo, R.drawable.splashscreen_logo).buildAndStart();
        }
        if (getActivity() instanceof StartActivity) {
            // Same id logging as above, tagged for StartActivity, with no other effect.
            Toolbar toolbar = (Toolbar) getActivity().findViewById(com.google.android.gms.R.id.toolbar);
            Menu m = toolbar.getMenu();
            for (int i = 0; i < m.size(); i++) {
                Log_OC.i("Start Activity", String.valueOf(m.getItem(i).getItemId()));
            }
        }
        view.invalidate();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every time the fragment resumes in LogonActivity, the action bar's up arrow and title
        // are hidden, its options menu is rebuilt, and the activity's own toolbar title is shown.
        if (getActivity() instanceof LogonActivity) {
            ((LogonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((LogonActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((LogonActivity) getActivity()).getSupportActionBar().invalidateOptionsMenu();
            ((LogonActivity) getActivity()).setToolbarTitleVisibility(true);
        }


        getView().invalidate();

    }
}
