/*
 * Base for fragments that browse a path through a ViewPager, one page per level, with a crumbs map
 * whose entries match the pages. Subclasses build the controls and fill the adapter, while this
 * class reacts to page changes on phones. Selecting an earlier page updates the back crumb and,
 * after a delay, trims later crumbs and adapter fragments and clears the selection on the page now
 * shown. The crumb count and a Realm count of items flagged isSynchronized decide whether the
 * floating button and multiselection bar show. removeRealmItem either moves a downloaded file to a
 * name-based path or deletes the Realm record and any cached copy.
 */
package com.cyravia.mcm.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.FileViewerAdapter;
import com.cyravia.mcm.controls.MCMViewPager;
import com.cyravia.mcm.controls.ObservableLinkedHashMap;
import com.cyravia.mcm.controls.floatingactionbutton.FloatingActionButton;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Subclasses must build the views, set adapter, pager and crumbs, and fill pages through
 * setItemsToAdapter.
 */
public abstract class PagerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public static final String MCM_PREVIOUS_TAB = "MCM_PREVIOUS_TAB";
    public static final String REFRESH_REALM_ITEMS_AND_BACK = "MCM_REFRESH_REALM_LIST";
    public static final String MCM_DISABLE_MULTISELECT = "MCM_DISABLE_MULTISELECT";

    /**
     * Compared against crumbs.size(): one crumb means only the sources list is shown, more than
     * ROOT_CATALOG means below a root catalog.
     */
    protected static final int SOURCES_CATALOGS = 1;
    public static final int IS_MODIFIED_FILE_FROM_GOOGLEDRIVE_ROOT_CATALOG = 3;
    protected static final int ROOT_CATALOG = 2;
    /**
     * Only stored and returned here through setIsInDetail and isInDetails.
     */
    private boolean isInDetail = false;
    public View multiselection_view;
    protected FileViewerAdapter adapter;
    protected View crumb;
    protected View crumbBack;
    protected ImageView copy_image;
    protected ImageView move_image;
    protected ImageView delete_image;
    protected ImageView download_image;
    protected ImageView favorite_image;
    protected FloatingActionButton floatingActionButton;
    protected TextView crumbBackText;
    protected TextView multiselection_counter;
    protected ObservableLinkedHashMap<String, String> crumbs;
    protected int position;
    protected Site site;
    protected MCMViewPager pager;
    protected View back_multiselection;
    protected View view;
    /**
     * running stops a second trimming runnable from starting while one runs; pos keeps the last
     * selected position so reselecting the same page does nothing.
     */
    private boolean running = false;
    private int pos = 0;

    public LinkedHashMap<String, String> getCrumbs(){
        return crumbs;
    }

    protected abstract void setupControls();

    protected abstract void initControls(View view);

    public abstract void setItemsToAdapter(int position);

    /**
     * Posts to the calling thread's looper, so it must be called on a thread with one; the last
     * index is read when the runnable runs 300 ms later.
     */
    protected void scrollPagerToEnd() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(adapter.getItems().size() - 1);
            }
        }, 300);
    }

    /**
     * Removes from the last entry backwards down to, but not including, positionNotRemoved. For
     * five crumbs and 2, entries 4 and 3 go. The key list is rebuilt each pass because the map
     * shrinks.
     */
    protected void removeCrumbs(int positionNotRemoved) {
        int size = crumbs.size() - 1;
        for (int i = size; i > positionNotRemoved; i--) {
            String key = new ArrayList<String>(crumbs.keySet()).get(i);
            crumbs.remove(key);
        }
        // Back at the first level, so the activity rebuilds its options menu.
        if(positionNotRemoved == 0 && getActivity() != null){
            getActivity().invalidateOptionsMenu();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int positionAdapter) {
        // Tablets skip all crumb and trimming handling.
        if (!Tools.isTablet(getActivity())) {
            position = positionAdapter;
            if (crumb != null) {
                if (positionAdapter > 0) {
                    crumb.setVisibility(View.VISIBLE);
                    ArrayList<String> crumbList = new ArrayList<>(crumbs.values());
                    // Crumbs can be fewer than pages, so the title is set only when an entry
                    // exists.
                    if (positionAdapter < crumbList.size()) {
                        crumbBackText.setText(crumbList.get(positionAdapter));
                    }
                } else {
                    crumb.setVisibility(View.GONE);
                }
            }

            // Trimming starts only when no run is pending, the page changed and the position is
            // still inside the adapter.
            if(!running && position != pos && adapter.getCount() - 1 >= position) {
                // Runs after 350 ms and reads the position field then, which later selections may
                // have changed; positionAdapter stays the value captured here.
                pager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        running = true;
                        removeCrumbs(position);
                        adapter.removeFragmentsTo(position);
                        // Checked again because removeFragmentsTo may have shortened the adapter.
                        if(adapter.getCount() - 1 >= positionAdapter) {
                            Fragment fr = adapter.getItem(positionAdapter);
                            if(fr instanceof DirectoryFragment){
                                if(((DirectoryFragment) fr).getAdapter() != null){
                                    ((DirectoryFragment) fr).getAdapter().setSelected("");
                                    ((DirectoryFragment) fr).getAdapter().notifyDataSetChanged();
                                }
                            }else if(fr instanceof SourcesListFragment){
                                // Resets the shared static id whenever the sources list becomes
                                // the current page.
                                clearSP();
                                if(((SourcesListFragment) fr).getAdapter() != null){
                                    ((SourcesListFragment) fr).getAdapter().setSelected("");
                                    ((SourcesListFragment) fr).getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                        // Cleared at the end only; an exception inside the runnable would leave it
                        // set and block later trimming.
                        running = false;
                    }
                }, 350);
            }
            pos = position;
        }
    }

    protected void clearSP() {
        // Static field, so every DocumentsBaseFragment instance sees the reset.
        DocumentsBaseFragment.FRAGMENT_ID = "";
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    protected void checkMultiselectionViewVisibility() {
        // Opens its own Realm instance and closes it once the count is read.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        long selectedItemsSize = realm
                .where(Item.class)
                .equalTo("isSynchronized", true)
                .count();
        realm.close();

        // A positive count only updates the counter text; showing the view is left to callers.
        if (selectedItemsSize > 0) {
            multiselection_counter.setText(getString(R.string.items_text) + " " + selectedItemsSize);
        } else {
            multiselection_view.setVisibility(View.GONE);
        }
    }

    /**
     * With one crumb both the button and the bar are hidden. With two, the button shows only for a
     * Google site; with three or more it shows for any site.
     */
    protected void checkFloatingButtonAndModificationViewVisibility(Site site){
        if(crumbs != null) {
            boolean isNotInSharePointRootCatalog = crumbs.size() > ROOT_CATALOG;
            if (crumbs.size() == SOURCES_CATALOGS){
                showFloatingButton(false);
                multiselection_view.setVisibility(View.GONE);
            } else {
                checkMultiselectionViewVisibility();
                showFloatingButton(isInGoogle(site) || isNotInSharePointRootCatalog ? true : false);
            }
        }
    }
    protected void showFloatingButton(boolean showItem) {
        if (floatingActionButton != null) {
            if (showItem) {
                // Only GONE and VISIBLE are switched; an INVISIBLE button is left as it is.
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Fills the previous page first, then drops the fragments after it.
     */
    public void back(int position) {
        setItemsToAdapter(position - 1);
        adapter.removeFragmentsTo(position - 1);
    }

    public boolean isInDetails() {
        return isInDetail;
    }

    public void setIsInDetail(boolean inDetail) {
        this.isInDetail = inDetail;
    }

    public boolean isInGoogle(Site site){
        return site != null && site.getGoogleSite() != null;
    }

    /**
     * Downloaded items keep their record and get their file moved; other items lose the record and
     * any cached file.
     */
    public void removeRealmItem(Item realmItem) {
        Item item = Mapper.mapItem(realmItem);
        Site site = Utils.getSiteFromItem(getContext(), item.getId());
        if (item.getFile().isDownloaded()) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getContext()));
            realm.beginTransaction();
            // Finds the folder that lists the item; when none does, the item is taken out of the
            // site's own list.
            Folder result = realm.where(Folder.class)
                    .equalTo("items.id", item.getId())
                    .findFirst();

            RealmList<Item> list;
            if (result == null) {
                list = site.getItems();
            } else {
                list = result.getItems();
            }
            list.remove(item);
            item.setServerPath("/");
            item.setFavourited(false);
            item.setLastOpenedDate(0);
            item.getFile().setEncrypted(false);

            // Downloaded items of the active user with the same name; their count feeds the
            // duplicate name.
            RealmResults<Item> items = realm.where(Item.class)
                    .equalTo("file.downloaded", true)
                    .equalTo("user.active", true)
                    .equalTo("name",item.getName())
                    .findAll();
            // The result of sort is discarded, so items stays in its original order.
            items.sort("name", Sort.DESCENDING);
            String localName;
            if(site.getType() != Site.Type.GOOGLEDRIVE.getValue()) {
                if (items.size() > 1) {
                    // Given the count and the last item of the results to build a distinct name.
                    localName = Tools.changeNameForDuplicate(item.getName(), items.size(), items.get(items.size() - 1));
                }else{
                    localName = item.getName();
                }
            }else{
                // Google Drive files are stored under their item id prefixed to the name
                localName = item.getItemId()+item.getName();
            }
            StringBuilder id = new StringBuilder();
            StringBuilder id_folder = new StringBuilder();
            // Fills id with the new file path and id_folder with its folder, both relative to the
            // local root.
            Tools.getLocalFile(item, id, id_folder, localName);
            // The file is copied from its id-based path to the newly computed location and then
            // the old file is deleted; if the copy throws, the old file stays and so does the id
            // that points to it.
            File source = new File(Tools.getLocalRootFolder() + item.getId());
            File destinatio_folder_file = new File(Tools.getLocalRootFolder() + id.toString());
            File destination_folder = new File(Tools.getLocalRootFolder() + id_folder.toString());
            try {
                Tools.copyFile(source, destination_folder, destinatio_folder_file);
                Tools.removeFile(Tools.getLocalRootFolder() + item.getId());
                // The new id is that path without its first character.
                item.setId(id.toString().substring(1));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Committed even when the copy fails, so the list removal and the reset fields are
            // kept.
            realm.commitTransaction();
            realm.close();
        } else {
            if (item.isCached()) {
                // A cached copy is stored under the item id in the cache folder.
                Tools.removeFile(Tools.getCacheRootFolder(getContext()) + item.getItemId());
            }
            Realm realm = Realm.getInstance(RealmConfig.getConfig(getContext()));
            realm.beginTransaction();
            Item itemToRemove = realm
                    .where(Item.class)
                    .equalTo("id", item.getId())
                    .findFirst();
            // The record is looked up again by id inside this transaction before it is deleted.
            itemToRemove.removeFromRealm();
            realm.commitTransaction();
            realm.close();
        }
    }
}
