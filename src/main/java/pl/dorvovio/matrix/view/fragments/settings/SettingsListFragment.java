/*
 * Shows the settings menu list and routes item clicks. On tablets a click is forwarded by position
 * to the registered SettingsListener, which in the two-pane layout is the detail fragment. On
 * phones a click opens SettingsActivity with the position in the "selectedSetting" extra.
 * Positions 7 and 11 are ignored there, and the security (9) and interface (6) items pass the same
 * external-settings checks as the detail pane. onResume, redrawAdapter and setClickPosition depend
 * on the view having been created and the listener having been set.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;
import pl.dorvovio.matrix.view.adapters.SettingsAdapter;

/**
 * This class is responsible for displaying Settings View.
 *
 */
public class SettingsListFragment extends Fragment {

    private ListView settingsList = null;
    /**
     * Null until setSettingsListener runs. The tablet click path skips a null listener, while
     * setClickPosition requires one.
     */
    private SettingsListener settingsListener = null;
    private SettingsAdapter settingsAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View settingsListFragment = inflater.inflate(R.layout.settings_list_fragment, container, false);
        init(settingsListFragment);
        setAdapterToList();

        return settingsListFragment;
    }

    /**
     * Initializes View.
     * @param settingsListFragment
     */
    private void init(View settingsListFragment) {
        settingsList = (ListView) settingsListFragment.findViewById(R.id.settings_list);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is marked selected before dispatch on both device types.
                view.setSelected(true);
                if (Tools.isTablet(getActivity())) {
                    if (settingsListener != null) {
                        settingsListener.onSettingsItemClick(position);
                    }
                    view.invalidate();
                } else {
                    view.invalidate();
                    // On phones, positions 7 and 11 do nothing beyond the selection and
                    // invalidate.
                    if (position != 7 && position != 11) {
                        if (position == 9) {
                            // Opens only when neither pin nor pattern is set externally, or when
                            // pin is "0" and pattern is empty. For example, pin "0" with a null
                            // pattern falls to the Snackbar branch.
                            if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin) == null
                                    && ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pattern) == null) {
                                final Intent i = new Intent(getActivity(), SettingsActivity.class);
                                i.putExtra("selectedSetting", position);
                                getActivity().startActivity(i);
                                // The right_in/right_out animation is applied right after each
                                // phone navigation to SettingsActivity.
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            } else if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin) != null
                                    && ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin).compareTo("0") == 0
                                    && ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pattern) != null
                                    && ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pattern).isEmpty()) {
                                final Intent i = new Intent(getActivity(), SettingsActivity.class);
                                i.putExtra("selectedSetting", position);
                                getActivity().startActivity(i);
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            } else
                                Snackbar.make(getView(),"You cannot change security settings", Snackbar.LENGTH_SHORT).show();
                        } else if (position == 6) {

                            // A saved default menu from external settings blocks the interface
                            // page, as in the detail pane.
                            if (ExternalSettingsManager.hasSavedDefaultMenu()) {
                                Snackbar.make(getView(),
                                        getResources().getString(R.string.cannot_change_user_interface_settings), Snackbar.LENGTH_SHORT).show();
                            } else {
                                final Intent i = new Intent(getActivity(), SettingsActivity.class);
                                i.putExtra("selectedSetting", position);
                                getActivity().startActivity(i);
                                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                            }
                        } else {
                            // Position 4 sets StartActivity.needsRestart and clears the currently
                            // created account before SettingsActivity opens.
                            if (position == 4) {
                                StartActivity.needsRestart = true;
                                AccountsService.setCurrentlyCreatedAccount(null);
                            }
                            final Intent i = new Intent(getActivity(), SettingsActivity.class);
                            i.putExtra("selectedSetting", position);
                            getActivity().startActivity(i);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        }
                    }
                }
            }
        });
    }

    /**
     * This method sets adapter to the list.
     */
    private void setAdapterToList() {
        settingsAdapter = new SettingsAdapter(getActivity());
        // The adapter receives the listener held at this moment. A listener set later through
        // setSettingsListener does not reach this adapter.
        settingsAdapter.setListener(settingsListener);
        settingsList.setAdapter(settingsAdapter);
    }

    /**
     * This method sets listener.
     *
     * @param settingsListener listener
     */
    public void setSettingsListener(SettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    /**
     * This method sets click position.
     * @param clickPosition position
     */
    public void setClickPosition(int clickPosition){
        // Requires a listener to have been set. The position is forwarded unchanged as the detail
        // index.
        settingsListener.onSettingsItemClick(clickPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows each time the fragment resumes. This relies on onCreateView having
        // created the adapter.
        settingsAdapter.notifyDataSetChanged();
    }

    /**
     * Receives clicks on settings items.
     */
    public interface SettingsListener {
        /**
         * index is the raw list position, which the detail fragment's switch maps to a page.
         */
        public void onSettingsItemClick(int index);
    }

    /**
     * This method redraw adapter.
     */
    public void redrawAdapter() {
        settingsAdapter.notifyDataSetChanged();
    }
}
