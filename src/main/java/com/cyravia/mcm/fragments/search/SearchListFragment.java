/*
 * Holds its own copy of the latest results and shows the part of them chosen by the filter code in
 * its arguments. The adapter exists from construction, so setDialog and setItems work before any
 * view is made. onCreateView pushes the stored items into the adapter again whenever the pager
 * rebuilds this page. The adapter reports each new item count back, and that count decides whether
 * the empty text is shown.
 */
package com.cyravia.mcm.fragments.search;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.SearchListAdapter;
import com.cyravia.mcm.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the search results: all of them, only the files or only the folders. A tap on a row
 * closes the search dialog and shows the item's preview sheet.
 */
public class SearchListFragment extends Fragment {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_FILES = 1;
    public static final int FILTER_FOLDERS = 2;

    private static final String PARAM_FILTER = "filter";

    /**
     * One of the three FILTER_ constants, replaced by the value from the arguments in onCreate.
     */
    private int filter = FILTER_ALL;
    private SearchListAdapter adapter = new SearchListAdapter();
    private List<Item> items = new ArrayList<>();
    private TextView emptyText;
    /**
     * Stays false until the first setItems, so a page that has not been searched yet never shows
     * the empty text.
     */
    private boolean searched = false;

    public static SearchListFragment newInstance(int filter) {
        SearchListFragment fragment = new SearchListFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filter = getArguments().getInt(PARAM_FILTER, FILTER_ALL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.search_results_list);
        emptyText = (TextView) view.findViewById(R.id.search_empty_text);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        // Registered after emptyText is found, so every count the adapter reports can update the
        // current text view.
        adapter.setDataChangeListener(new SearchListAdapter.DataChangeListener() {
            @Override
            public void onChange(int count) {
                updateEmptyText(count);
            }
        });
        adapter.setItems(filter(items));
        return view;
    }

    /**
     * The dialog the results are shown in; it closes when a result is chosen.
     */
    public void setDialog(Dialog dialog) {
        adapter.setDialog(dialog);
    }

    /**
     * Shows the results of a search, keeping those this page is for.
     */
    public void setItems(List<Item> results) {
        searched = true;
        // A null list becomes empty; any other list is copied into a new ArrayList before
        // filtering.
        items = results == null ? new ArrayList<Item>() : new ArrayList<>(results);
        adapter.setItems(filter(items));
    }

    private List<Item> filter(List<Item> results) {
        List<Item> filtered = new ArrayList<>();
        for (Item item : results) {
            // Outside FILTER_ALL, the test compares "this is the folders page" with the item's
            // folder flag: on FILTER_FILES, false == isFolderFlag keeps only non-folders; on
            // FILTER_FOLDERS, true == isFolderFlag keeps only folders. Any other code acts like
            // FILTER_FILES.
            if (filter == FILTER_ALL || (filter == FILTER_FOLDERS) == item.isFolderFlag()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    private void updateEmptyText(int count) {
        // Before the view exists there is no text to update.
        if (emptyText != null) {
            emptyText.setVisibility(searched && count == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
