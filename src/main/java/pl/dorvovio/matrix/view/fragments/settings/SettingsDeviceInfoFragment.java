/*
 * Displays device information as a list. onCreateView inflates the layout, init finds the
 * ListView, and setAdapterToList attaches a DeviceInfoAdapter built from the hosting activity.
 * After that it sets two shared static flags: DataContext.isInApp to true and StartActivity.paused
 * to false.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.adapters.DeviceInfoAdapter;

/**
 * This class is responsible for displaying Settings Device View.
 */
public class SettingsDeviceInfoFragment extends Fragment {

    private ListView deviceInfoList = null;
    private DeviceInfoAdapter deviceInfoAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View deviceInfoFragmentView = inflater.inflate(R.layout.device_info_fragment, container, false);
        init(deviceInfoFragmentView);
        // Both flags are set only after init has attached the adapter.
        DataContext.isInApp = true;
        StartActivity.paused = false;
        return deviceInfoFragmentView;
    }

    /**
     * Initializes View.
     *
     * @param deviceInfoFragmentView
     */
    private void init(View deviceInfoFragmentView) {
        deviceInfoList = (ListView) deviceInfoFragmentView.findViewById(R.id.device_info_list);
        setAdapterToList();
    }

    /**
     * This method sets adapter to the list.
     */
    private void setAdapterToList() {
        // A new adapter is created every time the view is created, replacing the one held from an
        // earlier view.
        deviceInfoAdapter = new DeviceInfoAdapter(getActivity());
        deviceInfoList.setAdapter(deviceInfoAdapter);
    }
}
