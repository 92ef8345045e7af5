/*
 * Lists the files recently opened by the active user from the local Realm database in a one-page
 * pager, and handles selection, copy, move and delete for them. onCreateView binds the views in
 * initControls, then setupControls builds a single "rec" DirectoryFragment whose data comes from
 * getData. Other screens talk to it through local broadcasts, and the receiver for these exists
 * only between onResume and onPause. The selection is kept in Realm as the items whose
 * isSynchronized flag is true: the counter, the toolbar buttons and the back button all read that
 * flag, and setModificationFalse clears it. Delete results come back through onSuccess and
 * onError, keyed by the operation string.
 */
package com.cyravia.mcm.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.presenters.action.ActionInterface;
import com.cyravia.mcm.presenters.action.OpenFile;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * Pager fragment for the Recents tab. The delete dialog registers it as the service listener, so
 * delete results arrive in onSuccess and onError.
 */
public class RecentFragment extends PagerFragment implements ServiceInterface.serviceResultListener {
    /**
     * Created anew on every onResume, replacing the previous one, and unregistered in onPause.
     */
    private BroadcastReceiver receiver;
    /**
     * Item resolved by the last MCM_OPEN_DETAIL broadcast; openFile and the directory refresh
     * intents read its id and server path.
     */
    private Item item;
    /**
     * Items flagged isSynchronized at the moment copy, move or delete was tapped; the delete
     * dialog reads its first element to choose the site.
     */
    private List<Item> selectedFiles;
    /**
     * Shared by copy, move and delete, so a tap on any of them within 650 ms of the last accepted
     * tap on any of them is ignored. Example: an accepted tap at 1000 ms, then 1500 is ignored
     * (difference 500) and 1700 is accepted (difference 700).
     */
    private long mLastClickTime=0;
    /**
     * Empty-state views, which getData shows or hides opposite to the pager.
     */
    private View errorWrapper;
    private ImageView errorImage;

    /**
     * Subscribes to six actions and dispatches each on its action string. It runs from onResume,
     * so events sent while the fragment is paused are never seen.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MCM_OPEN_DETAIL");
        intentFilter.addAction("MCM_REFRESH_ITEMS");
        intentFilter.addAction("LIST_REFRESH");
        intentFilter.addAction("MCM_REFRESH_REALM_LIST");
        intentFilter.addAction("MCM_MODIFICATION_MODE_REC");
        intentFilter.addAction("MCM_DISABLE_MULTISELECT");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("MCM_OPEN_DETAIL".equals(intent.getAction())) {
                    // Detail requests are handled only when the extra, under its key as spelled
                    // here, is "rec"; requests aimed at other tabs are ignored.
                    if ("rec".equals(intent.getStringExtra("FRAMGENT_TYPE"))) {
                        String id = intent.getStringExtra("MCM_ITEM_ID_PARAM");
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                        RealmQuery<Item> query = realm.where(Item.class).equalTo("id", id);
                        item = query.findFirst();

                        // Folders are not opened from Recents. A missing id leaves item null, and
                        // nothing is opened.
                        if (item != null && !item.isFolderFlag())  {  // just open file
                            openFile();
                        }

                        realm.close();
                    }

                } else if ("MCM_REFRESH_ITEMS".equals(intent.getAction())) {
                    // Rebuilds from scratch: every page is dropped, the crumbs are trimmed from 0,
                    // and one "rec" page is re-added with a fresh query. getData also switches the
                    // empty state. LIST_REFRESH below runs the same steps.
                    adapter.removeAllFragments();
                    int position = 0;

                    removeCrumbs(position);
                    adapter.addDirectoryFragment(getData(getActivity()), "rec");

                    adapter.notifyDataSetChanged();
                }else if ("MCM_REFRESH_REALM_LIST".equals(intent.getAction())) {
                    // Unlike the full rebuild, this keeps the existing page and only swaps its
                    // data.
                    setItemsToAdapter(0);
                } else if("LIST_REFRESH".equals(intent.getAction())) {
                    adapter.removeAllFragments();
                    int position = 0;

                    removeCrumbs(position);
                    adapter.addDirectoryFragment(getData(getActivity()), "rec");

                    adapter.notifyDataSetChanged();
                } else if("MCM_MODIFICATION_MODE_REC".equals(intent.getAction())) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    // Counts the current selection, meaning the items flagged isSynchronized.
                    int totalModifications = realm.where(Item.class).equalTo("isSynchronized", true).findAll().size();
                    boolean isModificationMode = intent.getBooleanExtra("MCM_IS_MODIFICATION_MODE", false);

                    // The bar is shown only when exactly one item is selected in modification
                    // mode, which is the first selection, and hidden only at zero with the mode
                    // off. Other counts leave visibility as it was, while the counter text, for
                    // example "<items_text> 3", is updated in every case.
                    if(totalModifications == 1 && isModificationMode) {
                        multiselection_view.setVisibility(View.VISIBLE);
                        showFloatingButton(false);
                    } else if(totalModifications == 0 && !isModificationMode) {
                        multiselection_view.setVisibility(View.GONE);
                        showFloatingButton(true);
                    }
                    multiselection_counter.setText(context.getString(R.string.items_text) + " " + totalModifications);
                }  else if("MCM_DISABLE_MULTISELECT".equals(intent.getAction())) {
                    int previousTab = intent.getIntExtra("MCM_PREVIOUS_TAB", -1);
                    // Only acts when the tab being left is Recents; a missing extra yields -1.
                    if(previousTab == DocumentsAdapter.RECENTS_POSITION) {
                        disableMultiselectAndRefresh();
                    }
                }
            }
        };

        // Local broadcasts only, so only intents sent through LocalBroadcastManager inside the app
        // arrive here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_recents, container, false);
        // Must run before setupControls, which uses the pager and buttons bound here, and before
        // getData, which touches errorWrapper.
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
        multiselection_counter =(TextView) view.findViewById(R.id.multiselection_counter);
        copy_image = (ImageView) view.findViewById(R.id.copy_image);
        move_image = (ImageView) view.findViewById(R.id.move_image);
        delete_image = (ImageView) view.findViewById(R.id.delete_image);
    }

    @Override
    public void setItemsToAdapter(int position) {
        if(adapter.getFragment(position)!=null) {
            ((DirectoryFragment) adapter.getFragment(position)).setData(getData(getActivity()));
        }
   }

    @Override
    protected void setupControls() {
        // A fresh crumb map with one entry whose key and value are both the localized Recents
        // title.
        crumbs = new ObservableLinkedHashMap<>();

        crumbs.put(getActivity().getResources().getString(R.string.recents), getActivity().getResources().getString(R.string.recents));
        adapter = new FileViewerAdapter(getChildFragmentManager(), false, getActivity());
        // The pager starts with exactly one page, built from the current recent-files query.
        adapter.addDirectoryFragment(getData(getActivity()), "rec");
        pager.setAdapter(adapter);

        // Leaves multi-select: it clears every selection flag, turns multi-select off in each
        // child DirectoryFragment and redraws it, then decides which other screen to refresh from
        // what was selected.
        back_multiselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                boolean simpleFragmentOnScreen = false;
                boolean observeFile = false;

                // Captures the selected items so the loop below can inspect them.
                RealmResults<Item> modifiedList = realm.where(Item.class).equalTo("isSynchronized", true).findAll();

                multiselection_view.setVisibility(View.GONE);
                setModificationFalse();

                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                for(Fragment fragment : fragmentList)  {
                    if(fragment instanceof DirectoryFragment) {
                        ((DirectoryFragment) fragment).getAdapter().setMultiselectIsActive(false);
                        ((DirectoryFragment) fragment).redraw();
                    }
                }

                for(Item modifyFile : modifiedList) {
                    // With more than two crumbs, the refresh is needed only if a selected file
                    // shares the server path of item.
                    if(crumbs.size() > 2){ // Directory fragment is opened
                        if(modifyFile.getServerPath().equals(item.getServerPath())) {
                            simpleFragmentOnScreen = true;
                        }
                    } else {  // Catalogs only
                        // The id is split on "/". The second part is parsed as the site id, and
                        // exactly three parts mark a root entry; for example, parts [a, 5, b] for
                        // site 5 set observeFile. An id without "/" or with a non-numeric second
                        // part throws here.
                        String [] str = modifyFile.getId().split("/");
                        if(Integer.valueOf(str[1])==site.getId()) {
                            if(str.length==3) { // this is root directory
                                observeFile = true;
                            }
                        }
                    }
                }

                // At least three pages plus a match refreshes the last page's directory; otherwise
                // a root match asks for the site's root catalogs to reload. If neither holds,
                // nothing is sent.
                if((adapter.getCount()-1>1) && simpleFragmentOnScreen) {
                    Intent intent = new Intent("MCM_OPEN_DIRECTORY");
                    int folderPosition = adapter.getCount()-1;
                    intent.putExtra("MCM_FRAGMENT_POSITION", folderPosition); // send last fragment
                    intent.putExtra("DIRECTORY_ID_PARAM", item.getId());
                    intent.putExtra("DIRECTORY_REFRESH_PARAM" ,true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
                else if(observeFile) {
                    Intent intent = new Intent("MCM_OpenRootCatalogs");
                    intent.putExtra("MCM_SITE_ID", site.getId());
                    intent.putExtra("MCM_ROOT_REFRESH", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

            copy_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce against the shared last-click time.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 650){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                selectedFiles = realm.where(Item.class).equalTo("isSynchronized", true).findAll();

                // Snackbar.make needs a view, so a detached fragment returns before it.
                if(getView()==null)
                    return;

                    Snackbar.make(getView(), "TO DO: copy all selected files", Snackbar.LENGTH_SHORT).show();
                }
        });

        move_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 650){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                selectedFiles = realm.where(Item.class).equalTo("isSynchronized", true).findAll();

                if(getView()==null)
                    return;

                Snackbar.make(getView(), "TO DO: move all selected files", Snackbar.LENGTH_SHORT).show();
            }
        });

        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 650){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                // The selection is read when the button is tapped, not when OK is pressed.
                selectedFiles = realm.where(Item.class).equalTo("isSynchronized", true).findAll();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MCMDialogStyle);

                builder.setMessage("Do you want delete all selected from server?").setTitle(R.string.mcm_delete_file);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DocumentProgress.showProgressDialog(getContext().getResources().getString(R.string.FileDeleting));
                        // The site comes from the first selected item only, so every selected item
                        // is sent to that one site's service. An empty selection cannot get past
                        // get(0).
                        Site site = Utils.getSiteFromItem(getContext(), selectedFiles.get(0).getId());
                        ServiceInterface service = SiteServiceFactory.getService(site);
                        service.setContext(getContext());
                        // Results of the delete come back to this fragment's onSuccess and
                        // onError.
                        service.setListener(RecentFragment.this);
                        service.deleteItemsFromServer(selectedFiles);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // One long-click handler for all three buttons shows the action name as a toast. Returning
        // true consumes the event, so the normal click does not also fire.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
            String title = "";

            if(v.getId()==R.id.copy_image) {
                title = RecentFragment.this.getResources().getString(R.string.mcm_copy);
            } else if(v.getId()==R.id.move_image) {
                title = RecentFragment.this.getResources().getString(R.string.mcm_move);
            } else if(v.getId()==R.id.delete_image) {
                title = RecentFragment.this.getResources().getString(R.string.mcm_delete_file);
            }
            // Any other view id leaves title empty and shows nothing.
            if(!title.isEmpty()) {
                Toast toast = Toast.makeText(getContext(), title, Toast.LENGTH_SHORT);
                toast.show();
            }

            return true;
            }
        };

        copy_image.setOnLongClickListener(longClickListener);
        move_image.setOnLongClickListener(longClickListener);
        delete_image.setOnLongClickListener(longClickListener);
    }

    /**
     * Runs the recent-files query and switches between the pager and the empty state; it returns
     * the results even when they are empty.
     */
    private RealmResults<Item> getData(Context context) {
        RealmResults<Item> data = getRecentFiles(context);

        if(data.size() > 0) {
            errorWrapper.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }else {
            errorWrapper.setVisibility(View.VISIBLE);
            // The empty state loads the folder_open drawable into errorImage and clears the
            // pager's child views.
            Glide.with(getActivity()).load(R.drawable.folder_open).fitCenter().into(errorImage);
            pager.setVisibility(View.GONE);
            pager.removeAllViews();
        }

        return data;
    }

    /**
     * Static, so other code can run the same query. It keeps items with lastOpenedDate above 0
     * that belong to the active user, oldest opened first. The Realm is left open because closing
     * it would invalidate the returned results.
     */
    public static RealmResults<Item> getRecentFiles(Context context) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));

        return realm.where(Item.class).greaterThan("lastOpenedDate", 0).equalTo("user.active", true).findAllSorted("lastOpenedDate", Sort.ASCENDING);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so at most one receiver from this fragment is
        // live at a time.
        this.registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.receiver);
    }

    /**
     * Hands the current item to the OpenFile action. It is reached from the detail broadcast and
     * after a successful download-for-open.
     */
    private void openFile() {
        ActionInterface action = new OpenFile(getActivity(), this);
        action.doAction(item);
    }

    @Override
    public void onSuccess(String operationType) {
        DocumentProgress.showProgressDialog(getActivity(), false);
        if("copy".equals(operationType)) {
            // Same branching as the back button, without the path check: three or more pages
            // refresh the last page's directory for item, fewer reload the site's root catalogs.
            if ((adapter.getCount() - 1) > 1) {
                Intent refreshIntent = new Intent("MCM_OPEN_DIRECTORY");
                int folderPosition = adapter.getCount() - 1;
                refreshIntent.putExtra("MCM_FRAGMENT_POSITION", folderPosition); // send last fragment
                refreshIntent.putExtra("DIRECTORY_ID_PARAM", item.getId());
                refreshIntent.putExtra("DIRECTORY_REFRESH_PARAM", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
            } else {
                Intent refreshIntent = new Intent("MCM_OpenRootCatalogs");
                refreshIntent.putExtra("MCM_SITE_ID", site.getId());
                refreshIntent.putExtra("MCM_ROOT_REFRESH", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
            }

            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            final List<Item> selectedItems = realm.where(Item.class).equalTo("isSynchronized", true).findAll();
            // Clears the selection flags in one transaction once the copy has succeeded.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(Item item : selectedItems) {
                        item.setIsSynchronized(false);
                    }
                }
            });

            hideDirectoryProgress();
            if (isAdded() && getView() != null) {
                Snackbar.make(getView(), getResources().getString(R.string.item_copied), Snackbar.LENGTH_LONG).show();
            }
        } else  if("move".equals(operationType)) {
            // Move repeats the copy steps, but also hides the progress dialog and shows the moved
            // message.
            DocumentProgress.hideProgressDialog();
            if ((adapter.getCount() - 1) > 1) {
                Intent refreshIntent = new Intent("MCM_OPEN_DIRECTORY");
                int folderPosition = adapter.getCount() - 1;
                refreshIntent.putExtra("MCM_FRAGMENT_POSITION", folderPosition); // send last fragment
                refreshIntent.putExtra("DIRECTORY_ID_PARAM", item.getId());
                refreshIntent.putExtra("DIRECTORY_REFRESH_PARAM", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
            } else {
                Intent refreshIntent = new Intent("MCM_OpenRootCatalogs");
                refreshIntent.putExtra("MCM_SITE_ID", site.getId());
                refreshIntent.putExtra("MCM_ROOT_REFRESH", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshIntent);
            }

            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            final List<Item> selectedItems = realm.where(Item.class).equalTo("isSynchronized", true).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for(Item item : selectedItems) {
                        item.setIsSynchronized(false);
                    }
                }
            });

            hideDirectoryProgress();
            if (isAdded() && getView() != null) {
                Snackbar.make(getView(), getResources().getString(R.string.item_moved), Snackbar.LENGTH_LONG).show();
            }
        } else if(operationType.contains("downloadFile") && operationType.contains(ItemAction.OPEN.getValue())) {
            DocumentProgress.showProgressDialog(getActivity(), false);
            openFile();
        } else if(operationType.contains("deleteRemoteFile")) {
            clearMultiselectAndRefresh();
            // Shown on the activity's content view, which relies on getContext() being an
            // Activity.
            Snackbar.make(((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content), "All selected items was deleted", Snackbar.LENGTH_LONG).show();
        } else if(operationType.contains("deleteItemFromRealm")){
            // Strips the prefix to get the Realm id; for example "deleteItemFromRealm-abc" gives
            // "abc". A mapped copy of that item is passed to removeRealmItem.
            String realmItemId = operationType.replace("deleteItemFromRealm-", "");
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            Item realmResult = realm.where(Item.class).equalTo("id", realmItemId).findFirst();
            Item deleteItem = Mapper.mapItem(realmResult);
            removeRealmItem(deleteItem);
        }
        else {
            // Any other operation only stops the refresh indicator on the last page.
            hideDirectoryProgress();
        }
   }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onError(String methodName, String message) {
        if(methodName.contains("deleteRemoteFile")) {
            DocumentProgress.showProgressDialog(getActivity(), false);
            if(message.contains("409")) {
                // The id follows the "deleteRemoteFile-OPERATION_FAILED-" prefix in the method
                // name.
                String realmItemId = methodName.replace("deleteRemoteFile-OPERATION_FAILED-", "");
                Realm realm = Realm.getInstance(RealmConfig.getConfig(getContext()));
                Item realmResult = realm.where(Item.class).equalTo("id", realmItemId).findFirst();

                if(realmResult != null) {
                    Item deleteItem = realmResult;
                    removeRealmItem(deleteItem);
                }

                Intent broadcastIntent = new Intent("LIST_REFRESH");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
            }
            clearMultiselectAndRefresh();
        } else {
            // Any other failure shows the generic server error and stops the last page's refresh
            // indicator.
            if (isAdded() && getView() != null) {
                Snackbar.make(getView(), getResources().getString(R.string.unexprected_server_error), Snackbar.LENGTH_SHORT).show();
            }
            hideDirectoryProgress();
        }
    }

    @Override
    public void onCancel() {
        // Cancellation only logs.
        Log_OC.i("RecentFragment", "cancel");
    }

    /**
     * Empties the selection by clearing isSynchronized on every flagged item inside one
     * transaction. The counter, the toolbar buttons and the back button all read this flag.
     */
    private void setModificationFalse() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        List<Item> list = realm.where(Item.class).equalTo("isSynchronized", true).findAll();

        realm.beginTransaction();
        for(Item item : list) {
            item.setIsSynchronized(false);
        }

        realm.commitTransaction();
    }

    /**
     * Runs when another tab is chosen while Recents is in multi-select. It hides the bar, clears
     * the flags and notifies the adapter, but leaves multi-select set in the child adapters.
     */
    protected void disableMultiselectAndRefresh() {
        multiselection_view.setVisibility(View.GONE);
        setModificationFalse();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the last page is touched, and only if it is a DirectoryFragment; its pull-to-refresh
     * indicator is stopped.
     */
    private void hideDirectoryProgress() {
        if(adapter.getFragment(adapter.getCount() - 1) != null
                && adapter.getFragment(adapter.getCount() - 1) instanceof DirectoryFragment) {
            ((DirectoryFragment) adapter.getFragment(adapter.getCount() - 1)).setRefreshLayout(false);
        }
    }

    /**
     * Run after delete results: it hides the bar, clears the flags, turns multi-select off in each
     * child DirectoryFragment and redraws it.
     */
    private void clearMultiselectAndRefresh() {
        DocumentProgress.showProgressDialog(getActivity(), false);
        multiselection_view.setVisibility(View.GONE);
        setModificationFalse();

        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for(Fragment fragment : fragmentList)  {
            if(fragment instanceof DirectoryFragment) {
                ((DirectoryFragment) fragment).getAdapter().setMultiselectIsActive(false);
                ((DirectoryFragment) fragment).redraw();
            }
        }
    }
}
