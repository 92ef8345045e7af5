/*
 * Hosts the settings screen. On tablets only, one child transaction builds a two-pane layout: a
 * SettingsListFragment in the list container and a SettingsDetailFragment in the detail container.
 * The detail fragment is registered as the list's listener, so item clicks swap the detail
 * content. On other devices the inflated layout is returned without child fragments.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;

/**
 * This class is responsible for displaying whole fragment content based on Settings View.
 */
public class SettingsBaseFragment extends Matrix42Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View settingsBaseFragment = inflater.inflate(R.layout.settings_fragment, container, false);
        if (Tools.isTablet(getActivity())) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SettingsListFragment settingsListFragment = new SettingsListFragment();
            SettingsDetailFragment settingsDetailFragment = new SettingsDetailFragment();
            // Must happen before the list fragment's view is created, because setAdapterToList
            // hands the current listener to the adapter at that point.
            settingsListFragment.setSettingsListener(settingsDetailFragment);
            transaction.replace(R.id.settings_list_fragment, settingsListFragment);
            transaction.replace(R.id.settings_detail_fragment, settingsDetailFragment);
            transaction.commit();
        }
        return settingsBaseFragment;
    }
}
