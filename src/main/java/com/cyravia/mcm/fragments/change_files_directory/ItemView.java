/*
 * Shows one directory level of items in a swipe-to-refresh list, with a placeholder image when the
 * adapter reports the list empty. onCreateView finds the views and builds an ItemDirectoryAdapter
 * from parentId and fragmentPosition, then wires up the list and the refresh listener. setData and
 * redraw forward to that adapter once it exists. A pull to refresh does not reload anything here:
 * it sends a local broadcast asking for either a directory or a site's root catalog to be
 * reopened, and setRefreshLayout lets the host drive the spinner. A static field keeps the last
 * instance made by the factories.
 */
package com.cyravia.mcm.fragments.change_files_directory;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.change_files_directory.ItemDirectoryAdapter;
import com.cyravia.mcm.model.Item;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class ItemView extends Fragment {


    private RecyclerView list;
    private ImageView errorImage;
    private View errorWrapper;
    private SwipeRefreshLayout refreshLayout;
    private int fragmentPosition;
    /**
     * Overwritten by each newInstance call, and created empty by getInstance when still null, so
     * it refers to the most recently built instance.
     */
    private static ItemView fragment;
    private ItemDirectoryAdapter adapter;
    /**
     * Extra key set to true on the open-directory broadcast sent from a pull to refresh.
     */
    public final static String DIRECTORY_REFRESH = "DIRECTORY_REFRESH_PARAM";
    private List<Item> data;
    private String parentId;
    private String type;

    public ItemView() {
    }

    public ItemView(String parentId, int fragmentPosition, String type) {
        this.fragmentPosition = fragmentPosition;
        this.parentId = parentId;
        this.type = type;
    }

    /**
     * Copies the live results into an ArrayList at construction; setData, by contrast, stores the
     * RealmResults object itself.
     */
    public ItemView(RealmResults<Item> data, int fragmentPosition, String type) {
        this.fragmentPosition = fragmentPosition;
        this.data = new ArrayList<>();
        this.data.addAll(data);
        this.type = type;

    }

    public static ItemView newInstance(RealmResults<Item> data, int fragmentPosition, String type) {
        fragment = new ItemView(data, fragmentPosition, type);
        return fragment;
    }

    public static ItemView newInstance(String parentId, int fragmentPosition, String type) {
        fragment = new ItemView(parentId, fragmentPosition, type);
        return fragment;
    }

    public static ItemView getInstance() {
        if (fragment == null) {
            fragment = new ItemView();
        }
        return fragment;
    }

    /**
     * Before onCreateView the adapter is still null, so the data is only kept in the field and the
     * adapter does not see it.
     */
    public void setData(RealmResults<Item> data) {
        this.data = data;
        if (adapter != null) {
            adapter.setData(data);
        }
    }

    public void redraw() {
        if (adapter != null) {
            adapter.redraw();
        }
    }

    /**
     * View.post queues the change on the layout's UI-thread message queue, so this may be called
     * from a background thread; nothing happens if the view has not been created yet.
     */
    public void setRefreshLayout(final boolean active) {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(active);
                }
            });
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.document_directory, container, false);
        initControls(viewFragment);
        setupControls();
        return viewFragment;

    }

    /**
     * Relies on initControls having created adapter and found refreshLayout; swapping the two
     * calls in onCreateView would fail with a NullPointerException.
     */
    private void setupControls() {
        String selected = null;
        adapter.setSelected(selected);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        // A non-null type turns pull to refresh off, though the listener below is still attached.
        if (type != null) {
            refreshLayout.setEnabled(false);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Positions above 1 are refreshed by directory id. Positions 0 and 1 refresh the
                // site root, for which parentId must hold a numeric site id: "42" becomes 42,
                // while a non-numeric value makes parseInt throw NumberFormatException.
                if (fragmentPosition > 1) {
                    Intent i = new Intent("changeFilesDirectory-openDirectory");
                    i.putExtra("MCM_FRAGMENT_POSITION", fragmentPosition);
                    i.putExtra("DIRECTORY_ID_PARAM", parentId);
                    i.putExtra(DIRECTORY_REFRESH, true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                } else {
                    Intent i = new Intent("changeFilesDirectory-openRootCatalog");
                    i.putExtra("MCM_SITE_ID", Integer.parseInt(parentId));
                    i.putExtra("MCM_ROOT_REFRESH", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                }
            }
        });
    }

    private void initControls(View viewFragment) {
        refreshLayout = (SwipeRefreshLayout) viewFragment.findViewById(R.id.refresh_wrapper);
        list = (RecyclerView) viewFragment.findViewById(R.id.directory_list);
        errorWrapper = viewFragment.findViewById(R.id.error_wrapper);
        errorImage = (ImageView) viewFragment.findViewById(R.id.error_image);
        adapter = new ItemDirectoryAdapter(getActivity(), parentId, fragmentPosition);
        // The adapter reports emptiness through this callback, which shows or hides the
        // placeholder.
        adapter.setListListener(new ItemDirectoryAdapter.ListListener() {
            @Override
            public void isEmpty(boolean isEmpty) {
                showEmptyFolderInfo(isEmpty);
            }
        });

    }

    private void showEmptyFolderInfo(boolean isEmpty) {
        if (isEmpty) {
            errorWrapper.setVisibility(View.VISIBLE);
            // Glide loads the folder drawable scaled to fit the error image view.
            Glide.with(getActivity()).load(R.drawable.folder_open).fitCenter().into(errorImage);
        } else {
            errorWrapper.setVisibility(View.GONE);
        }
    }

    public ItemDirectoryAdapter getAdapter() {
        return adapter;
    }

    private String getParentPath(String path) {
        int i = path.lastIndexOf("/");
        return path.substring(0, i);
    }

    /**
     * adapter exists here because onCreateView runs before onResume; each resume redraws the list
     * from the adapter's current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.redraw();
    }
}
