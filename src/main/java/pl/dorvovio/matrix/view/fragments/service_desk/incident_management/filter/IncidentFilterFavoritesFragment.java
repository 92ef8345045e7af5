/*
 * Child page of a filter screen that lists saved favourite filters in a swipeable
 * SuperRecyclerView. When its view is created, it takes over the parent fragment's header: the
 * back control pops the parent's child back stack, and the save, show-all and search controls are
 * hidden. The adapter receives this fragment and works in single-swipe mode.
 * showEmptyFavouritesMessage reveals the empty-list text in this page's own layout.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.ServiceDeskIncidentMgmtFilterFavoritesAdapter;

public class IncidentFilterFavoritesFragment extends Fragment {

    private View view;

    private LinearLayout back = null;
    private TextView showAll = null;
    private ImageView searchToggle = null;

    private SuperRecyclerView favoritesList;
    private LinearLayoutManager lm;

    private ServiceDeskIncidentMgmtFilterFavoritesAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.service_desk_inc_mgmt_list_swiped, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header controls live in the parent fragment's view, so the parent must be laid out
        // with these ids. The listener set here replaces any the parent had set on back.
        View parent = getParentFragment().getView();

        // Back button
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAction();
            }
        });

        // Skrýt tlačítko Uložit v header
        TextView save = (TextView) parent.findViewById(R.id.save_button);
        save.setVisibility(View.GONE);

        // Skrýt tlačítko Zobrazit Vše v header
        showAll = (TextView) parent.findViewById(R.id.done_button);
        showAll.setVisibility(View.GONE);

        // Skrýt tlačítko fulltextního vyhledávání
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.GONE);

        // Define list
        lm = new LinearLayoutManager(getActivity());
        favoritesList = (SuperRecyclerView) view.findViewById(R.id.list);

        favoritesList.setLayoutManager(lm);
        favoritesList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkFirstItemVisible();
            }
        });

        // Fill list
        adapter = new ServiceDeskIncidentMgmtFilterFavoritesAdapter(this);

        // Single mode lets only one list row be swiped open at a time.
        adapter.setMode(SwipeItemManagerInterface.Mode.Single);

        favoritesList.setAdapter(adapter);



    }

    /**
     * Pops only when the parent's child back stack has entries. With none, only the keyboard is
     * hidden.
     */
    public void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }

        Tools.hideKeyboard(getView());
    }


    /**
     * True only when position 1, the second item, is the first completely visible one. Position 0
     * gives false, and so does RecyclerView.NO_POSITION (-1) when no item is fully visible.
     */
    public boolean checkFirstItemVisible() {
        int position = lm.findFirstCompletelyVisibleItemPosition();

        if(position == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void showEmptyFavouritesMessage() {
        // Uses the `view` field set in onCreateView, so this must not be called before the view
        // exists.
        TextView favouritesEmptyText = (TextView) view.findViewById(R.id.tv_empty_list_message);

        favouritesEmptyText.setVisibility(View.VISIBLE);
    }

}
