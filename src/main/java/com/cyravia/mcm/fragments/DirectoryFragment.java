/*
 * Shows one page of a paged folder browser: either the items under one folder id, or a special
 * list chosen by type (fav, loc or rec), in a RecyclerView backed by DirectoryAdapter. The parent
 * fragment must be a PagerFragment. Its crumbs pick the highlighted row, and its floating button
 * is shown or hidden as the list scrolls. Folder id, page position and type are written into the
 * arguments and read back in onCreate, before onCreateView builds the adapter from them. A swipe
 * refresh sends a local broadcast to reload the folder or the site root. A LIST_REFRESH broadcast
 * redraws the page. The receiver lives from view creation until onDestroyView.
 */
package com.cyravia.mcm.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.DirectoryAdapter;
import com.cyravia.mcm.controls.floatingactionbutton.FloatingActionButton;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirectoryFragment extends Fragment {
    /**
     * Holds the same string that the swipe refresh puts in as its extra key.
     */
    public static final String DIRECTORY_REFRESH = "DIRECTORY_REFRESH_PARAM";
    private RecyclerView list;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the dx of the previous onScrolled call; the next call compares it with its dy.
     */
    private int oldScrollY;

    private List<Item> data;

    private DirectoryAdapter adapter;

    /**
     * Page index in the pager. Positions above 1 are folders; otherwise parentId is read as a
     * numeric site id.
     */
    private int fragmentPosition;
    private String parentId;

    /**
     * The instance most recently made by newInstance or getInstance.
     */
    private static DirectoryFragment fragment;

    private View errorWrapper;
    private ImageView errorImage;

    private String type;

    private BroadcastReceiver receiver;

    private static final String ARG_PARENT_ID = "parentId";
    private static final String ARG_POSITION = "fragmentPosition";
    private static final String ARG_TYPE = "type";

    /**
     * Used when the system recreates the fragment; its state then comes only from the arguments.
     */
    public DirectoryFragment() {
        this.oldScrollY = 0;
    }

    /**
     * Copies the results into an ArrayList. parentId stays null here, so null is what gets stored
     * in the arguments.
     */
    public DirectoryFragment(RealmResults<Item> data, int fragmentPosition, String type) {
        this.oldScrollY = 0;
        this.fragmentPosition = fragmentPosition;
        this.data = new ArrayList<>();
        this.data.addAll(data);
        this.type = type;
        keepInArguments();
    }

    public DirectoryFragment(String parentId, int fragmentPosition, String type) {
        this.oldScrollY = 0;
        this.fragmentPosition = fragmentPosition;
        this.parentId = parentId;
        this.type = type;
        keepInArguments();
    }

    /**
     * The folder, position and type are kept in the arguments too, so the fragment that the system
     * recreates (rotation, process restore) through the empty constructor lists the same folder.
     */
    private void keepInArguments() {
        Bundle args = new Bundle();
        args.putString(ARG_PARENT_ID, parentId);
        args.putInt(ARG_POSITION, fragmentPosition);
        args.putString(ARG_TYPE, type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentId = getArguments().getString(ARG_PARENT_ID);
            fragmentPosition = getArguments().getInt(ARG_POSITION);
            type = getArguments().getString(ARG_TYPE);
        }
    }

    /**
     * Each call replaces the static instance that getInstance returns.
     */
    public static DirectoryFragment newInstance(RealmResults<Item> data, int fragmentPosition, String type) {
        fragment = new DirectoryFragment(data, fragmentPosition, type);
        return fragment;
    }

    public static DirectoryFragment newInstance(String parentId, int fragmentPosition, String type) {
        fragment = new DirectoryFragment(parentId, fragmentPosition, type);
        return fragment;
    }

    /**
     * Creates an empty fragment when none exists yet. It has no arguments, so parentId and type
     * stay null.
     */
    public static DirectoryFragment getInstance() {
        if (fragment == null) {
            fragment = new DirectoryFragment();
        }

        return fragment;
    }

    /**
     * Before onCreateView has built the adapter, only the field is updated.
     */
    public void setData(RealmResults<Item> data) {
        this.data = data;
        if (adapter != null) {
            this.adapter.setData(data);
        }
    }

    public void redraw() {
        if (adapter != null) {
            adapter.redraw();
        }
    }

    /**
     * Posted so the change runs on the view's thread after pending layout. It does nothing before
     * the view exists.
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
        View view = inflater.inflate(R.layout.document_directory, container, false);

        // Must run before setupControls, which uses the adapter and list created here.
        initControls(view);
        setupControls();

        return view;
    }

    private void setupControls() {
        String id = null;

        // Throws if the parent fragment is not a PagerFragment.
        HashMap<String, String> crumbs = ((PagerFragment) getParentFragment()).getCrumbs();

        // The crumb following this fragment's position is the selected entry
        if (crumbs.size() > fragmentPosition + 1) {
            // Keys are taken in the order the map's key set returns them. For example, at position
            // 1 with three crumbs, the key at index 2 is selected. With two or fewer crumbs, id
            // stays null and no row is selected.
            ArrayList<String> keys = new ArrayList<>(crumbs.keySet());
            id = keys.get(fragmentPosition + 1);
        }

        adapter.setSelected(id);

        final Animation hide = AnimationUtils.loadAnimation(getActivity(), R.anim.top_to_down_out);
        final Animation show = AnimationUtils.loadAnimation(getActivity(), R.anim.down_to_top_in);

        // The flag is set true when the hide animation starts and false when it ends, so the
        // button stays visible while it slides out.
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((PagerFragment) getParentFragment()).showFloatingButton(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((PagerFragment) getParentFragment()).showFloatingButton(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((PagerFragment) getParentFragment()).showFloatingButton(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final FloatingActionButton floatingActionButton = ((PagerFragment) getParentFragment()).floatingActionButton;

                if (floatingActionButton != null) {
                    int totalDirectoryItemCount = recyclerView.getAdapter().getItemCount();
                    // The +1 turns an index into a count. With 10 items and index 9 as the last
                    // fully visible row, the result is 10, which equals the total, so the end is
                    // reached. With no fully visible row, the result is 0.
                    int latestVisibleItemPosition =
                            ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() + 1;

                    // A Realm is opened and closed on every scroll event to count items whose
                    // isSynchronized is true.
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(getContext()));
                    int modifications = realm.where(Item.class)
                            .equalTo("isSynchronized", true).findAll().size();
                    realm.close();

                    // While the parent shows details, the button is simply gone.
                    if (!((PagerFragment) getParentFragment()).isInDetails()) {
                        if (recyclerView.getChildAt(0) != null) {
                            // Scrollability is estimated from the first child's height times the
                            // item count. For example, 80 px × 12 = 960 is more than a height of
                            // 800, so the list counts as scrollable.
                            boolean showingMoreItemsThanHeightOfView =
                                    recyclerView.getChildAt(0).getMeasuredHeight() * totalDirectoryItemCount >
                                            recyclerView.getLayoutManager().getHeight();

                            // Hide the button once the end of a scrollable list is reached
                            if (dy != oldScrollY) {
                                if (showingMoreItemsThanHeightOfView && latestVisibleItemPosition == totalDirectoryItemCount) {
                                    if (floatingActionButton.isShown()) {
                                        floatingActionButton.startAnimation(hide);
                                    }
                                } else {
                                    // The button reappears with animation only when no item has
                                    // isSynchronized set.
                                    if (modifications == 0 && !floatingActionButton.isShown()) {
                                        floatingActionButton.startAnimation(show);
                                    }
                                }
                            } else {
                                // When the delta matches the stored one, visibility is set
                                // directly, with no animation, unless a scrollable list sits at
                                // its end.
                                if (!showingMoreItemsThanHeightOfView || latestVisibleItemPosition != totalDirectoryItemCount) {
                                    floatingActionButton.setVisibility(View.VISIBLE);
                                }
                            }

                            oldScrollY = dx;
                        } else {
                            // An empty list gives nothing to measure, so the button is shown.
                            floatingActionButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        floatingActionButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Special lists cannot be refreshed by swiping.
        if (type != null) {
            refreshLayout.setEnabled(false);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pages beyond position 1 reload their folder. Otherwise parentId must parse as an
                // integer site id, or parseInt throws.
                if (fragmentPosition > 1) {
                    Intent i = new Intent("MCM_OPEN_DIRECTORY");
                    i.putExtra("MCM_FRAGMENT_POSITION", fragmentPosition);
                    i.putExtra("DIRECTORY_ID_PARAM", parentId);
                    i.putExtra("DIRECTORY_REFRESH_PARAM", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                } else {
                    Intent i = new Intent("MCM_OpenRootCatalogs");
                    i.putExtra("MCM_SITE_ID", Integer.parseInt(parentId));
                    i.putExtra("MCM_ROOT_REFRESH", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                }
            }
        });
    }

    private void initControls(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_wrapper);
        list = (RecyclerView) view.findViewById(R.id.directory_list);

        errorWrapper = view.findViewById(R.id.error_wrapper);
        errorImage = (ImageView) view.findViewById(R.id.error_image);

        // type must be null, fav, loc or rec; any other value leaves adapter null for the calls
        // below. Only the folder adapter reports empty state.
        if (type == null) {
            adapter = new DirectoryAdapter(getActivity(), parentId, fragmentPosition);
            adapter.setListListener(new DirectoryAdapter.ListListener() {
                @Override
                public void isEmpty(boolean isEmpty) {
                    showEmptyFolderInfo(isEmpty);
                }
            });
        } else if (type.equals("fav")) {
            adapter = new DirectoryAdapter(getActivity(), FavouritesFragment.getFavouriteFiles(getActivity()), fragmentPosition);
        } else if (type.equals("loc")) {
            adapter = new DirectoryAdapter(getActivity(), LocalFilesFragment.getLocalFiles(getActivity()), fragmentPosition);
        } else if (type.equals("rec")) {
            adapter = new DirectoryAdapter(getActivity(), RecentFragment.getRecentFiles(getActivity()), fragmentPosition);
        }

        adapter.setParentFragment(this);
        // A null type is passed to the adapter as "sou".
        adapter.setType(type == null ? "sou" : type);

        IntentFilter filter = new IntentFilter("LIST_REFRESH");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("LIST_REFRESH".equals(intent.getAction())) {
                    // The broadcast carries the next page's position, so an extra of 3 redraws the
                    // fragment at position 2. A missing extra defaults to 0 and matches position
                    // -1.
                    if (fragmentPosition == intent.getIntExtra("fragmentPosition", 0) - 1) {
                        adapter.redraw();
                    }
                }
            }
        };

        // Registered per view creation and unregistered in onDestroyView, so a recreated view
        // registers its own receiver again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    private void showEmptyFolderInfo(boolean show) {
        if (show) {
            errorWrapper.setVisibility(View.VISIBLE);
            // Glide loads the open-folder image scaled to fit into errorImage.
            Glide.with(getActivity()).load(R.drawable.folder_open).fitCenter().into(errorImage);
        } else {
            errorWrapper.setVisibility(View.GONE);
        }
    }

    public DirectoryAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initControls, which runs on every view creation.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter already exists here because onCreateView runs before onResume.
        adapter.redraw();
    }

    /**
     * Both branches post the change, so it applies after pending layout, in the same way as
     * setRefreshLayout.
     */
    public void setProgressVisibility(boolean visibility) {
        if (refreshLayout != null) {
            if (visibility) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            } else {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }
    }

}
