/*
 * Shows the favourited items of active users as a single "fav" directory page in a pager, or an
 * empty-state image when there are none. Local broadcasts drive it: the receiver is created and
 * registered in onResume and unregistered in onPause, so broadcasts are handled only while the
 * fragment is resumed. Opening an item loads it from Realm into the shared item field. Folders
 * switch the parent fragment to its sources page, and files go to OpenFile with this fragment as
 * the result listener, whose onError may later remove the same item. Multiselection is kept in
 * Realm as the isSynchronized flag: counting flagged rows drives the selection bar, and
 * disableMultiselectAndRefresh clears every flag.
 */
package com.cyravia.mcm.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.DocumentsAdapter;
import com.cyravia.mcm.adapters.FileViewerAdapter;
import com.cyravia.mcm.controls.MCMViewPager;
import com.cyravia.mcm.controls.ObservableLinkedHashMap;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.presenters.action.ActionInterface;
import com.cyravia.mcm.presenters.action.FavouriteItems;
import com.cyravia.mcm.presenters.action.OpenFile;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

public class FavouritesFragment extends PagerFragment implements ServiceInterface.serviceResultListener {

    /**
     * Empty-state views that getData shows in place of the pager when the favourites query returns
     * no rows.
     */
    private View errorWrapper;
    private ImageView errorImage;
    /**
     * Last item found by an open-detail or open-directory broadcast; openFile, fileNotFoundAlert
     * and its OK button all act on this field, so an error refers to the most recently opened
     * item.
     */
    private Item item;
    private BroadcastReceiver receiver;
    /**
     * Elapsed-realtime of the last accepted favourite click; starting at 0 lets the first click
     * through once the device has been up longer than 650 ms.
     */
    private long mLastClickTime = 0;

    /**
     * Builds a new receiver on each call and registers it for seven actions; each onResume call is
     * matched by the unregister in onPause, so only one receiver is live at a time.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MCM_OPEN_DETAIL");
        filter.addAction("LIST_REFRESH");
        filter.addAction("MCM_REFRESH_REALM_LIST");
        filter.addAction("MCM_OPEN_DIRECTORY");
        filter.addAction("returnToDocuments");
        filter.addAction("MCM_MODIFICATION_MODE_FAV");
        filter.addAction("MCM_DISABLE_MULTISELECT");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("MCM_OPEN_DETAIL".equals(intent.getAction())) {
                    // Detail requests whose FRAMGENT_TYPE extra is not "fav" are ignored by this
                    // fragment.
                    if ("fav".equals(intent.getStringExtra("FRAMGENT_TYPE"))) {

                        String id = intent.getStringExtra("MCM_ITEM_ID_PARAM");
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                        RealmQuery<Item> query = realm.where(Item.class).equalTo("id", id);
                        // An id with no matching row opens nothing.
                        item = query.findFirst();

                        // Folders navigate into the sources page; any other found item is opened
                        // as a file.
                        if (item != null && item.isFolderFlag()) {
                            List<Fragment> fragments = FavouritesFragment.this.getParentFragment().getChildFragmentManager().getFragments();
                            // The static FRAGMENT_ID is set to the folder id before the page
                            // switch below.
                            DocumentsBaseFragment.FRAGMENT_ID = item.getId();

                            // On phones the sources fragment is located among the parent's child
                            // fragments by matching the parent adapter's item at SOURCES_POSITION;
                            // its pages are cleared and scrolled to the end, and the parent pager
                            // moves to it. On tablets the parent swaps in R.id.sources instead.
                            if (!Tools.isTablet(context)) {
                                SourcesFragment sf = (SourcesFragment) fragments.get(fragments.indexOf(((DocumentsBaseFragment) FavouritesFragment.this.getParentFragment()).getAdapter().getItem(DocumentsAdapter.SOURCES_POSITION)));
                                sf.getAdapter().removeAllFragments();
                                sf.scrollPagerToEnd();
                                ((DocumentsBaseFragment) FavouritesFragment.this.getParentFragment()).setCurrentItem(DocumentsBaseFragment.SOURCES_FRAGMENT_POSITION);
                                pager.setPagingEnabled(true);
                            } else {
                                ((DocumentsBaseFragment) FavouritesFragment.this.getParentFragment()).changeFragment(R.id.sources);
                            }
                        } else if (item != null) {
                            openFile();
                        }
                        realm.close();
                    }
                } else if ("MCM_OPEN_DIRECTORY".equals(intent.getAction())) {

                    // Same navigation as the folder branch of MCM_OPEN_DETAIL, but with no "fav"
                    // filter and no folder check.
                    String id = intent.getStringExtra("DIRECTORY_ID_PARAM");
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                    RealmQuery<Item> query = realm.where(Item.class).equalTo("id", id);
                    item = query.findFirst();

                    List<Fragment> fragments = FavouritesFragment.this.getParentFragment().getChildFragmentManager().getFragments();
                    DocumentsBaseFragment.FRAGMENT_ID = item.getId();

                    if (!Tools.isTablet(context)) {
                        SourcesFragment sf = (SourcesFragment) fragments.get(fragments.indexOf(((DocumentsBaseFragment) FavouritesFragment.this.getParentFragment()).getAdapter().getItem(DocumentsAdapter.SOURCES_POSITION)));
                        sf.getAdapter().removeAllFragments();
                        sf.scrollPagerToEnd();
                        ((DocumentsBaseFragment) FavouritesFragment.this.getParentFragment()).setCurrentItem(DocumentsBaseFragment.SOURCES_FRAGMENT_POSITION);
                        pager.setPagingEnabled(true);
                    } else {
                        ((DocumentsBaseFragment) FavouritesFragment.this.getParentFragment()).changeFragment(R.id.sources);
                    }

                    realm.close();
                } else if ("LIST_REFRESH".equals(intent.getAction())) {
                    refreshFavouriteList();
                } else if ("MCM_REFRESH_REALM_LIST".equals(intent.getAction())) {
                    // Re-queries only the first page (index 0) in place, without rebuilding pages
                    // or crumbs.
                    setItemsToAdapter(0);
                } else if ("returnToDocuments".equals(intent.getAction())) {
                    // The position defaults to 3 when the extra is absent and is stored under the
                    // same key in the private "returnToDocuments" preferences.
                    int returnFragmentPosition = intent.getIntExtra("returnFragmentPosition", 3);
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("returnToDocuments", Context.MODE_PRIVATE).edit();
                    editor.putInt("returnFragmentPosition", returnFragmentPosition);
                    editor.apply();
                } else if ("MCM_MODIFICATION_MODE_FAV".equals(intent.getAction())) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    // Items flagged isSynchronized are the current multiselect selection, so this
                    // is the number of selected items.
                    int total_modifications = realm.where(Item.class).equalTo("isSynchronized", true).findAll().size();
                    boolean isModificationMode = intent.getBooleanExtra("MCM_IS_MODIFICATION_MODE", false);
                    // Count 1 in modification mode shows the bar and hides the floating button;
                    // count 0 outside it hides the bar and turns multiselect off on every
                    // DirectoryFragment page. Other combinations, e.g. count 2 in mode, leave
                    // visibility as it is and only update the counter.
                    if (total_modifications == 1 && isModificationMode) {
                        multiselection_view.setVisibility(View.VISIBLE);
                        showFloatingButton(false);
                    } else if (total_modifications == 0 && !isModificationMode) {
                        multiselection_view.setVisibility(View.GONE);
                        showFloatingButton(true);
                        List<Fragment> fragments = getChildFragmentManager().getFragments();
                        for (Fragment f : fragments) {
                            if (f instanceof DirectoryFragment) {
                                ((DirectoryFragment) f).getAdapter().setMultiselectIsActive(false);
                                ((DirectoryFragment) f).redraw();
                            }
                        }
                    }
                    multiselection_counter.setText(context.getString(R.string.items_text) + " " + total_modifications);

                } else if ("MCM_DISABLE_MULTISELECT".equals(intent.getAction())) {
                    int previous = intent.getIntExtra("MCM_PREVIOUS_TAB", -1);
                    // Multiselect is dropped only when the tab being left is the favourites tab.
                    if (previous == DocumentsAdapter.FAVOURITES_POSITION) {
                        disableMultiselectAndRefresh();
                    }
                }
            }

        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * Rebuilds the pager from scratch: drops every page and all crumbs from index 0, adds one
     * "fav" page with a fresh query, then notifies the adapter.
     */
    private void refreshFavouriteList() {
        adapter.removeAllFragments();
        FavouritesFragment.this.removeCrumbs(0);
        adapter.addDirectoryFragment(getData(getActivity()), "fav");
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_favourites, container, false);
        // initControls must run first because setupControls uses pager, back_multiselection and
        // favorite_image.
        initControls(view);
        setupControls();
        return view;
    }

    @Override
    protected void initControls(View view) {
        pager = (MCMViewPager) view.findViewById(R.id.VpFiles);
        errorWrapper = view.findViewById(R.id.error_wrapper);
        errorImage = (ImageView) view.findViewById(R.id.error_image);

        multiselection_view = view.findViewById(R.id.multiselection_view);
        back_multiselection = view.findViewById(R.id.back_multiselection);
        multiselection_counter = (TextView) view.findViewById(R.id.multiselection_counter);
        favorite_image = (ImageView) view.findViewById(R.id.favorite_image);
    }

    @Override
    public void setItemsToAdapter(int pagerIndex) {
        // Does nothing when no page exists at the index; a page that exists is assumed to be a
        // DirectoryFragment.
        if (adapter.getFragment(pagerIndex) != null) {
            ((DirectoryFragment) adapter.getFragment(pagerIndex)).setData(getData(getActivity()));
        }
    }

    @Override
    protected void setupControls() {
        // Crumbs and adapter are recreated with each view, so earlier pages do not carry over into
        // a new view.
        crumbs = new ObservableLinkedHashMap<>();
        adapter = new FileViewerAdapter(getChildFragmentManager(), false, getActivity());
        pager.setAdapter(adapter);

        adapter.removeAllFragments();
        adapter.addDirectoryFragment(getData(getActivity()), "fav");

        back_multiselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns off multiselect on each DirectoryFragment page before clearing the Realm
                // flags and hiding the bar.
                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof DirectoryFragment) {
                        ((DirectoryFragment) f).getAdapter().setMultiselectIsActive(false);
                        ((DirectoryFragment) f).redraw();
                    }
                }
                disableMultiselectAndRefresh();
            }
        });

        favorite_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore clicks that follow the previous one too quickly
                if (SystemClock.elapsedRealtime() - mLastClickTime < 650L) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                Realm realm = Realm.getInstance(RealmConfig.getConfig(getContext()));
                // All flagged items go to FavouriteItems in one call, then the selection is
                // cleared.
                List<Item> selectedFiles = realm.where(Item.class).equalTo("isSynchronized", true).findAll();
                FavouriteItems favouriteItems = new FavouriteItems(getActivity(), getView(), FavouritesFragment.this);
                favouriteItems.doAction(selectedFiles);

                disableMultiselectAndRefresh();
            }
        });

        favorite_image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only shows a hint; returning true consumes the event.
                Toast.makeText(getContext(), getResources().getString(R.string.mcm_remove_from_favourites), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }

    /**
     * Runs the favourites query and, as a side effect, switches between the pager and the empty
     * state; on an empty result the folder_open image is loaded through Glide and the pager's
     * views are removed.
     */
    private RealmResults<Item> getData(Context context) {
        RealmResults<Item> data = getFavouriteFiles(context);
        if (data.size() > 0) {
            errorWrapper.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        } else {
            errorWrapper.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(Integer.valueOf(R.drawable.folder_open)).fitCenter().into(errorImage);
            pager.setVisibility(View.GONE);
            pager.removeAllViews();
        }
        return data;
    }

    /**
     * Matches items with both favourited and user.active true; the Realm instance is not closed
     * here, so the returned live results stay usable.
     */
    public static RealmResults<Item> getFavouriteFiles(Context context) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        return realm.where(Item.class).equalTo("favourited", true).
                equalTo("user.active", true).
                findAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void openFile() {
        // Opens the item held in the item field; this fragment receives the service callbacks.
        ActionInterface action = new OpenFile(getActivity(), this);
        action.doAction(item);
    }

    @Override
    public void onSuccess(String operation) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(String operation, String msg) {
        // Hides the progress dialog before reporting; the context is cast to Activity.
        DocumentProgress.showProgressDialog((Activity) getContext(), false);
        // A download failure whose message contains "404" gets the not-found alert; other errors
        // show a snackbar only while the view exists.
        if (operation.contains("downloadFile") && msg.contains("404")) {
            fileNotFoundAlert();
        } else if (getView() != null) {
            Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel() {
        Log_OC.i("FavouritesFragment", "cancel");
    }

    private void fileNotFoundAlert() {

        // The alert is offered only when the item's file is not downloaded locally.
        if (!item.getFile().isDownloaded()) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle)
                    .setTitle(getResources().getString(R.string.couldnt_download_file))
                    .setIcon(Tools.getAlertIcon(getActivity()));
            dialog.setMessage(getResources().getString(R.string.file_does_not_exists));
            dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK deletes the item from Realm and rebuilds the favourites list.
                    removeItemFromRealm(item.getId());
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Looks the item up again by id in a new Realm instance, deletes it inside a transaction, then
     * rebuilds the pager.
     */
    private void removeItemFromRealm(String id) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        RealmQuery<Item> query = realm.where(Item.class).equalTo("id", id);
        Item item = query.findFirst();

        realm.beginTransaction();
        item.removeFromRealm();
        realm.commitTransaction();

        refreshFavouriteList();
    }

    /**
     * Clears isSynchronized on every flagged item in one transaction, which empties the selection.
     */
    private void setModificationFalse() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        List<Item> list = realm.where(Item.class).equalTo("isSynchronized", true).findAll();
        realm.beginTransaction();
        for (Item i : list)
            i.setIsSynchronized(false);
        realm.commitTransaction();
    }

    /**
     * Hides the bar, clears the flags and notifies the adapter; it does not reset the multiselect
     * state on DirectoryFragment pages, so callers such as the back button do that first.
     */
    protected void disableMultiselectAndRefresh() {
        multiselection_view.setVisibility(View.GONE);
        setModificationFalse();
        adapter.notifyDataSetChanged();
    }
}
