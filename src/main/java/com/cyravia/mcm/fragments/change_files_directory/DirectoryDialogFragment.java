/*
 * Runs a paged destination picker for copying or moving a fixed list of items. Page 0 is a
 * SiteView, and each later page is an ItemView one level further below the chosen source. The
 * crumbs map is the shared state, with one entry per page in page order, and removePagesAfter
 * keeps it in step with the adapter. siteId records the open source, and the loading fields record
 * which page is waiting for a load. Page actions arrive as local broadcasts, service answers come
 * back through onSuccess and onError, and copyOrMoveHere hands the work to the service of the
 * items' own source and then closes the picker.
 */
package com.cyravia.mcm.fragments.change_files_directory;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.change_files_directory.ChangeFileViewerAdapter;
import com.cyravia.mcm.controls.dialog.AddFolderDialog;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit.client.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Picker of the destination of a copy or a move: the first page lists the sources (SiteView), the
 * next pages the folders opened below one (ItemView). "Here" copies or moves the items into the
 * folder shown last, or into the root of the source. The pages talk to this dialog through the
 * changeFilesDirectory-* broadcasts; the service's results go to the Sources tab, which refreshes
 * its lists.
 */
public class DirectoryDialogFragment extends DialogFragment implements ServiceInterface.serviceResultListener {
    private static final String LOG_TAG = "DirectoryDialogFragment";

    /**
     * These are the local broadcast actions the receiver listens for. FOLDER_NAME is the extra
     * that carries the name for ADD_FOLDER.
     */
    public static final String CHECK_AUTHORIZATION = "changeFilesDirectory-checkAuthorization";
    public static final String OPEN_ROOT_CATALOG = "changeFilesDirectory-openRootCatalog";
    public static final String OPEN_DIRECTORY = "changeFilesDirectory-openDirectory";
    public static final String ADD_FOLDER = "changeFilesDirectory-addFolder";
    public static final String FOLDER_NAME = "changeFilesDirectory-folderName";

    /**
     * This is the key of the first crumb, paired with page 0. Its label never appears in the path,
     * which starts at the second crumb.
     */
    private static final String SOURCES_CRUMB_KEY = "sources";

    /**
     * newInstance sets this field. onDestroy clears it only if it still points to the fragment
     * being destroyed, so destroying an older picker never clears a newer one.
     */
    private static DirectoryDialogFragment instance;

    /**
     * newInstance copies the list, so later changes to the caller's list do not change what is
     * acted on. Both this field and isMove live only in memory. An instance made by the plain
     * constructor therefore has an empty list, and copyOrMoveHere does nothing.
     */
    private List<Item> itemsToAction = new ArrayList<>();
    private boolean isMove;

    private ViewPager pager;
    private ChangeFileViewerAdapter adapter;
    private TextView title;
    private TextView path;
    private TextView done;
    private View newFolder;
    private BroadcastReceiver receiver;

    /**
     * Insertion order is page order. Index 0 belongs to page 0, index 1 is the source page keyed
     * by the site id as a string, and index n is folder page n. Positions are read by copying
     * keySet into a list.
     */
    private final LinkedHashMap<String, String> crumbs = new LinkedHashMap<>();
    /**
     * This is -1 while no source is open. openRootCatalog sets it, and removePagesAfter(0) resets
     * it.
     */
    private int siteId = -1;
    /**
     * This holds the site whose authorization check is pending. onSuccess opens a source only
     * while it is 0 or more, so a CHECK_AUTHENTICATION success that this picker did not request
     * opens nothing.
     */
    private int authorizingSiteId = -1;
    /**
     * Together with loadingPosition and loadingRefresh, this records the most recent load, so its
     * answer can be routed to the right page. Only one load is tracked, and each new load
     * overwrites it.
     */
    private String loadingFolderId;
    private int loadingPosition = -1;
    private boolean loadingRefresh;

    public static DirectoryDialogFragment newInstance(List<Item> items, boolean isMove) {
        DirectoryDialogFragment fragment = new DirectoryDialogFragment();
        fragment.itemsToAction = new ArrayList<>(items);
        fragment.isMove = isMove;
        instance = fragment;
        return fragment;
    }

    /**
     * The picker made last, or null; AddFolderDialog asks whether it is on screen.
     */
    public static DirectoryDialogFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // A stray touch outside the dialog would otherwise throw away the path built so far.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_dialog_fragment, container, false);
        pager = (ViewPager) view.findViewById(R.id.directory_dialog_pager);
        title = (TextView) view.findViewById(R.id.directory_dialog_title);
        path = (TextView) view.findViewById(R.id.directory_dialog_path);
        done = (TextView) view.findViewById(R.id.done_button);
        newFolder = view.findViewById(R.id.directory_dialog_new_folder);
        View back = view.findViewById(R.id.back);

        int color = Tools.getThemeColor(getActivity(), 100);
        done.setTextColor(color);
        title.setText(isMove ? R.string.mcm_move_to : R.string.mcm_copy_to);
        done.setText(isMove ? R.string.mcm_move_here : R.string.mcm_copy_here);

        // onCreateView can run again for the same fragment, so the crumbs are reset to match the
        // new adapter, which holds only page 0.
        crumbs.clear();
        crumbs.put(SOURCES_CRUMB_KEY, getString(R.string.sources));

        adapter = new ChangeFileViewerAdapter(getChildFragmentManager(), false, getActivity());
        adapter.addFragment(new SiteView(this));
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Going back to an upper page drops the pages below it.
                if (position < adapter.getCount() - 1) {
                    final int keep = position;
                    // The removal is posted so it runs after this page-change callback returns,
                    // not inside it. For example, with pages 0 to 3 and page 1 selected, pages 2
                    // and 3 and their crumbs are removed once this runs.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            removePagesAfter(keep);
                        }
                    });
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back moves one page up, and the listener above then trims the pages below. On
                // page 0 it closes the picker instead.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                } else {
                    dismiss();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyOrMoveHere();
            }
        });
        newFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFolderDialog();
            }
        });
        updateControls();
        // The receiver is registered here and unregistered in onDestroyView, so it is live exactly
        // as long as the view exists.
        registerReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHECK_AUTHORIZATION);
        filter.addAction(OPEN_ROOT_CATALOG);
        filter.addAction(OPEN_DIRECTORY);
        filter.addAction(ADD_FOLDER);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts can still arrive while the fragment is being detached. The handlers
                // need getActivity(), which has no host by then.
                if (!isAdded()) {
                    return;
                }
                String action = intent.getAction();
                if (CHECK_AUTHORIZATION.equals(action)) {
                    checkAuthorization(intent.getIntExtra("MCM_SITE_ID", -1));
                } else if (OPEN_ROOT_CATALOG.equals(action)) {
                    int id = intent.getIntExtra("MCM_SITE_ID", -1);
                    // A root refresh for the source that is already open reloads page 1 in place.
                    // Any other id, or a plain open, rebuilds everything from page 1.
                    if (id == siteId && intent.getBooleanExtra("MCM_ROOT_REFRESH", false)) {
                        loadRootLists(true);
                    } else {
                        openRootCatalog(id);
                    }
                } else if (OPEN_DIRECTORY.equals(action)) {
                    int position = intent.getIntExtra("MCM_FRAGMENT_POSITION", -1);
                    String id = intent.getStringExtra("DIRECTORY_ID_PARAM");
                    // A refresh reloads the folder whose crumb sits at that page position. The id
                    // in the broadcast is used only when the position is past the end of the
                    // crumbs. For example, position 2 with crumbs [sources, 7, A] reloads A.
                    if (intent.getBooleanExtra(ItemView.DIRECTORY_REFRESH, false)) {
                        List<String> keys = new ArrayList<>(crumbs.keySet());
                        loadFolder(position, position < keys.size() ? keys.get(position) : id, true);
                    } else {
                        openDirectory(position, id);
                    }
                } else if (ADD_FOLDER.equals(action)) {
                    addFolder(intent.getStringExtra(FOLDER_NAME));
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    /**
     * The site is looked up again on every call instead of being kept. The result is null when no
     * stored site has that id.
     */
    private Site getSite(int id) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        return realm.where(Site.class).equalTo("id", id).findFirst();
    }

    private Item getItem(String id) {
        if (id == null) {
            return null;
        }
        return Utils.getItemById(getActivity(), id);
    }

    /**
     * Each call attaches the given listener to the service returned by the factory. Callers rely
     * on that listener receiving the answer to the call they make next on it.
     */
    private ServiceInterface getService(Site site, ServiceInterface.serviceResultListener listener) {
        ServiceInterface service = SiteServiceFactory.getService(site);
        if (service != null) {
            service.setContext(getActivity());
            service.setListener(listener);
        }
        return service;
    }

    /**
     * The folder shown last, or null at the root of the source.
     */
    private String getCurrentFolderId() {
        List<String> keys = new ArrayList<>(crumbs.keySet());
        // Two crumbs or fewer means page 0 or the source page itself, so there is no current
        // folder. For example, [sources, 7, A, B] gives B.
        return keys.size() > 2 ? keys.get(keys.size() - 1) : null;
    }

    private void checkAuthorization(int id) {
        Site site = getSite(id);
        if (site == null) {
            return;
        }
        ServiceInterface service = getService(site, this);
        if (service == null) {
            return;
        }
        // The id is stored before the request, so onSuccess knows which source to open once the
        // check passes.
        authorizingSiteId = id;
        service.checkAuthorization(site);
    }

    private void openRootCatalog(int id) {
        Site site = getSite(id);
        if (site == null) {
            return;
        }
        // Any source already open is dropped together with its folders, so the chosen source
        // always becomes page 1 and its crumb sits at index 1.
        removePagesAfter(0);
        siteId = id;
        crumbs.put(String.valueOf(id), site.getName());
        adapter.addDirectoryFragment(String.valueOf(id), null);
        pager.setCurrentItem(adapter.getCount() - 1);
        updateControls();
        loadRootLists(false);
    }

    private void loadRootLists(boolean refresh) {
        Site site = getSite(siteId);
        if (site == null) {
            return;
        }
        // Root lists always belong to page 1. Clearing loadingFolderId tells a later
        // GET_FOLDER_LIST answer that no folder load is pending, so it only redraws.
        loadingPosition = 1;
        loadingFolderId = null;
        setPageRefreshing(1, true);
        getService(site, this).getRootLists(site, refresh);
    }

    private void openDirectory(int position, String id) {
        Item folder = getItem(id);
        // Only folder items open a page. A null id, an unknown id or a file is ignored.
        if (folder == null || !folder.isFolderFlag()) {
            return;
        }
        // Opening from page n first drops every page after n, so the new folder becomes page n+1
        // and its crumb lands at index n+1.
        removePagesAfter(position);
        crumbs.put(folder.getId(), folder.getName());
        adapter.addDirectoryFragment(folder.getId(), null);
        pager.setCurrentItem(adapter.getCount() - 1);
        updateControls();
        loadFolder(adapter.getCount() - 1, folder.getId(), false);
    }

    private void loadFolder(int position, String folderId, boolean refresh) {
        Site site = getSite(siteId);
        Item folder = getItem(folderId);
        if (site == null || folder == null) {
            // A folder that cannot be found on page 0 or 1 means that page shows the root, so the
            // root lists are reloaded instead. On deeper pages nothing happens.
            if (position <= 1) {
                loadRootLists(refresh);
            }
            return;
        }
        loadingPosition = position;
        loadingFolderId = folderId;
        loadingRefresh = refresh;
        setPageRefreshing(position, true);
        // The folder list is fetched first. Its success in onSuccess starts getFileList for the
        // same folder, and only that second answer redraws the page.
        getService(site, this).getFolderList(folder, site, refresh, false);
    }

    private void removePagesAfter(int position) {
        // There is nothing to remove when position is already the last page or beyond it.
        if (adapter.getCount() - 1 <= position) {
            return;
        }
        List<String> keys = new ArrayList<>(crumbs.keySet());
        // Crumbs and pages share the same indexes, so removing the crumbs after index position
        // matches removeFragmentsTo(position). For example, position 1 with [sources, 7, A, B]
        // leaves [sources, 7].
        for (int i = keys.size() - 1; i > position; i--) {
            crumbs.remove(keys.get(i));
        }
        adapter.removeFragmentsTo(position);
        // Returning to page 0 means no source is open, which hides New folder and disables the
        // here button in updateControls.
        if (position == 0) {
            siteId = -1;
        }
        updateControls();
    }

    private void setPageRefreshing(int position, boolean refreshing) {
        // Positions out of range are ignored, and so is page 0, because only ItemView pages have a
        // refresh indicator.
        if (position >= 0 && position < adapter.getCount()) {
            Fragment f = adapter.getFragment(position);
            if (f instanceof ItemView) {
                ((ItemView) f).setRefreshLayout(refreshing);
            }
        }
    }

    /**
     * The indicator is stopped before the redraw, so a page never keeps spinning after its load
     * has answered.
     */
    private void redrawPage(int position) {
        if (position >= 0 && position < adapter.getCount()) {
            Fragment f = adapter.getFragment(position);
            if (f instanceof ItemView) {
                ((ItemView) f).setRefreshLayout(false);
                ((ItemView) f).redraw();
            }
        }
    }

    /**
     * The path of the page shown last, e.g. "Box / Projects / 2024", and whether "here" can be
     * chosen: a source must be open, and a SharePoint source takes files only inside its libraries.
     */
    private void updateControls() {
        StringBuilder text = new StringBuilder();
        List<String> names = new ArrayList<>(crumbs.values());
        // The loop starts at 1 so the sources label never appears. With only that crumb the text
        // is empty, and the choose-destination prompt is shown instead.
        for (int i = 1; i < names.size(); i++) {
            if (text.length() > 0) {
                text.append(" / ");
            }
            text.append(names.get(i));
        }
        path.setText(text.length() > 0 ? text.toString() : getString(R.string.mcm_choose_destination));
        boolean enabled = canDropHere();
        done.setEnabled(enabled);
        done.setAlpha(enabled ? 1f : 0.4f);
        // A new folder needs an open source, so the control is hidden while page 0 is showing.
        newFolder.setVisibility(siteId >= 0 ? View.VISIBLE : View.GONE);
    }

    private boolean canDropHere() {
        Site site = siteId >= 0 ? getSite(siteId) : null;
        if (site == null) {
            return false;
        }
        boolean sharepoint = site.getType() == Site.Type.SHAREPOINT2010.getValue() || site.getType() == Site.Type.SHAREPOINT2013.getValue();
        // For the SHAREPOINT2010 and SHAREPOINT2013 site types, a crumb count of two or fewer
        // means the source page itself, so the here button stays disabled until a folder page is
        // open. Every other type accepts its root.
        return !(sharepoint && crumbs.size() <= 2);
    }

    private void showAddFolderDialog() {
        Site site = getSite(siteId);
        if (site == null) {
            return;
        }
        Item folder = getItem(getCurrentFolderId());
        // The parent passed to the dialog is the current folder, or the Site itself when the root
        // of the source is showing.
        AddFolderDialog dialog = new AddFolderDialog(getActivity(), R.layout.add_folder_dialog, folder != null ? folder : site, R.style.MCMDialogStyle);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void addFolder(String folderName) {
        Site site = getSite(siteId);
        // No service call is made on this path, so nothing else would hide the progress dialog if
        // it is showing.
        if (site == null || folderName == null) {
            DocumentProgress.hideProgressDialog();
            return;
        }
        // The parent item is null at the root of the source. The answer comes back as ADD_FOLDER
        // in onSuccess, which reloads the page showing the new folder.
        getService(site, this).addFolder(site, getItem(getCurrentFolderId()), folderName);
    }

    /**
     * Hands the copy or move into the folder shown last to the source's service; its results go
     * to the Sources tab.
     */
    private void copyOrMoveHere() {
        final Site siteTo = getSite(siteId);
        if (siteTo == null || itemsToAction.isEmpty()) {
            return;
        }
        final Item itemTo = getItem(getCurrentFolderId());
        // The source of the first item stands for all of them. That source's service performs the
        // work even when the destination is a different source.
        Site siteFrom = Utils.getSiteFromItem(getActivity(), itemsToAction.get(0).getId());
        if (siteFrom == null) {
            return;
        }

        final SourcesFragment sourcesFragment = SourcesFragment.getInstance();
        // Results go to the Sources tab when it exists, so it can refresh its lists. Otherwise
        // this picker receives them, and after it has been dismissed it only hides the progress
        // dialog.
        final ServiceInterface.serviceResultListener listener = sourcesFragment != null ? sourcesFragment : this;
        ServiceInterface service = getService(siteFrom, listener);
        if (service == null) {
            return;
        }
        DocumentProgress.getInstance(getActivity());
        DocumentProgress.showProgressDialog(getString(isMove ? R.string.mcm_moving : R.string.mcm_copying));
        // A copy is passed, so later changes to crumbs, such as a rebuilt view clearing them,
        // never reach the path the service receives.
        LinkedHashMap<String, String> targetCrumbs = new LinkedHashMap<>(crumbs);

        if (siteFrom.getType() == Site.Type.OWNCLOUD.getValue()) {
            // ownCloud copies one item per call and answers on its own (its copyItems does
            // nothing); the other services copy a list and report "copy" or "move" once.
            for (Item i : itemsToAction) {
                Observable<Response> observable = service.copy(siteFrom, siteTo, i, itemTo, targetCrumbs, sourcesFragment, isMove);
                // A null observable means nothing was started for that item, and no result will
                // arrive for it.
                if (observable != null) {
                    subscribeCopy(observable, listener);
                }
            }
        } else {
            service.copyItems(siteFrom, siteTo, itemsToAction, itemTo, targetCrumbs, sourcesFragment, isMove);
        }
        // The picker closes immediately. The progress dialog stays up until a success, an error or
        // a cancel hides it.
        dismiss();
    }

    private void subscribeCopy(Observable<Response> observable, final ServiceInterface.serviceResultListener listener) {
        // Each subscribed item reports its own result, so moving three items produces three
        // results.
        final String operation = isMove ? ServiceInterface.MOVE : ServiceInterface.COPY;
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                        listener.onSuccess(operation);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log_OC.e(LOG_TAG, operation + ": " + e.getMessage());
                        // A null message is sent as an empty string. When this picker is the
                        // listener, onError then shows the generic server-error text.
                        listener.onError(operation, e.getMessage() == null ? "" : e.getMessage());
                    }

                    @Override
                    public void onNext(Response response) {
                    }
                });
    }

    @Override
    public void onSuccess(String content) {
        // Once the picker is gone, only copy and move answers still matter, because they close the
        // progress dialog. Late load answers are dropped.
        if (!isAdded()) {
            if (ServiceInterface.COPY.equals(content) || ServiceInterface.MOVE.equals(content)) {
                DocumentProgress.hideProgressDialog();
            }
            return;
        }
        if (ServiceInterface.CHECK_AUTHENTICATION.equals(content)) {
            // This acts only on a check this picker started. The id is cleared first, so a
            // repeated answer opens nothing.
            if (authorizingSiteId >= 0) {
                int id = authorizingSiteId;
                authorizingSiteId = -1;
                Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                Site site = realm.where(Site.class).equalTo("id", id).findFirst();
                // The authorized flag is written inside a transaction, which the Realm store
                // requires for any change, and only when it is not already set.
                if (site != null && !site.isAuthorized()) {
                    realm.beginTransaction();
                    site.setAuthorized(true);
                    realm.commitTransaction();
                }
                openRootCatalog(id);
            }
        } else if (content.startsWith(ServiceInterface.GET_ROOT_LIST)) {
            // Answers are matched by prefix. Root lists always fill page 1.
            redrawPage(1);
        } else if (content.startsWith(ServiceInterface.GET_FOLDER_LIST)) {
            Site site = getSite(siteId);
            Item folder = getItem(loadingFolderId);
            // A folder load is pending, so the file list of the same folder is fetched before
            // redrawing. With no folder, after a root load or for an item that can no longer be
            // found, the page is redrawn now.
            if (site != null && folder != null) {
                getService(site, this).getFileList(folder, site, loadingRefresh, false);
            } else {
                redrawPage(loadingPosition);
            }
        } else if (content.startsWith(ServiceInterface.GET_FILE_LIST)) {
            redrawPage(loadingPosition);
        } else if (content.startsWith(ServiceInterface.ADD_FOLDER)) {
            DocumentProgress.hideProgressDialog();
            String folderId = getCurrentFolderId();
            if (folderId == null) {
                loadRootLists(true);
            } else {
                // The new folder appears by reloading the last page, or by reloading the root
                // lists when it was added at the root.
                loadFolder(adapter.getCount() - 1, folderId, true);
            }
        } else if (ServiceInterface.COPY.equals(content) || ServiceInterface.MOVE.equals(content)) {
            DocumentProgress.hideProgressDialog();
        }
    }

    @Override
    public void onError(String code, String message) {
        // The progress dialog is hidden before the isAdded check, so a failed copy still closes it
        // after the picker is gone.
        DocumentProgress.hideProgressDialog();
        if (!isAdded()) {
            return;
        }
        // An error does not say which page it belongs to, so every page's indicator is stopped.
        for (int i = 0; i < adapter.getCount(); i++) {
            setPageRefreshing(i, false);
        }
        if (ServiceInterface.CHECK_AUTHENTICATION.equals(code)) {
            authorizingSiteId = -1;
            Toast.makeText(getActivity(), R.string.mcm_authorization_failed, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), message == null || message.isEmpty() ? getString(R.string.unexprected_server_error) : message,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is applied only while a progress bar exists.
        if (DocumentProgress.getProgressBar() != null) {
            DocumentProgress.setProgress(progress);
        }
    }

    @Override
    public void onCancel() {
        DocumentProgress.hideProgressDialog();
    }
}
