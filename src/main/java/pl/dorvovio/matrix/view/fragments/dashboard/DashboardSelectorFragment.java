/*
 * Dialog for choosing the dashboard's widgets, opened with the live widget list and the
 * DashboardFragment to refresh. The constructor clones every widget into a working list that
 * DashboardAdapter edits, so changes stay off the live list until Done, which puts the copy into
 * the service desk or dashboard section, saves that section in the background and repopulates the
 * grid; Cancel only dismisses. setIsServiceDesk must be called before Done is pressed, because it
 * chooses the section.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.DashboardAdapter;

@SuppressLint("ValidFragment")
public class DashboardSelectorFragment extends DialogFragment {
    View fragmentView = null;

    RecyclerView recyclerView;

    private DashboardFragment dashboardFragment;

    /**
     * widgetMap is the list passed in; widgetMapForAdapter holds its clones and is the only list
     * the dialog changes.
     */
    private List<Widget> widgetMap, widgetMapForAdapter;
    private boolean isServiceDesk;

    TextView done;

    View cancel;

    public DashboardSelectorFragment(List map, DashboardFragment fragment) {
        this.widgetMap = map;
        this.dashboardFragment = fragment;

        // If a clone throws, the loop stops and the working list keeps only the widgets cloned so
        // far.
        try {
            widgetMapForAdapter = new ArrayList<>();
            for (Widget widget : widgetMap) {
                Widget tmp = widget.clone();
                widgetMapForAdapter.add(tmp);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);

        // Tablets show it as a floating dialog without a title; phones use the normal style with a
        // no-title-bar theme.
        if (Tools.isTablet(getActivity())) {
            setShowsDialog(true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations
                = R.style.M42_DialogFragment_animation;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.dashboard_option_fragment, container, false);
        recyclerView = (RecyclerView) fragmentView.findViewById(android.R.id.list);
        done = (TextView) fragmentView.findViewById(R.id.done_button);
        cancel = fragmentView.findViewById(R.id.cancel_button);

        done.setTextColor(Tools.getThemeColor(getActivity(), 100));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working copy replaces the section's map before saving, so both the saved
                // data and the redrawn grid see the edits.
                if (isServiceDesk) {
                    DataContext.serviceDesk.setWidgetMap(widgetMapForAdapter);
                } else {
                    DataContext.dashboard.setWidgetMap(widgetMapForAdapter);
                }
                saveFiles();
                // The grid is rebuilt from the in-memory map at once, without waiting for the
                // background save.
                dashboardFragment.populateGrid();
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        recyclerView.setAdapter(new DashboardAdapter(recyclerView, widgetMapForAdapter, getActivity()));


        // Two columns on tablets, one elsewhere.
        int columnsCount = 2;
        if (!Tools.isTablet(getActivity())) {
            columnsCount = 1;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnsCount));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return fragmentView;
    }

    private void saveFiles() {
        // Captured now because the dialog is dismissed right after the save starts, and a detached
        // fragment's getActivity returns null.
        final FragmentActivity activity = getActivity();
        AsyncTask<Void, Void, Void> saver = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The section whose map was replaced is saved.
                if (isServiceDesk) {
                    DataContext.serviceDesk.save(activity);
                } else {
                    DataContext.dashboard.save(activity);
                }
                return null;
            }
        };
        // execute runs the task on AsyncTask's default serial executor, so saves happen one after
        // another.
        saver.execute();
    }

    public void setIsServiceDesk(boolean isServiceDesk) {
        this.isServiceDesk = isServiceDesk;
    }
}
