/*
 * Builds two vertical RecyclerViews, a tab list and a service desk list, each with its own
 * adapter. It gives each one a fixed pixel height that fits all of its rows, and turns off their
 * scrollbars. The heights are computed from dp sizes times the screen density. For example, at
 * density 2 with 4 tab items, the tab list gets 45·2 + 4·60·2 = 570 px.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.view.adapters.UserInterfaceTabulatorAdapter;
import pl.dorvovio.matrix.view.adapters.UserInterfaceTabulatorServiceDeskAdapter;

public class SettingsUserInterfaceFragment extends Fragment {

    RecyclerView view;


    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        // The app is marked as in use as soon as this view is created.
        DataContext.isInApp = true;
        View userInterfaceFragment = inflater.inflate (R.layout.settings_user_inteface_fragment, container, false);
        RecyclerView userInterfaceList = (RecyclerView) userInterfaceFragment.findViewById (R.id.user_interface_list);
        userInterfaceList.setVerticalScrollBarEnabled (false);
        RecyclerView userInterfaceServiceDeskList = (RecyclerView) userInterfaceFragment.findViewById (R.id.user_interface_service_desk_list);
        userInterfaceServiceDeskList.setLayoutManager (new LinearLayoutManager (getActivity ()));
        UserInterfaceTabulatorServiceDeskAdapter uiServiceDeskAdapter = new UserInterfaceTabulatorServiceDeskAdapter (getActivity ());

        userInterfaceServiceDeskList.setAdapter (uiServiceDeskAdapter);
        userInterfaceServiceDeskList.setItemAnimator (new DefaultItemAnimator ());
        userInterfaceServiceDeskList.setVerticalScrollBarEnabled (false);

        userInterfaceList.setLayoutManager (new LinearLayoutManager (getActivity ()));
        UserInterfaceTabulatorAdapter uiAdapter = new UserInterfaceTabulatorAdapter (getActivity ());

        userInterfaceList.setAdapter (uiAdapter);
        int dpItemheight = 60;
        int dpheader = 45;
        int dpmargin = 16;
        // The density converts the dp constants to pixels, so the layout keeps the same physical
        // size across screens.
        float scale = getContext ().getResources ().getDisplayMetrics ().density;
        float header = dpheader * scale;
        float margin = dpmargin * scale;
        float itemheight = dpItemheight * scale;
        // The height is one header plus one fixed height per item, so every row fits and the list
        // itself never needs to scroll.
        float newHeight = header + (uiAdapter.getNoOfItems () * itemheight);
        ViewGroup.LayoutParams layoutParams = userInterfaceList.getLayoutParams ();
        layoutParams.height = Math.round (newHeight);
        userInterfaceList.setLayoutParams (layoutParams);
        ViewGroup.LayoutParams serviceDesklayoutParams = userInterfaceServiceDeskList.getLayoutParams ();
        // The service desk list also adds a 16 dp margin. At density 2 with 3 tabs that gives 90 +
        // 360 + 32 = 482 px.
        serviceDesklayoutParams.height = Math.round (header + (uiServiceDeskAdapter.getNoOfTabs () * itemheight) + margin);
        userInterfaceServiceDeskList.setLayoutParams (serviceDesklayoutParams);
        userInterfaceList.setItemAnimator (new DefaultItemAnimator ());
        return userInterfaceFragment;
    }
}
