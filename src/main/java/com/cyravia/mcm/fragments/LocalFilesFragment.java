/*
 * Shows the files marked as downloaded for the active user, read from Realm, in a view pager whose
 * root directory page is built through FileViewerAdapter, and shows an empty-state image when
 * there are none. A local broadcast receiver, registered in onResume and removed in onPause, opens
 * item details, rebuilds the pager and drives a multiselect bar. Items whose isSynchronized flag
 * is true form the current selection: the bar counts them, the back control clears them, and the
 * delete control removes their local and cached copies and clears their downloaded flags. Views
 * must be bound by initControls before setupControls or getData run, since both touch those views.
 */
package com.cyravia.mcm.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.cyravia.mcm.presenters.action.OpenFile;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;

/**
 * Acts as the result listener passed to OpenFile; only onError gives visible feedback, while
 * success and progress callbacks do nothing.
 */
public class LocalFilesFragment extends PagerFragment implements ServiceInterface.serviceResultListener {

    /**
     * Action string that any component can send through LocalBroadcastManager to make this
     * fragment rebuild its pager from a fresh query, the same as LIST_REFRESH.
     */
    public static String REFRESH_LOCAL = "REFRESH_LOCAL_FILES";

    /**
     * Recreated on every registerReceiver call; onPause unregisters the instance held here, so
     * each resume and pause pair registers and removes one receiver.
     */
    private BroadcastReceiver receiver;
    /**
     * Last item looked up by an MCM_OPEN_DETAIL broadcast; openFile acts on it and the back
     * control compares against its server path and id, so both depend on such a lookup having
     * happened first.
     */
    private Item item;
    /**
     * Empty-state container that getData shows in place of the pager when no local files match.
     */
    private View errorWrapper;
    private ImageView errorImage;


    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * reach the receiver.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("MCM_OPEN_DETAIL");
        filter.addAction("LIST_REFRESH");
        filter.addAction(REFRESH_LOCAL);
        filter.addAction("MCM_MODIFICATION_MODE_LOC");
        filter.addAction("MCM_DISABLE_MULTISELECT");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("MCM_OPEN_DETAIL".equals(intent.getAction())) {
                    // Only detail requests whose fragment type extra is "loc" are handled;
                    // requests for other tabs fall through untouched.
                    if ("loc".equals(intent.getStringExtra("FRAMGENT_TYPE"))) {
                        String id = intent.getStringExtra("MCM_ITEM_ID_PARAM");
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                        RealmQuery<Item> query = realm.where(Item.class);
                        query.equalTo("id", id);
                        // findFirst returns null when no item has this id, in which case nothing
                        // is opened.
                        item = query.findFirst();
                        // Folders are not opened; only an item that exists and is not a folder
                        // goes to openFile.
                        if (item != null && !item.isFolderFlag()) {
                            openFile();
                        }
                        realm.close();
                    }

                } else if ("LIST_REFRESH".equals(intent.getAction())) {
                    // Both refresh actions discard every page, call removeCrumbs(0) and build a
                    // single root page from a fresh query, which also updates the empty-state
                    // views through getData.
                    adapter.removeAllFragments();
                    removeCrumbs(0);
                    adapter.addDirectoryFragment(getData(getActivity()), "loc");
                    adapter.notifyDataSetChanged();
                } else if (REFRESH_LOCAL.equals(intent.getAction())) {
                    adapter.removeAllFragments();
                    removeCrumbs(0);
                    adapter.addDirectoryFragment(getData(getActivity()), "loc");
                    adapter.notifyDataSetChanged();
                } else if ("MCM_REFRESH_REALM_LIST".equals(intent.getAction())) {
                    setItemsToAdapter(0);
                } else if ("MCM_MODIFICATION_MODE_LOC".equals(intent.getAction())) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    RealmQuery<Item> query = realm.where(Item.class);
                    query.equalTo("isSynchronized", true);
                    // The number of items flagged isSynchronized is the selection size shown in
                    // the bar.
                    RealmResults<Item> totalModifications = query.findAll();
                    boolean isModificationMode = intent.getBooleanExtra("MCM_IS_MODIFICATION_MODE", false);

                    // The bar appears only on the first selection (count 1 with mode on) and hides
                    // only when the selection is empty with mode off; a count of 2 leaves
                    // visibility unchanged, while the counter below is updated in every case.
                    if (totalModifications.size() == 1 && isModificationMode) {
                        multiselection_view.setVisibility(View.VISIBLE);
                        showFloatingButton(false);
                    } else if (totalModifications.size() == 0 && !isModificationMode) {
                        multiselection_view.setVisibility(View.GONE);
                        showFloatingButton(true);
                    }

                    multiselection_counter.setText(context.getString(R.string.items_text) + " "
                            + totalModifications.size());
                } else if ("MCM_DISABLE_MULTISELECT".equals(intent.getAction())) {

                    // Defaults to -1 when the extra is absent; multiselect is cleared only when
                    // the value equals DocumentsAdapter.LOCAL_FILES_POSITION.
                    int receivedTabPosition = intent.getIntExtra("MCM_PREVIOUS_TAB", -1);

                    if (receivedTabPosition == DocumentsAdapter.LOCAL_FILES_POSITION) {
                        disableMultiselectAndRefresh();
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.document_local_files, container, false);
        // Views are bound before setupControls because setupControls calls getData, which toggles
        // errorWrapper and pager.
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
        multiselection_counter = (TextView)view.findViewById(R.id.multiselection_counter);
        delete_image = (ImageView)view.findViewById(R.id.delete_image);
    }

    @Override
    public void setItemsToAdapter(int position) {

        // Refreshes only a page that exists at that position; the cast assumes that page is a
        // DirectoryFragment.
        if (adapter.getFragment(position) != null) {
            ((DirectoryFragment) adapter.getFragment(position)).setData(getData(getActivity()));
        }
    }

    @Override
    protected void setupControls() {
        // Breadcrumbs start with one entry whose key and value are both the local files label.
        crumbs = new ObservableLinkedHashMap<String, String>();
        crumbs.put(getActivity().getResources().getString(R.string.local_files), getActivity().getResources().getString(R.string.local_files));
        adapter = new FileViewerAdapter(getChildFragmentManager(), false, getActivity());
        pager.setAdapter(adapter);

        adapter.removeAllFragments();
        // The new adapter gets one root directory page tagged "loc", the same type string the
        // refresh branches use.
        adapter.addDirectoryFragment(getData(getActivity()), "loc");

        back_multiselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving multiselect hides the bar and clears every isSynchronized flag, then
                // tells each DirectoryFragment child to drop its multiselect state and redraw.
                Context context = getActivity();
                Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                RealmQuery<Item> query = realm.where(Item.class);
                query.equalTo("isSynchronized", true);
                RealmResults<Item> items = query.findAll();
                multiselection_view.setVisibility(View.GONE);
                setModificationFalse();

                List<Fragment> fragments = getChildFragmentManager().getFragments();
                for (Fragment f : fragments) {

                    if (f instanceof DirectoryFragment) {
                        ((DirectoryFragment) f).getAdapter().setMultiselectIsActive(false);
                        ((DirectoryFragment) f).redraw();
                    }

                }

                boolean isTheSameDirectory = false;
                boolean isTheSameSite = false;


                // With more than two crumbs each item's server path is compared with that of the
                // last opened item; otherwise the site id is read from the item id.
                for (Item i : items) {
                    if (crumbs.size() > 2) {
                        if (i.getServerPath().equals(item.getServerPath())) {
                            isTheSameDirectory = true;
                        }
                    } else {
                        // Example: an id of "/7/doc" splits into ["", "7", "doc"], so s[1] gives 7
                        // and length 3 sets the flag; "/7/a/doc" gives length 4 and does not.
                        String[] s = i.getId().split("/");
                        if (Integer.valueOf(s[1]) == site.getId()) {
                            if (s.length == 3) {
                                isTheSameSite = true;
                            }
                        }
                    }
                }


                // getCount() - 1 > 1 holds from three pages up; the last page, index getCount() -
                // 1, is then asked to reload the directory of the last opened item.
                if (adapter.getCount() - 1 > 1 && isTheSameDirectory) {
                    Intent i = new Intent("MCM_OPEN_DIRECTORY");
                    i.putExtra("MCM_FRAGMENT_POSITION", adapter.getCount() - 1);
                    i.putExtra("DIRECTORY_ID_PARAM", item.getId());
                    i.putExtra("DIRECTORY_REFRESH_PARAM", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                } else if (isTheSameSite) {
                    Intent i = new Intent("MCM_OpenRootCatalogs");
                    i.putExtra("MCM_SITE_ID", site.getId());
                    i.putExtra("MCM_ROOT_REFRESH", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                }


            }
        });

       delete_image.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // Runtime storage permissions are checked only from API 23; older versions go
               // straight to the dialog.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only
                   // when both are granted; one denial gives -1, two give -2.
                   int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getContext(),
                           Manifest.permission.READ_EXTERNAL_STORAGE);
                   hasWriteContactsPermission += ContextCompat.checkSelfPermission(getContext(),
                           Manifest.permission.WRITE_EXTERNAL_STORAGE);

                   if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {


                       // Both branches request the same two permissions with request code 100,
                       // then the click returns without showing the dialog, so delete has to be
                       // tapped again after granting; the casts require the host context to be an
                       // Activity.
                       if (((Activity) getContext()).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                               && ((Activity) getContext()).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                           ((Activity) getContext()).requestPermissions(
                                   new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                   100);


                       } else {

                           ((Activity) getContext()).requestPermissions(
                                   new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                   100);

                       }
                       return;
                   }

               }

               AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MCMDialogStyle);
               builder.setTitle(R.string.mcm_delete_from_local)
                       .setMessage(R.string.delete_all_selected_files_from_local)
                       .setIcon(Tools.getAlertIcon(getContext()))
                       .setPositiveButton(R.string.GeneralYes, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {

                               Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                               RealmQuery<Item> query = realm.where(Item.class);
                               query.equalTo("isSynchronized", true);
                               List<Item> items = query.findAll();

                               int itemsSize = items.size();
                               // Walks the selection from the last index down to 0, e.g. three
                               // items give indices 2, 1, 0; the cached copy is deleted only when
                               // isCached is set, the local copy every time.
                               while (itemsSize > 0) {
                                   itemsSize--;
                                   if (items.get(itemsSize).isCached()) {
                                       Tools.removeFile(Tools.getCacheRootFolder(getContext()) + items.get(itemsSize).getId());
                                   }
                                       Tools.removeFile(Tools.getLocalRootFolder()
                                               + items.get(itemsSize).getId());


                               // Each item's cached and downloaded flags are cleared in its own
                               // transaction, after which getLocalFiles no longer matches it.
                               realm.beginTransaction();
                               items.get(itemsSize).setCached(false);
                               items.get(itemsSize).getFile().setDownloaded(false);
                               realm.commitTransaction();
                           }

                               // Runs once after the loop to hide the bar, clear the selection
                               // flags and refresh the pager.
                               disableMultiselectAndRefresh();
                           }
                       })
                       .setNegativeButton(R.string.GeneralNo, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                           }
                       });

               AlertDialog dialog = builder.create();
               dialog.show();
           }
       });

       delete_image.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View view) {
               // Returning true consumes the long press, so it only shows the action label as a
               // toast and does not also fire the delete click.
               Toast.makeText(getContext(), getResources().getString(R.string.mcm_delete_from_local), Toast.LENGTH_SHORT).show();
               return true;
           }
       });

    }


    /**
     * Returns the same results as getLocalFiles and also switches between pager and empty state,
     * so errorWrapper, errorImage and pager must be bound before it runs.
     */
    private RealmResults<Item> getData(Context context) {
        RealmResults<Item> localFiles = getLocalFiles(context);

        if (localFiles.size() > 0) {

            errorWrapper.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);

        } else {

            errorWrapper.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(R.drawable.folder_open).fitCenter().into(errorImage);

            pager.setVisibility(View.GONE);
            // On empty results the pager is hidden and its child views removed.
            pager.removeAllViews();
        }

        return localFiles;
    }

    /**
     * Matches items whose linked file is downloaded and whose linked user is active; the Realm
     * instance is not closed here, and being static the query is usable without a fragment
     * instance.
     */
    public static RealmResults<Item> getLocalFiles(Context context) {

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        RealmQuery<Item> query = realm.where(Item.class);
        query.equalTo("file.downloaded", true);
        query.equalTo("user.active", true);

        return query.findAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means broadcasts sent while the fragment
        // is paused are not received.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Acts on the item field, so it must follow a lookup that found a non-folder item; errors
     * reported by OpenFile arrive in onError.
     */
    private void openFile() {
        ActionInterface action = new OpenFile(getActivity(), this);
        action.doAction(item);
    }

    @Override
    public void onSuccess(String methodName) {

    }

    @Override
    public void onProgress(int progressRate) {

    }

    @Override
    public void onError(String methodName, String errorMsg) {
        // A Snackbar needs a view to attach to, so errors that arrive after the view is gone are
        // dropped.
        if (getView() != null)
            Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        Log_OC.i("LocalFilesFragment", "cancel");
    }


    /**
     * Clears the selection by setting isSynchronized false on every flagged item inside one
     * transaction.
     */
    private void setModificationFalse () {
        Context context = getActivity();
        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        RealmQuery<Item> query = realm.where(Item.class);
        query.equalTo("isSynchronized", true);
        List<Item> items = query.findAll();

        realm.beginTransaction();
        for(Item item : items) {
            item.setIsSynchronized(false);

        }
        realm.commitTransaction();
    }

    /**
     * Shared exit path for the delete action and MCM_DISABLE_MULTISELECT; unlike the back control
     * it sends no reload broadcast and only notifies the pager adapter.
     */
    protected void disableMultiselectAndRefresh() {
        multiselection_view.setVisibility(View.GONE);
        setModificationFalse();
        adapter.notifyDataSetChanged();
    }
}
