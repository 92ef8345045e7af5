/*
 * Runs the Sources tab as a pager kept in step with an ordered map of crumbs, one entry per page,
 * plus a receiver that turns local broadcasts into navigation and service calls. Opening a site or
 * folder cuts the later pages and crumbs, adds a DirectoryFragment page and asks a
 * ServiceInterface for data. Results come back through onSuccess and onError, which stop spinners,
 * redraw pages from Realm and chain follow-up calls. A folder load is a two-step chain, folders
 * then files, through the shared loading fields, and an upload waits for a folder check through
 * the pending fields. The location shown last is kept in DocumentsBaseFragment.FRAGMENT_ID so a
 * rebuilt tab reopens it.
 */
package com.cyravia.mcm.fragments;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.FileViewerAdapter;
import com.cyravia.mcm.adapters.SourceAdapter;
import com.cyravia.mcm.controls.MCMViewPager;
import com.cyravia.mcm.controls.ManageBottomLayout;
import com.cyravia.mcm.controls.ObservableLinkedHashMap;
import com.cyravia.mcm.controls.OnChangeListener;
import com.cyravia.mcm.controls.floatingactionbutton.FloatingActionButton;
import com.cyravia.mcm.fragments.filter.FilterDialogFragment;
import com.cyravia.mcm.fragments.search.SearchDialogFragment;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.ItemAction;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.presenters.action.ActionInterface;
import com.cyravia.mcm.presenters.action.ActionItemsInterface;
import com.cyravia.mcm.presenters.action.CopyItems;
import com.cyravia.mcm.presenters.action.FavouriteItems;
import com.cyravia.mcm.presenters.action.MoveItems;
import com.cyravia.mcm.presenters.action.OpenFile;
import com.cyravia.mcm.presenters.action.Subversion;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;
import com.cyravia.mcm.utils.security_file.EncryptFile;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sources tab: a pager whose first page lists the sources (SourcesListFragment) and whose
 * further pages are the folders opened below a source, one DirectoryFragment per level. It is the
 * receiver of the sources' broadcasts (sign in, open a root or a folder, create a folder, upload)
 * and the listener of the services that do the work. The crumbs hold one entry per page: the
 * first one for the list of sources, then the site id and then the id of each opened folder,
 * each with the name shown in the crumb bar.
 */
public class SourcesFragment extends PagerFragment implements ServiceInterface.serviceResultListener {
    private static final String LOG_TAG = "SourcesFragment";

    /**
     * Action names of local broadcasts. All except REFRESH_ITEMS are in this fragment's receiver
     * filter, and sendRefreshBroadcasts sends REFRESH_ITEMS.
     */
    public static final String CHECK_AUTHORIZATION = "MCM_CHECK_AUTHORIZATION";
    public static final String OPEN_ROOT_CATALOGS = "MCM_OpenRootCatalogs";
    public static final String OPEN_DIRECTORY = "MCM_OPEN_DIRECTORY";
    public static final String OPEN_DETAIL = "MCM_OPEN_DETAIL";
    public static final String MODIFICATION_MODE = "MCM_MODIFICATION_MODE_SOU";
    public static final String PAGER_DISABLE = "MCM_DISALLOW_PAGER";
    public static final String ADD_FOLDER = "addFolder";
    public static final String UPLOAD_LOCAL_FILE = "uploadLocalFile";
    public static final String UPLOAD_FROM_DEVICE = "uploadFromDevice";
    public static final String HIDE_PREVIEW = "hidePreview";
    public static final String REFRESH_ITEMS = "MCM_REFRESH_ITEMS";

    /**
     * Extra keys read from those broadcasts.
     */
    public static final String SITE_ID_PARAM = "MCM_SITE_ID";
    public static final String ROOT_REFRESH_PARAM = "MCM_ROOT_REFRESH";
    public static final String FRAGMENT_POSITION_PARAM = "MCM_FRAGMENT_POSITION";
    public static final String DIRECTORY_ID_PARAM = "DIRECTORY_ID_PARAM";
    /**
     * Only detail requests whose type extra carries this value are opened here.
     */
    public static final String FRAGMENT_TYPE = "sou";

    /**
     * The key of the first crumb, the list of sources.
     */
    private static final String SOURCES_CRUMB_KEY = "sources";
    private static final String PARAM_DISABLE_SOURCE_ADD = "disableSourceAdd";
    /**
     * Passed into checkIfExists and echoed back as the fourth part of the fileExists result, which
     * tells onSuccess that the check was for an upload.
     */
    private static final String UPLOAD_CALL_PLACE = "upload";
    /**
     * Compared with the MCM_PREVIOUS_TAB extra to decide whether a multiselect reset is meant for
     * this tab.
     */
    public static final int SOURCES_TAB_POSITION = 3;

    /**
     * Set by newInstance, onCreate and onResume, so it follows the instance created or resumed
     * last; the receiver stays silent in every other instance.
     */
    private static SourcesFragment instance;

    /**
     * The sort order and filter of the sources' listings (DirectoryAdapter), kept while the app runs.
     */
    public static Filter FILTER = new Filter();

    /**
     * Set by whoever has just deleted items; the next redraw of a directory picker page skips one
     * reload from Realm and clears it.
     */
    public boolean isDeleted = false;

    private boolean disableSourceAdd;
    private BroadcastReceiver receiver;
    private View progressLayout;

    /**
     * Id of the open site, or -1 while only the list of sources is shown; navigation and the
     * actions reach the site through getCurrentSite.
     */
    private int currentSiteId = -1;
    /**
     * Site whose sign-in check is running, otherwise -1; onSuccess opens the site only while this
     * is set.
     */
    private int authorizingSiteId = -1;

    /**
     * Folder, page position and refresh flag of the folder load in progress, shared by loadFolder,
     * loadFileList and onSuccess; a new load started before the last one ends overwrites them.
     */
    private String loadingFolderId;
    private int loadingPosition = -1;
    private boolean loadingRefresh;

    /**
     * The upload waiting for the folder check: a local item id or a device path, one of them null,
     * plus the target folder id, which is null for the site's root. doUpload or a failed check
     * clears the first two.
     */
    private String pendingUploadPath;
    private String pendingUploadItemId;
    private String pendingUploadTargetId;

    /**
     * File last opened by openDetail; the download and check-out results later act on it.
     */
    private Item item;
    /**
     * Downloads still running from one multiselect download; the progress dialog closes when the
     * count reaches 0.
     */
    private int pendingDownloads = 0;
    /**
     * Time of the last accepted bar tap, for isDoubleClick.
     */
    private long mLastClickTime = 0;

    /**
     * The flag goes into the arguments so it survives recreation, and the new object becomes the
     * current instance at once, before onCreate.
     */
    public static SourcesFragment newInstance(boolean disableSourceAdd) {
        SourcesFragment fragment = new SourcesFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_DISABLE_SOURCE_ADD, disableSourceAdd);
        fragment.setArguments(args);
        instance = fragment;
        return fragment;
    }

    /**
     * The instance made last, or null before the Sources tab was first built. Its child fragment
     * manager hosts the pickers and dialogs of the Documents section.
     */
    public static SourcesFragment getInstance() {
        return instance;
    }

    public FileViewerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system never passes through newInstance, so it claims the
        // static slot here.
        instance = this;
        if (getArguments() != null) {
            disableSourceAdd = getArguments().getBoolean(PARAM_DISABLE_SOURCE_ADD, false);
        }
        setHasOptionsMenu(true);
        // Registered for the whole life of the fragment: sign-in dialogs and pickers answer while
        // this tab may be paused behind them.
        registerReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.document_sources, container, false);
        initControls(view);
        setupControls();
        return view;
    }

    @Override
    protected void initControls(View view) {
        pager = (MCMViewPager) view.findViewById(R.id.VpFiles);
        crumb = view.findViewById(R.id.crumb);
        crumbBack = view.findViewById(R.id.crumb_back);
        crumbBackText = (TextView) view.findViewById(R.id.crumb_back_text);
        multiselection_view = view.findViewById(R.id.multiselection_view);
        back_multiselection = view.findViewById(R.id.back_multiselection);
        multiselection_counter = (TextView) view.findViewById(R.id.multiselection_counter);
        copy_image = (ImageView) view.findViewById(R.id.copy_image);
        move_image = (ImageView) view.findViewById(R.id.move_image);
        delete_image = (ImageView) view.findViewById(R.id.delete_image);
        download_image = (ImageView) view.findViewById(R.id.download_image);
        favorite_image = (ImageView) view.findViewById(R.id.favorite_image);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.sources_fab);
        progressLayout = view.findViewById(R.id.progress_layout);
    }

    @Override
    protected void setupControls() {
        // The crumbs start with only the sources entry, matching the single SourcesListFragment
        // page added below. Every change invalidates the options menu, so onPrepareOptionsMenu
        // decides again whether search, refresh and filter are shown.
        ObservableLinkedHashMap<String, String> newCrumbs = new ObservableLinkedHashMap<>();
        newCrumbs.put(SOURCES_CRUMB_KEY, getString(R.string.sources));
        crumbs = newCrumbs;
        newCrumbs.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(int itemCount) {
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        });

        adapter = new FileViewerAdapter(getChildFragmentManager(), true, getActivity());
        // Pages left in the child fragment manager from an earlier view would be shown in place of
        // the new ones; the location is opened again from FRAGMENT_ID below.
        adapter.removeAllFragments();
        // No site is open until a location is restored or chosen.
        currentSiteId = -1;
        adapter.addFragment(SourcesListFragment.newInstance(disableSourceAdd));
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setPagingEnabled(true);
        crumb.setVisibility(View.GONE);
        multiselection_view.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        floatingActionButton.setmColorNormal(Tools.getThemeColor(getActivity(), 100));
        // Hidden until a site is open; updateFloatingButton shows it.
        showFloatingButton(false);

        crumbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManageSheet();
            }
        });

        setupMultiselectionBar();

        // A location chosen elsewhere (a favourite folder's "open location", or the last folder
        // before the tab was rebuilt) is opened again.
        if (!DocumentsBaseFragment.FRAGMENT_ID.isEmpty()) {
            restoreLocation(DocumentsBaseFragment.FRAGMENT_ID);
        }
    }

    private void setupMultiselectionBar() {
        back_multiselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableMultiselectAndRefresh();
            }
        });
        copy_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                // The selection is read from Realm at tap time, not from the pages.
                List<Item> selected = getSelectedItems();
                if (!selected.isEmpty()) {
                    ActionItemsInterface action = new CopyItems(getActivity(), SourcesFragment.this);
                    action.doAction(selected);
                }
            }
        });
        move_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                List<Item> selected = getSelectedItems();
                if (!selected.isEmpty()) {
                    ActionItemsInterface action = new MoveItems(getActivity(), SourcesFragment.this);
                    action.doAction(selected);
                }
            }
        });
        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                deleteSelectedItems();
            }
        });
        download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                downloadSelectedItems();
            }
        });
        favorite_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoubleClick()) return;
                List<Item> selected = getSelectedItems();
                if (!selected.isEmpty()) {
                    FavouriteItems favouriteItems = new FavouriteItems(getActivity(), getView(), SourcesFragment.this);
                    favouriteItems.doAction(selected);
                }
                // Runs even with nothing selected, so every favourite tap closes the bar.
                disableMultiselectAndRefresh();
            }
        });

        // A long press shows the button's name as a toast and returns true, which consumes the
        // event so no click follows.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String title = "";
                if (v.getId() == R.id.copy_image) {
                    title = getString(R.string.mcm_copy);
                } else if (v.getId() == R.id.move_image) {
                    title = getString(R.string.mcm_move);
                } else if (v.getId() == R.id.delete_image) {
                    title = getString(R.string.mcm_delete_file);
                } else if (v.getId() == R.id.download_image) {
                    title = getString(R.string.mcm_download_to_local);
                } else if (v.getId() == R.id.favorite_image) {
                    title = getString(R.string.ActionFavourite);
                }
                if (!title.isEmpty()) {
                    Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        };
        copy_image.setOnLongClickListener(longClickListener);
        move_image.setOnLongClickListener(longClickListener);
        delete_image.setOnLongClickListener(longClickListener);
        download_image.setOnLongClickListener(longClickListener);
        favorite_image.setOnLongClickListener(longClickListener);
    }

    /**
     * True when this tap falls within ItemPreviewFragment.MINIMUM_CLICK_INTERVAL of the last
     * accepted one. Rejected taps do not move the time, so a fast series of taps lets one through
     * per interval.
     */
    private boolean isDoubleClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < ItemPreviewFragment.MINIMUM_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHECK_AUTHORIZATION);
        filter.addAction(OPEN_ROOT_CATALOGS);
        filter.addAction(OPEN_DIRECTORY);
        filter.addAction(OPEN_DETAIL);
        filter.addAction(MODIFICATION_MODE);
        filter.addAction(MCM_DISABLE_MULTISELECT);
        filter.addAction(PAGER_DISABLE);
        filter.addAction(ADD_FOLDER);
        filter.addAction(UPLOAD_LOCAL_FILE);
        filter.addAction(UPLOAD_FROM_DEVICE);
        filter.addAction(HIDE_PREVIEW);
        filter.addAction(REFRESH_REALM_ITEMS_AND_BACK);
        filter.addAction(SourcesListFragment.SITE_LIST_REDRAW);
        filter.addAction(ItemPreviewFragment.REFRESH);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the instance in use answers; a replaced one (tablets build a new one per
                // visit) stays quiet until it is destroyed.
                if (instance != SourcesFragment.this || getActivity() == null || getView() == null) {
                    return;
                }
                String action = intent.getAction();
                if (CHECK_AUTHORIZATION.equals(action)) {
                    checkAuthorization(intent.getIntExtra(SITE_ID_PARAM, -1));
                } else if (OPEN_ROOT_CATALOGS.equals(action)) {
                    int siteId = intent.getIntExtra(SITE_ID_PARAM, -1);
                    boolean refresh = intent.getBooleanExtra(ROOT_REFRESH_PARAM, false);
                    // A refresh of the site already open reloads only its root list and keeps the
                    // open folders; anything else opens the site afresh.
                    if (refresh && siteId == currentSiteId && crumbs.size() > 1) {
                        loadRootLists(true);
                    } else {
                        openRootCatalogs(siteId, refresh);
                    }
                } else if (OPEN_DIRECTORY.equals(action)) {
                    int position = intent.getIntExtra(FRAGMENT_POSITION_PARAM, -1);
                    String id = intent.getStringExtra(DIRECTORY_ID_PARAM);
                    // A refresh reloads in place; a plain open is acted on only on a tablet or
                    // while this tab is shown.
                    if (intent.getBooleanExtra(DirectoryFragment.DIRECTORY_REFRESH, false)) {
                        refreshDirectory(position, id);
                    } else if (Tools.isTablet(getActivity()) || getUserVisibleHint()) {
                        // A folder tapped in another tab (favourites) reaches this tab through
                        // FRAGMENT_ID when the tab is shown.
                        openDirectory(position, id);
                    }
                } else if (OPEN_DETAIL.equals(action)) {
                    if (FRAGMENT_TYPE.equals(intent.getStringExtra("FRAMGENT_TYPE"))) {
                        openDetail(intent.getStringExtra("MCM_ITEM_ID_PARAM"));
                    }
                } else if (MODIFICATION_MODE.equals(action)) {
                    onModificationMode(intent.getBooleanExtra("MCM_IS_MODIFICATION_MODE", false));
                } else if (MCM_DISABLE_MULTISELECT.equals(action)) {
                    if (intent.getIntExtra(MCM_PREVIOUS_TAB, -1) == SOURCES_TAB_POSITION) {
                        disableMultiselectAndRefresh();
                    }
                } else if (PAGER_DISABLE.equals(action)) {
                    // The extra asks for paging to be disabled, hence the negation.
                    pager.setPagingEnabled(!intent.getBooleanExtra(SourceAdapter.PAGER_DISABLE_PARAM, false));
                } else if (ADD_FOLDER.equals(action)) {
                    addFolder(intent.getStringExtra("folderName"));
                } else if (UPLOAD_LOCAL_FILE.equals(action)) {
                    uploadLocalFile(intent.getStringExtra("itemId"));
                } else if (UPLOAD_FROM_DEVICE.equals(action)) {
                    // The same three extras that FakeAttachmentActivity.sendUpload puts.
                    uploadFromDevice(intent.getIntExtra("siteId", -1), intent.getStringExtra("folderId"), intent.getStringExtra("savedPhotoPath"));
                } else if (HIDE_PREVIEW.equals(action)) {
                    hidePreview();
                } else if (REFRESH_REALM_ITEMS_AND_BACK.equals(action) || ItemPreviewFragment.REFRESH.equals(action)) {
                    // Both only redraw the pages from Realm; neither makes a server call.
                    redrawDirectories();
                } else if (SourcesListFragment.SITE_LIST_REDRAW.equals(action)) {
                    closeSiteIfRemoved();
                }
            }
        };
        // Registered with the activity's LocalBroadcastManager; onDestroy unregisters from the
        // same one.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming makes this the instance the receiver answers for.
        instance = this;
        // A pager left with no pages was emptied elsewhere and is built again.
        if (adapter != null && adapter.getCount() == 0) {
            rebuild();
        }
    }

    /**
     * FavouritesFragment empties this pager before switching to the tab to show a folder; the pages
     * are built again when the tab comes into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null && adapter.getCount() == 0 && getView() != null) {
            rebuild();
        }
    }

    /**
     * Crumbs go back to the sources entry first, then the sources page is added, then FRAGMENT_ID
     * is reopened if set; the button is updated otherwise, since restoreLocation does that itself.
     */
    private void rebuild() {
        removeCrumbs(0);
        adapter.addFragment(SourcesListFragment.newInstance(disableSourceAdd));
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0);
        currentSiteId = -1;
        if (!DocumentsBaseFragment.FRAGMENT_ID.isEmpty()) {
            restoreLocation(DocumentsBaseFragment.FRAGMENT_ID);
        } else {
            updateFloatingButton();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Navigation

    private Site getSite(int siteId) {
        // Null when no site has that id.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        return realm.where(Site.class).equalTo("id", siteId).findFirst();
    }

    private Site getCurrentSite() {
        return currentSiteId < 0 ? null : getSite(currentSiteId);
    }

    private Item getItem(String id) {
        if (id == null) {
            return null;
        }
        return Utils.getItemById(getActivity(), id);
    }

    /**
     * Each call takes a service from the factory and makes this fragment its listener, so every
     * result comes back to onSuccess or onError here.
     */
    private ServiceInterface getService(Site site) {
        ServiceInterface service = SiteServiceFactory.getService(site);
        if (service != null) {
            service.setContext(getActivity());
            service.setListener(this);
        }
        return service;
    }

    private SourcesListFragment getSourcesListFragment() {
        // Page 0 holds the list of sources unless the adapter has been emptied.
        Fragment f = adapter.getFragment(0);
        return f instanceof SourcesListFragment ? (SourcesListFragment) f : null;
    }

    private void setSourcesListRefreshing(boolean refreshing) {
        SourcesListFragment f = getSourcesListFragment();
        if (f != null) {
            f.setRefreshing(refreshing);
        }
    }

    /**
     * A copy of the keys in insertion order, so index i is the crumb of page i.
     */
    private List<String> getCrumbKeys() {
        return new ArrayList<>(crumbs.keySet());
    }

    /**
     * The id of the folder shown last, or null at the root of the site.
     */
    private String getCurrentFolderId() {
        List<String> keys = getCrumbKeys();
        // Keys are the sources entry, the site id, then the folders. E.g. [sources, 12, MCM/12/a]
        // gives MCM/12/a, and [sources, 12] gives null.
        return keys.size() > 2 ? keys.get(keys.size() - 1) : null;
    }

    private void checkAuthorization(int siteId) {
        Site site = getSite(siteId);
        if (site == null) {
            return;
        }
        ServiceInterface service = getService(site);
        if (service == null) {
            Snackbar.make(getView(), R.string.mcm_source_not_supported, Snackbar.LENGTH_LONG).show();
            return;
        }
        // Remembered so the check's success knows which site to open; the list of sources shows a
        // spinner until the answer arrives.
        authorizingSiteId = siteId;
        setSourcesListRefreshing(true);
        service.checkAuthorization(site);
    }

    /**
     * Shows the root of a site as the second page, dropping whatever was open before.
     */
    private void openRootCatalogs(int siteId, boolean refresh) {
        Site site = getSite(siteId);
        if (site == null) {
            return;
        }
        // The selection is cleared first, because the pages that show it are dropped.
        disableMultiselect();
        currentSiteId = siteId;
        this.site = site;
        removeCrumbs(0);
        adapter.removeFragmentsTo(0);
        // The site's crumb key is its id as text, matching page 1.
        crumbs.put(String.valueOf(siteId), site.getName());
        adapter.addDirectoryFragment(String.valueOf(siteId), null);
        setIsInDetail(false);
        scrollPagerToEnd();
        SourcesListFragment list = getSourcesListFragment();
        if (list != null && list.getAdapter() != null) {
            // Marks the chosen site in the list of sources.
            list.getAdapter().setSelected(String.valueOf(siteId));
            list.getAdapter().notifyDataSetChanged();
        }
        updateFloatingButton();
        loadRootLists(refresh);
    }

    private void loadRootLists(boolean refresh) {
        Site site = getCurrentSite();
        if (site == null) {
            return;
        }
        ServiceInterface service = getService(site);
        // The site root is always page 1.
        setDirectoryRefreshing(1, true);
        service.getRootLists(site, refresh);
    }

    /**
     * Opens a folder chosen on the page at position: the pages after it are dropped and the folder
     * becomes the next page.
     */
    private void openDirectory(int position, String id) {
        Item folder = getItem(id);
        if (folder == null || !folder.isFolderFlag()) {
            return;
        }
        Site site = Utils.getSiteFromItem(getActivity(), folder.getId());
        if (site == null) {
            return;
        }
        // An unknown position or 0 is taken as the last page, e.g. three crumbs give position 2.
        if (position < 1) {
            position = Math.max(1, crumbs.size() - 1);
        }
        if (site.getId() != currentSiteId) {
            // A folder of another site (e.g. from the favourites) starts again from its root.
            restoreLocation(id);
            return;
        }
        List<String> keys = getCrumbKeys();
        // When the next page already shows this folder, it is reloaded without refresh and the
        // pages after it stay.
        if (position + 1 < keys.size() && keys.get(position + 1).equals(folder.getId())) {
            // Open already: show it and read it again.
            pager.setCurrentItem(position + 1);
            loadFolder(position + 1, folder.getId(), false);
            return;
        }
        disableMultiselect();
        // Crumbs and pages are cut at the same position, so keys and pages keep matching when the
        // folder is added.
        removeCrumbs(position);
        adapter.removeFragmentsTo(position);
        crumbs.put(folder.getId(), folder.getName());
        Fragment page = adapter.getFragment(position);
        if (page instanceof DirectoryFragment && ((DirectoryFragment) page).getAdapter() != null) {
            ((DirectoryFragment) page).getAdapter().setSelected(folder.getId());
            ((DirectoryFragment) page).getAdapter().notifyDataSetChanged();
        }
        adapter.addDirectoryFragment(folder.getId(), null);
        setIsInDetail(false);
        scrollPagerToEnd();
        updateFloatingButton();
        // The new page is the last one.
        loadFolder(adapter.getCount() - 1, folder.getId(), false);
    }

    /**
     * Loads the folders and then the files of a folder into Realm; the page is redrawn when both
     * are there.
     */
    private void loadFolder(int position, String folderId, boolean refresh) {
        Item folder = getItem(folderId);
        Site site = getCurrentSite();
        if (folder == null || site == null) {
            return;
        }
        // Saved for loadFileList and onSuccess, which carry on this load after the folder list
        // arrives.
        loadingFolderId = folderId;
        loadingPosition = position;
        loadingRefresh = refresh;
        setDirectoryRefreshing(position, true);
        ServiceInterface service = getService(site);
        // Subfolders come first; onSuccess for GET_FOLDER_LIST then calls loadFileList for the
        // files.
        service.getFolderList(folder, site, refresh, false);
    }

    private void loadFileList() {
        Item folder = getItem(loadingFolderId);
        Site site = getCurrentSite();
        if (folder == null || site == null) {
            // If the folder or site is gone between the two steps, the spinner stops and no files
            // are requested.
            setDirectoryRefreshing(loadingPosition, false);
            return;
        }
        ServiceInterface service = getService(site);
        service.getFileList(folder, site, loadingRefresh, false);
    }

    /**
     * Reloads the page at position from the server. The crumbs say which folder a page shows; the
     * id sent along is used only when the page is not known.
     */
    private void refreshDirectory(int position, String id) {
        List<String> keys = getCrumbKeys();
        // Positions 0 and 1 are the sources list and the site root; only the root can be reloaded,
        // and only while a site is open.
        if (position <= 1) {
            if (crumbs.size() > 1) {
                loadRootLists(true);
            }
            return;
        }
        // E.g. crumbs [sources, 12, MCM/12/a] with position 2 give MCM/12/a; a position past the
        // crumbs falls back to the id sent.
        String folderId = position < keys.size() ? keys.get(position) : id;
        Item folder = getItem(folderId);
        if (folder == null || !folder.isFolderFlag()) {
            // The id of a file names its folder up to the last "/".
            if (id != null && id.lastIndexOf("/") > 0) {
                // E.g. MCM/12/a/b.txt gives MCM/12/a.
                folder = getItem(id.substring(0, id.lastIndexOf("/")));
            }
        }
        if (folder == null) {
            // When no folder is found, the site root is reloaded instead.
            loadRootLists(true);
            return;
        }
        // Clamped to the last page, so a stale position still names an existing page.
        loadFolder(Math.min(position, adapter.getCount() - 1), folder.getId(), true);
    }

    /**
     * Reloads the folder the user is in, or the site's root.
     */
    private void refreshCurrentDirectory() {
        String folderId = getCurrentFolderId();
        if (folderId == null) {
            loadRootLists(true);
        } else {
            // The current folder is always the last page.
            loadFolder(crumbs.size() - 1, folderId, true);
        }
    }

    /**
     * Opens the pages down to a folder: the root of its site, then each folder above it.
     */
    private void restoreLocation(String folderId) {
        Item target = getItem(folderId);
        Site site = null;
        try {
            // A folder found in Realm gives its site; otherwise the id is read as a bare site id,
            // and a non-number leaves site null.
            site = target != null ? Utils.getSiteFromItem(getActivity(), target.getId()) : getSite(Integer.parseInt(folderId));
        } catch (NumberFormatException e) {
            Log_OC.i(LOG_TAG, "restoreLocation: no such folder " + folderId);
        }
        // An unknown or unmanaged site clears FRAGMENT_ID, so the next rebuild does not try it
        // again.
        if (site == null || !site.isManaged()) {
            DocumentsBaseFragment.FRAGMENT_ID = "";
            return;
        }
        List<Item> path = new ArrayList<>();
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        Item current = target;
        // Walks up through the parents and puts each at the front, so the list runs from the top
        // folder down to the target; it stops after 64 steps even if the parent links form a loop.
        while (current != null && path.size() < 64) {
            path.add(0, current);
            current = findParentFolder(realm, current);
        }

        currentSiteId = site.getId();
        this.site = site;
        removeCrumbs(0);
        adapter.removeFragmentsTo(0);
        crumbs.put(String.valueOf(site.getId()), site.getName());
        adapter.addDirectoryFragment(String.valueOf(site.getId()), null);
        // Only folders become pages; a file in the path is skipped.
        for (Item folder : path) {
            if (folder.isFolderFlag()) {
                crumbs.put(folder.getId(), folder.getName());
                adapter.addDirectoryFragment(folder.getId(), null);
            }
        }
        scrollPagerToEnd();
        updateFloatingButton();
        // More than two crumbs means a folder is last, so that folder is loaded; otherwise the
        // site's root list is.
        if (crumbs.size() > 2) {
            loadFolder(crumbs.size() - 1, getCurrentFolderId(), false);
        } else {
            loadRootLists(false);
        }
    }

    private Item findParentFolder(Realm realm, Item child) {
        // Scans the children of every folder in Realm for the child's id, so the cost grows with
        // the stored items; null when no folder holds it.
        RealmResults<Item> folders = realm.where(Item.class).equalTo("folderFlag", true).findAll();
        for (Item folder : folders) {
            if (folder.getFolder() == null) {
                continue;
            }
            for (Item i : folder.getFolder().getItems()) {
                if (i.getId().equals(child.getId())) {
                    return folder;
                }
            }
        }
        return null;
    }

    private void goBack() {
        int current = pager.getCurrentItem();
        // Only moves the pager back one page; crumbs and pages stay.
        if (current > 0) {
            pager.setCurrentItem(current - 1);
        }
    }

    private void hidePreview() {
        int last = adapter.getCount() - 1;
        // Acts only when the last page is a preview.
        if (last > 0 && adapter.getFragment(last) instanceof ItemPreviewFragment) {
            back(last);
            setIsInDetail(false);
            pager.setCurrentItem(adapter.getCount() - 1);
        }
    }

    /**
     * Goes back to the list of sources when the open site was removed or is no longer managed.
     */
    private void closeSiteIfRemoved() {
        // Nothing to check while no site is open.
        if (currentSiteId < 0) {
            return;
        }
        Site site = getSite(currentSiteId);
        if (site == null || !site.isManaged()) {
            currentSiteId = -1;
            this.site = null;
            disableMultiselect();
            removeCrumbs(0);
            adapter.removeFragmentsTo(0);
            pager.setCurrentItem(0);
            clearSP();
            updateFloatingButton();
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The folder shown is where the tab opens again when it is rebuilt.
        List<String> keys = getCrumbKeys();
        // Page 0, the list of sources, is never saved, so the tab reopens the last site root or
        // folder shown.
        if (position > 0 && position < keys.size()) {
            DocumentsBaseFragment.FRAGMENT_ID = keys.get(position);
        }
        updateFloatingButton(position);
    }

    /**
     * The "+" sheet (new folder, uploads) is offered on every page of an open site, also at its
     * root, where ManageBottomLayout leaves a SharePoint site only the new folder.
     */
    private void updateFloatingButton(int position) {
        boolean multiselection = multiselection_view != null && multiselection_view.getVisibility() == View.VISIBLE;
        // Shown on any page past the list of sources while a site is open, and hidden in
        // multiselection or a detail view.
        showFloatingButton(position > 0 && currentSiteId >= 0 && !multiselection && !isInDetails());
    }

    private void updateFloatingButton() {
        // Uses the last crumb's page, which is where navigation leaves the pager.
        updateFloatingButton(crumbs.size() - 1);
    }

    @Override
    public void setItemsToAdapter(int position) {
        Fragment f = adapter.getFragment(position);
        if (f instanceof DirectoryFragment) {
            ((DirectoryFragment) f).redraw();
        }
    }

    private void redrawDirectories() {
        if (adapter == null) {
            return;
        }
        // Starts at 1 because page 0 is the list of sources.
        for (int i = 1; i < adapter.getCount(); i++) {
            setItemsToAdapter(i);
        }
    }

    private void setDirectoryRefreshing(int position, boolean refreshing) {
        Fragment f = adapter.getFragment(position);
        if (f instanceof DirectoryFragment) {
            ((DirectoryFragment) f).setRefreshLayout(refreshing);
        }
    }

    private void stopAllRefreshing() {
        setSourcesListRefreshing(false);
        for (int i = 1; i < adapter.getCount(); i++) {
            setDirectoryRefreshing(i, false);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Actions

    private void showManageSheet() {
        Site site = getCurrentSite();
        if (site == null) {
            return;
        }
        String folderId = getCurrentFolderId();
        // At the site root the sheet gets the site id; inside a folder it gets the folder id.
        ManageBottomLayout layout = folderId == null
                ? ManageBottomLayout.newInstance(site.getId())
                : ManageBottomLayout.newInstance(folderId);
        layout.show();
    }

    private void openDetail(String itemId) {
        // Kept for the download result, which opens it again from a fresh Realm copy.
        item = getItem(itemId);
        if (item == null || item.isFolderFlag()) {
            return;
        }
        // OpenFile shows its progress in this activity while the file downloads
        DocumentProgress.getInstance(getActivity());
        ActionInterface action = new OpenFile(getActivity(), this);
        action.doAction(item);
    }

    private void addFolder(String folderName) {
        Site site = getCurrentSite();
        if (site == null || folderName == null) {
            // No request follows, so the progress dialog is closed here.
            DocumentProgress.hideProgressDialog();
            return;
        }
        // Null at the site root, so the folder is created there.
        Item target = getItem(getCurrentFolderId());
        ServiceInterface service = getService(site);
        service.addFolder(site, target, folderName);
    }

    private void uploadLocalFile(String localItemId) {
        Item localItem = getItem(localItemId);
        Site site = getCurrentSite();
        if (localItem == null || site == null) {
            return;
        }
        pendingUploadItemId = localItemId;
        pendingUploadPath = null;
        // The folder shown now is captured as the target before the check runs.
        pendingUploadTargetId = getCurrentFolderId();
        startUpload();
    }

    private void uploadFromDevice(int siteId, String folderId, String path) {
        if (path == null) {
            return;
        }
        // A different site named by the broadcast becomes the current one, while the pages stay as
        // they were.
        if (siteId >= 0 && siteId != currentSiteId) {
            Site site = getSite(siteId);
            if (site == null) {
                return;
            }
            currentSiteId = siteId;
            this.site = site;
        }
        pendingUploadItemId = null;
        pendingUploadPath = path;
        // E.g. "12" and "MCM/12/0" count as the root and give null; any other id is kept.
        pendingUploadTargetId = isSiteRoot(folderId) ? null : folderId;
        startUpload();
    }

    /**
     * The root of a site is named by the site id alone or as "MCM/<siteId>/0".
     */
    private boolean isSiteRoot(String folderId) {
        if (folderId == null || folderId.isEmpty()) {
            return true;
        }
        if (folderId.matches("\\d+")) {
            return true;
        }
        // Any first part, then a number, then 0, e.g. "MCM/12/0".
        return folderId.matches("[^/]+/\\d+/0");
    }

    /**
     * Checks first that the target folder still exists on the server; the upload starts when the
     * service confirms it (onSuccess "fileExists").
     */
    private void startUpload() {
        Site site = getCurrentSite();
        if (site == null) {
            return;
        }
        Item target = getItem(pendingUploadTargetId);
        ServiceInterface service = getService(site);
        // A root target has no item to check, so the upload starts at once.
        if (target != null) {
            // The call place comes back as the fourth part of the result, the page as the last.
            service.checkIfExists(target, UPLOAD_CALL_PLACE, crumbs.size() - 1);
        } else {
            doUpload();
        }
    }

    private void doUpload() {
        Site site = getCurrentSite();
        // Nothing pending means this check answered an upload that was already done or dropped.
        if (site == null || (pendingUploadItemId == null && pendingUploadPath == null)) {
            return;
        }
        Item target = getItem(pendingUploadTargetId);
        DocumentProgress.getInstance(getActivity());
        DocumentProgress.showProgressDialog(getString(R.string.file_uploading));
        ServiceInterface service = getService(site);
        if (pendingUploadItemId != null) {
            Item localItem = getItem(pendingUploadItemId);
            if (localItem == null) {
                DocumentProgress.hideProgressDialog();
                return;
            }
            service.uploadFile(site, localItem, target, crumbs);
        } else {
            service.uploadFile(site, pendingUploadPath, target);
        }
        // Cleared after the call, so a second fileExists answer does not upload again.
        pendingUploadItemId = null;
        pendingUploadPath = null;
    }

    private List<Item> getSelectedItems() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        // Items with isSynchronized set form the selection, and disableMultiselect clears it.
        RealmResults<Item> results = realm.where(Item.class).equalTo("isSynchronized", true).findAll();
        // Copied into a plain list; the items themselves are still the objects Realm returned.
        return new ArrayList<>(results.subList(0, results.size()));
    }

    private void deleteSelectedItems() {
        final List<Item> selected = getSelectedItems();
        final Site site = getCurrentSite();
        if (selected.isEmpty() || site == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MCMDialogStyle);
        builder.setTitle(R.string.mcm_delete_file).setMessage(R.string.mcm_delete_selected_from_server);
        // The site and selection are captured when the dialog opens; the progress dialog closes in
        // onSuccess or onError.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocumentProgress.getInstance(getActivity());
                DocumentProgress.showProgressDialog(getString(R.string.FileDeleting));
                ServiceInterface service = getService(site);
                service.deleteItemsFromServer(selected);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void downloadSelectedItems() {
        Site site = getCurrentSite();
        if (site == null) {
            return;
        }
        List<Item> files = new ArrayList<>();
        for (Item i : getSelectedItems()) {
            // Only files not yet downloaded; folders and downloaded files are left out.
            if (!i.isFolderFlag() && (i.getFile() == null || !i.getFile().isDownloaded())) {
                files.add(i);
            }
        }
        // The selection is cleared before the downloads start; the list already holds the items.
        disableMultiselectAndRefresh();
        if (files.isEmpty()) {
            Snackbar.make(getView(), R.string.mcm_nothing_to_download, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Counted down once per finished download in onSuccess, or once per failure in onError.
        pendingDownloads = files.size();
        DocumentProgress.getInstance(getActivity());
        DocumentProgress.showProgressDialog(getString(R.string.FileDownloading));
        for (Item file : files) {
            // A new service per file, each reporting back to this fragment.
            ServiceInterface service = getService(site);
            service.downloadFile(file, true, ItemAction.MULTISELECT_DOWNLOAD);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Multiselection

    private void onModificationMode(boolean isModificationMode) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        long selected = realm.where(Item.class).equalTo("isSynchronized", true).count();
        // The bar opens only with a selection in modification mode, and closes only with none
        // outside it; other cases only update the counter.
        if (selected > 0 && isModificationMode) {
            multiselection_view.setVisibility(View.VISIBLE);
            showFloatingButton(false);
        } else if (selected == 0 && !isModificationMode) {
            disableMultiselectAndRefresh();
        }
        // The counter text is the items label followed by the count.
        multiselection_counter.setText(getString(R.string.items_text) + " " + selected);
    }

    private void disableMultiselect() {
        final List<Item> list = getSelectedItems();
        if (!list.isEmpty()) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
            // All flags are cleared in one transaction.
            realm.beginTransaction();
            for (Item i : list) {
                i.setIsSynchronized(false);
            }
            realm.commitTransaction();
        }
        if (multiselection_view != null) {
            multiselection_view.setVisibility(View.GONE);
        }
        if (adapter != null) {
            for (int i = 1; i < adapter.getCount(); i++) {
                Fragment f = adapter.getFragment(i);
                if (f instanceof DirectoryFragment && ((DirectoryFragment) f).getAdapter() != null) {
                    ((DirectoryFragment) f).getAdapter().setMultiselectIsActive(false);
                }
            }
        }
    }

    protected void disableMultiselectAndRefresh() {
        disableMultiselect();
        redrawDirectories();
        updateFloatingButton();
    }

    // ---------------------------------------------------------------------------------------------
    // Options menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.documents_sources_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A site counts as open only with a site crumb and a current site id.
        boolean siteOpen = crumbs != null && crumbs.size() > 1 && currentSiteId >= 0;
        MenuItem search = menu.findItem(R.id.action_search);
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        Site site = siteOpen ? getCurrentSite() : null;
        if (search != null) {
            // Search is shown only for site types that support it.
            search.setVisible(site != null && SearchDialogFragment.isSearchSupported(site));
        }
        if (refresh != null) {
            refresh.setVisible(siteOpen);
        }
        menu.findItem(R.id.action_filter).setVisible(siteOpen);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
            Site site = getCurrentSite();
            if (site != null) {
                SearchDialogFragment.newInstance(site.getId(), Tools.isTablet(getActivity()))
                        .show(getChildFragmentManager(), "SearchDialogFragment");
            }
            return true;
        } else if (menuItem.getItemId() == R.id.action_refresh) {
            refreshCurrentDirectory();
            return true;
        } else if (menuItem.getItemId() == R.id.action_filter) {
            // Edits the shared FILTER; the pages redraw when the dialog closes.
            FilterDialogFragment.getInstance(Tools.isTablet(getActivity()), FILTER, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    redrawDirectories();
                }
            }).show(getChildFragmentManager(), "FilterDialogFragment");
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // ---------------------------------------------------------------------------------------------
    // Service results

    private void showMessage(String message) {
        if (isAdded() && getView() != null && message != null && !message.isEmpty()) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(String content) {
        // Results that arrive after the fragment left its activity are dropped.
        if (!isAdded()) {
            return;
        }
        Log_OC.i(LOG_TAG, "onSuccess " + content);
        if (ServiceInterface.CHECK_AUTHENTICATION.equals(content)) {
            setSourcesListRefreshing(false);
            // Only a check started here opens the site; the id is cleared first, so a second
            // answer does nothing.
            if (authorizingSiteId >= 0) {
                int siteId = authorizingSiteId;
                authorizingSiteId = -1;
                markAuthorized(siteId);
                openRootCatalogs(siteId, false);
            }
        } else if (content.startsWith(ServiceInterface.GET_ROOT_LIST)) {
            setSourcesListRefreshing(false);
            setDirectoryRefreshing(1, false);
            setItemsToAdapter(1);
            updateFloatingButton();
        } else if (content.startsWith(ServiceInterface.GET_FOLDER_LIST)) {
            // The folders show at once; the files follow, and the spinner stops when they arrive.
            setItemsToAdapter(loadingPosition);
            loadFileList();
        } else if (content.startsWith(ServiceInterface.GET_FILE_LIST)) {
            setDirectoryRefreshing(loadingPosition, false);
            setItemsToAdapter(loadingPosition);
            updateFloatingButton();
        } else if (content.startsWith(ServiceInterface.ADD_FOLDER)) {
            DocumentProgress.hideProgressDialog();
            refreshCurrentDirectory();
        } else if (content.startsWith(ServiceInterface.UPLOAD_FILE)) {
            DocumentProgress.hideProgressDialog();
            showMessage(getString(R.string.mcm_file_uploaded));
            refreshCurrentDirectory();
        } else if (content.startsWith(ServiceInterface.CHECH_IF_FILE_EXISTS)) {
            // "fileExists;name;id;callPlace;position": the target is there, the upload can go.
            String[] parts = content.split(";");
            // E.g. "fileExists;a.pdf;MCM/12/a;upload;2" has upload as its fourth part.
            if (parts.length > 3 && UPLOAD_CALL_PLACE.equals(parts[3])) {
                doUpload();
            }
        } else if (content.startsWith(ServiceInterface.DELETE_ITEM_FROM_REALM)) {
            // The item id is everything after the name and a dash.
            String realmItemId = content.substring((ServiceInterface.DELETE_ITEM_FROM_REALM + "-").length());
            Item deleted = getItem(realmItemId);
            if (deleted != null) {
                removeRealmItem(deleted);
            }
            redrawDirectories();
        } else if (content.startsWith(ServiceInterface.DELETE_REMOTE_FILE)) {
            DocumentProgress.hideProgressDialog();
            // Tells the next directory picker redraw to skip one reload.
            isDeleted = true;
            disableMultiselect();
            // The text after the dash when there is one, otherwise the default message.
            String message = content.startsWith(ServiceInterface.DELETE_REMOTE_FILE + "-")
                    ? content.substring((ServiceInterface.DELETE_REMOTE_FILE + "-").length()) : getString(R.string.mcm_items_deleted);
            // The services add the item's id ("MCM/<site id>/...") after the message.
            if (message.contains("-MCM/")) {
                // E.g. "Deleted-MCM/12/a" becomes "Deleted".
                message = message.substring(0, message.indexOf("-MCM/"));
            }
            showMessage(message);
            sendRefreshBroadcasts();
            refreshCurrentDirectory();
        } else if (ServiceInterface.COPY.equals(content) || ServiceInterface.MOVE.equals(content)) {
            DocumentProgress.hideProgressDialog();
            disableMultiselect();
            showMessage(getString(ServiceInterface.COPY.equals(content) ? R.string.item_copied : R.string.item_moved));
            sendRefreshBroadcasts();
            refreshCurrentDirectory();
        } else if (content.startsWith(ServiceInterface.RENAME_ITEM)) {
            DocumentProgress.hideProgressDialog();
            sendRefreshBroadcasts();
            refreshCurrentDirectory();
        } else if (content.contains(ServiceInterface.DOWNLOAD_FILE) && content.contains(ItemAction.MULTISELECT_DOWNLOAD.getValue())) {
            onMultiselectDownloadFinished(content.substring(content.indexOf(ItemAction.MULTISELECT_DOWNLOAD.getValue())
                    + ItemAction.MULTISELECT_DOWNLOAD.getValue().length()));
        } else if (content.contains(ServiceInterface.DOWNLOAD_FILE) && content.contains(ItemAction.OPEN.getValue())) {
            DocumentProgress.hideProgressDialog();
            if (item != null) {
                // A fresh copy from Realm that includes the file just downloaded.
                item = getItem(item.getId());
                if (item != null) {
                    new OpenFile(getActivity(), this).doAction(item);
                }
            }
        } else if (content.contains(ServiceInterface.DOWNLOAD_FILE) && content.contains(ItemAction.DOWNLOAD_TO_LOCAL.getValue())) {
            DocumentProgress.hideProgressDialog();
            showMessage(getString(R.string.mcm_downloaded));
            sendRefreshBroadcasts();
            redrawDirectories();
        } else if (ServiceInterface.CHECK_OUT_FILE.equals(content)) {
            DocumentProgress.hideProgressDialog();
            showMessage(getString(R.string.file_is_check_out));
            redrawDirectories();
        } else if (ServiceInterface.CHECK_IN_FILE.equals(content)) {
            DocumentProgress.hideProgressDialog();
            showMessage(getString(R.string.check_in_success));
            redrawDirectories();
        } else if (ServiceInterface.UNDO_CHECKOUT.equals(content)) {
            DocumentProgress.hideProgressDialog();
            showMessage(getString(R.string.ServiceErrorUndoCheckOutSuccess));
            redrawDirectories();
        } else if (content.startsWith(ServiceInterface.GET_USER_INFO)) {
            DocumentProgress.hideProgressDialog();
            if (item != null) {
                new Subversion(getActivity(), this).undoCheckOut(content, item);
            }
        } else if (ServiceInterface.DOWNLOAD_FILE_TO_DEVICE.equals(content)) {
            showMessage(getString(R.string.mcm_downloaded_to_device));
        } else if (ActionInterface.FAVOURITE_ACTION.equals(content) || ActionInterface.REMOVE_FROM_LOCAL.equals(content)) {
            sendRefreshBroadcasts();
            redrawDirectories();
        } else {
            // Any other result closes the progress dialog and all spinners, so an unlisted result
            // never leaves them running.
            DocumentProgress.hideProgressDialog();
            stopAllRefreshing();
        }
    }

    /**
     * Called once per file; the new file is encrypted when the site asks for encrypted files.
     */
    private void onMultiselectDownloadFinished(String itemId) {
        pendingDownloads--;
        Site site = getCurrentSite();
        if (site != null && site.isFileEncrypted() && getItem(itemId) != null) {
            new EncryptFile(getActivity(), itemId, false).doEncrypt();
        }
        // Checked with <= and reset to 0, so extra calls cannot push the count below zero.
        if (pendingDownloads <= 0) {
            pendingDownloads = 0;
            DocumentProgress.hideProgressDialog();
            showMessage(getString(R.string.mcm_downloaded));
            sendRefreshBroadcasts();
            redrawDirectories();
        }
    }

    private void markAuthorized(int siteId) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        Site site = realm.where(Site.class).equalTo("id", siteId).findFirst();
        // Writes only when the flag changes, so no transaction is opened otherwise.
        if (site != null && !site.isAuthorized()) {
            realm.beginTransaction();
            site.setAuthorized(true);
            realm.commitTransaction();
        }
    }

    /**
     * The other tabs list the same items (local copies, favourites, recents).
     */
    private void sendRefreshBroadcasts() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(LocalFilesFragment.REFRESH_LOCAL));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(REFRESH_ITEMS));
    }

    @Override
    public void onError(String code, String message) {
        if (!isAdded()) {
            return;
        }
        Log_OC.e(LOG_TAG, "onError " + code + ": " + message);
        // Every error closes the progress dialog and stops all spinners before it is sorted.
        DocumentProgress.hideProgressDialog();
        stopAllRefreshing();
        if (message == null) {
            message = "";
        }
        // A sign-in failure drops the pending site, so a late success does not open it.
        if (ServiceInterface.CHECK_AUTHENTICATION.equals(code) || "login".equals(code)) {
            authorizingSiteId = -1;
            showMessage(message.isEmpty() ? getString(R.string.mcm_authorization_failed) : getString(R.string.mcm_authorization_failed) + ": " + message);
        } else if (code.startsWith(ServiceInterface.CHECH_IF_FILE_EXISTS)) {
            // The target folder is gone; the service has said so, the listing is reloaded.
            pendingUploadItemId = null;
            pendingUploadPath = null;
            refreshCurrentDirectory();
        } else if (code.contains(ServiceInterface.DELETE_REMOTE_FILE) || "deleteFromServer".equals(code)) {
            disableMultiselect();
            // With 409 or 404 in the message, the local Realm item is removed as well.
            if (message.contains("409") || message.contains("404")) {
                // The id is what remains after that fixed prefix.
                String realmItemId = code.replace("deleteRemoteFile-OPERATION_FAILED-", "");
                Item deleted = getItem(realmItemId);
                if (deleted != null) {
                    removeRealmItem(deleted);
                }
            }
            showMessage(getString(R.string.ServiceErrorRemoteFileDeleteFailed));
            redrawDirectories();
        } else if (code.contains(ServiceInterface.DOWNLOAD_FILE)) {
            // A failure still counts down the multiselect downloads.
            if (pendingDownloads > 0) {
                pendingDownloads--;
            }
            showMessage(message.contains("404") ? getString(R.string.file_not_exists) : getString(R.string.couldnt_download_file));
        } else if (code.contains(ServiceInterface.CHECK_OUT_FILE) && message.contains("423")) {
            if (item != null) {
                new Subversion(getActivity(), this).getUserInfo(item, message);
            }
        } else if (message.contains("time")) {
            showMessage(getString(R.string.error_timeout));
        } else {
            showMessage(message.isEmpty() ? getString(R.string.unexprected_server_error) : message);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is ignored when no progress bar exists.
        if (DocumentProgress.getProgressBar() != null) {
            DocumentProgress.setProgress(progress);
        }
    }

    @Override
    public void onCancel() {
        DocumentProgress.hideProgressDialog();
        stopAllRefreshing();
    }
}
