/*
 * Shows an incident's secondary sections as ViewPager pages under a SlidingTabLayout strip, for
 * the incident held by the host activity. onCreateView builds tab titles by device type: four on
 * tablets, and on phones the same four after a leading overview title. inflate then hands the
 * object id and titles to the pager adapter and links the pager to the tab strip. The int
 * constants number five positions in the phone order.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.adapters.SupportIncidentManagementOverviewDetailOtherAdapter;
import pl.dorvovio.matrix.view.controls.SlidingTabLayout;

@SuppressLint("ValidFragment")
public class OverviewOtherDetailsFragment extends Fragment {
    public final static int OVERVIEW = 0;
    public final static int DESCRIPTION = 1;
    public final static int JOURNAL_ACTIVITIES = 2;
    public final static int SOLUTION = 3;
    public final static int TIME_TRACKING = 4;
    private Incident model = null;
    private ViewPager viewPager = null;
    private SlidingTabLayout slidingTabLayout = null;
    private String[] tabTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment asks to take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.service_desk_inc_mgmt_details_other_fragment,
                container, false);

        // The same host-activity cast as in the incident fragment, so another host throws
        // ClassCastException.
        model = ((IncidentManagementOverviewDetailsActivity) getActivity())
                .getModel();

        if (Tools.isTablet(getActivity())) {
            tabTitles = new String[]{
                    getActivity().getResources().getString(R.string.details_tab),
                    getActivity().getResources().getString(R.string.journal_activities),
                    getActivity().getResources().getString(R.string.solution),
                    getActivity().getResources().getString(R.string.time_tracking)};
        } else {
            // The phone array puts the overview title at index 0, so phone positions match the
            // constants. Tablet positions sit one lower.
            tabTitles = new String[]{
                    getActivity().getResources().getString(R.string.overview_title),
                    getActivity().getResources().getString(R.string.details_tab),
                    getActivity().getResources().getString(R.string.journal_activities),
                    getActivity().getResources().getString(R.string.solution),
                    getActivity().getResources().getString(R.string.time_tracking)};
        }
        inflate(view);

        return view;
    }

    private void inflate(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeping two pages on each side alive means that at position 2 all five phone pages stay
        // in memory.
        viewPager.setOffscreenPageLimit(2);
        viewPager
                .setAdapter(new SupportIncidentManagementOverviewDetailOtherAdapter(
                        getFragmentManager(), getActivity(), model.getObjectId(), tabTitles));

        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);

        if (Tools.isTablet(getActivity()))
            slidingTabLayout.setTabSelectedTextColor(Tools.getThemeColor(getActivity(), 100));
        else {
            // On phones the strip gets a fixed dark background, and the shadow moves from the
            // activity's toolbar to below the tabs. The activity layout must contain
            // incident_details_toolbar_shadow or this throws NullPointerException.
            slidingTabLayout.setBackgroundColor(Color.parseColor("#333333"));

            getActivity().findViewById(R.id.incident_details_toolbar_shadow).setVisibility(View.GONE);
            view.findViewById(R.id.shadow_below_sliding_tabs).setVisibility(View.VISIBLE);
        }

        // The indicator uses the same theme colour for every tab position.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Tools.getThemeColor(getActivity(), 100);
            }
        });

        // The pager is linked last, after its adapter and the strip's styling are set.
        slidingTabLayout.setViewPager(viewPager);
    }
}
