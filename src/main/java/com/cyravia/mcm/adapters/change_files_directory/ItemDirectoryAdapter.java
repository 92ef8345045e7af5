/*
 * Shows the children of one directory, or the top-level items of a site, as a RecyclerView list
 * and turns taps on folders into local broadcasts. Data enters either through setData, which
 * re-sorts a given RealmResults, or through redraw, which looks up parentId in Realm and copies
 * its children into mDataset. Both paths put folders before files and then sort by name, and
 * nothing appears until one of them has run. onBindViewHolder draws each row from mDataset and the
 * selected id. Its click listener calls sendOpenEvent, which tags the broadcast with
 * fragmentPosition so the receiver knows which pager page the tap came from.
 */
package com.cyravia.mcm.adapters.change_files_directory;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper adapter to represent the content of the directory Fragments in the ViewPager
 */
public class ItemDirectoryAdapter extends RecyclerView.Adapter<ItemDirectoryAdapter.ViewHolder> {

    /**
     * Intent extra keys and action names shared with receivers; the two site-id params have the
     * same value, so a site id travels under one key for both actions.
     */
    public final static String DIRECTORY_ID_PARAM = "DIRECTORY_ID_PARAM";
    public static final String FRAGMENT_POSITION = "MCM_FRAGMENT_POSITION";
    public static final String PAGER_DISABLE = "MCM_DISALLOW_PAGER";
    public static final String PAGER_DISABLE_PARAM = "DISABLED";
    public static final String CHECK_AUTHORIZATION = "MCM_CHECK_AUTHORIZATION";
    public static final String CHECK_AUTHORIZATION_PARAM = "MCM_SITE_ID";
    public static final String OPEN_ROOT_CATALOGS = "MCM_OpenRootCatalogs";
    public static final String OPEN_ROOT_CATALOGS_PARAM = "MCM_SITE_ID";
    public static final String ROOT_CATALOGS_REFRESH = "MCM_ROOT_REFRESH";
    protected Context mContext;
    protected List<Item> mDataset;
    /**
     * Id of the item drawn with the gray background; null means no row is highlighted.
     */
    protected String selected;
    /**
     * Index of the owning page in the pager, sent with every open event.
     */
    protected int fragmentPosition;
    /**
     * Either an item id or, when no item has that id, a numeric site id; null or empty makes
     * redraw skip loading.
     */
    private String parentId;
    private ListListener listListener;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime, shared by all rows so the
     * debounce spans the whole list.
     */
    private long mLastClickTime = 0;

    /**
     * Starts with an empty list; rows appear only after setData or redraw fills mDataset.
     */
    public ItemDirectoryAdapter(Context context, String parentId, int fragmentPosition) {
        this.mContext = context;
        this.parentId = parentId;
        this.mDataset = new ArrayList<>();
        this.fragmentPosition = fragmentPosition;
    }

    @Override
    public ItemDirectoryAdapter.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.directory_item, parent, false);
        ItemDirectoryAdapter.ViewHolder
                viewHolder = new ItemDirectoryAdapter.ViewHolder(view);

        // The ripple effect is attached once per created holder, not on every bind.
        MaterialRippleLayout.on(viewHolder.wrapper)
                .rippleOverlay(true)
                .rippleAlpha((float) 0.2)
                .rippleColor(mContext.getResources().getColor(R.color.m42_light_gray))
                .rippleHover(true)
                .create();

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemDirectoryAdapter.ViewHolder holder, final int position) {
        Item item = mDataset.get(position);
        if (item != null) {

            holder.name.setText(item.getName());
            holder.name.setTextColor(Tools.getColor(mContext, R.color.black));
            // Hidden on every bind because this list never shows download, favourite or checkout
            // state.
            holder.downloaded.setVisibility(View.GONE);
            holder.favourited.setVisibility(View.GONE);
            holder.checkedOut.setVisibility(View.GONE);
            holder.extendView.setVisibility(View.GONE);
            // Both branches set a color so that a recycled holder which was highlighted before is
            // reset.
            if ((selected != null) && (item.getId().equals(selected))) {
                holder.wrapper.setBackgroundColor(Tools.getColor(mContext, R.color.m42_light_gray));
            } else {
                holder.wrapper.setBackgroundColor(Tools.getColor(mContext, R.color.white));
            }

            if (item.isFolderFlag()) {
                Glide.with(mContext).load(R.drawable.folder).fitCenter().into(holder.image);
            } else {
                int resource = Tools.getThumbForFile(item.getName());
                Glide.with(mContext).load(resource).fitCenter().into(holder.image);
            }

            // The listener captures the bound position, so it re-checks that position against
            // mDataset in case the list shrank before the tap.
            holder.wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position < mDataset.size()) {
                        Item item = mDataset.get(position);
                        // ignore repeated clicks within 650 ms
                        if (item != null && (SystemClock.elapsedRealtime() - mLastClickTime) >= 650) {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            sendOpenEvent(item);
                        }
                    }

                }
            });

        }
    }

    /**
     * Only folders produce a broadcast; taps on files do nothing. The receiver gets the page index
     * and the folder id to open.
     */
    private void sendOpenEvent(Item item) {
        if (item.isFolderFlag()) {
            Intent i = new Intent("changeFilesDirectory-openDirectory");
            i.putExtra(FRAGMENT_POSITION, fragmentPosition);
            i.putExtra(DIRECTORY_ID_PARAM, item.getId());
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
        }
    }

    public Item getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setSelected(String id) {
        this.selected = id;
    }

    /**
     * The parameter shadows the field; sort swaps in a new list for mDataset, and the list
     * listener is not told about emptiness on this path.
     */
    public void setData(RealmResults<Item> mDataset) {
        sort(mDataset);
        notifyDataSetChanged();
    }

    /**
     * Loads from Realm unless SourcesFragment reports a deletion; in that case the flag is cleared
     * and the current list is redrawn unchanged, so the next call loads again.
     */
    public void redraw() {
        if (parentId != null && !parentId.isEmpty()) {
            if (!SourcesFragment.getInstance().isDeleted) {
                getFiles();
            }
        }
        if (SourcesFragment.getInstance().isDeleted) {
            SourcesFragment.getInstance().isDeleted = false;
        }
        notifyDataSetChanged();
    }

    private void getFiles() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(mContext));
        Item result = realm.where(Item.class).equalTo("id", parentId).findFirst();
        RealmList<Item> itemList;
        // When no item matches, parentId is parsed as an int site id; Integer.parseInt throws
        // NumberFormatException for non-numeric text.
        if (result == null) {
            // parent is not an item, so it is the id of a site
            Site site = realm.where(Site.class).equalTo("id", Integer.parseInt(parentId)).findFirst();
            itemList = site.getItems();
        } else {
            // An item without a folder yields an empty list, which reports isEmpty(true).
            if (result.getFolder() != null) {
                itemList = result.getFolder().getItems();
            } else {
                itemList = new RealmList<>();
            }
        }
        // Folders (folderFlag true) come first, then names in ascending order; for example folders
        // b and c and file a give b, c, a.
        RealmResults<Item> resultList = itemList.where().findAllSorted("folderFlag", Sort.DESCENDING, "name", Sort.ASCENDING);

        // copyFromRealm returns unmanaged copies, so mDataset does not follow later database
        // changes until getFiles runs again.
        List<Item> tmpList = realm.copyFromRealm(resultList);

        if (listListener != null) {
            if (tmpList.size() == 0) {
                listListener.isEmpty(true);
            } else {
                listListener.isEmpty(false);
            }
        }

        // Filled in place, unlike sort, which replaces the list object.
        mDataset.clear();
        mDataset.addAll(tmpList);
    }

    /**
     * subList over the full range copies every sorted result into a fresh ArrayList; these
     * elements are still the Realm objects from the query.
     */
    private void sort(RealmResults<Item> data) {
        RealmResults<Item> resultList = data.where().findAllSorted("folderFlag", Sort.DESCENDING, "name", Sort.ASCENDING);
        mDataset = new ArrayList<>();
        mDataset.addAll((resultList.subList(0, resultList.size())));
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public View name_view;
        public TextView name;
        public ImageView image;
        public View extendView;
        public TextView downloaded;
        public TextView favourited;
        public TextView checkedOut;
        public View oval;


        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.directory_wrapper);
            name_view = itemView.findViewById(R.id.directory_name_view);
            name = (TextView) itemView.findViewById(R.id.directory_name);
            image = (ImageView) itemView.findViewById(R.id.directory_image);
            extendView = itemView.findViewById(R.id.expand_file_view);
            downloaded = (TextView) itemView.findViewById(R.id.downloaded_label);
            favourited = (TextView) itemView.findViewById(R.id.favourited_label);
            checkedOut = (TextView) itemView.findViewById(R.id.checkout_label);
            oval = itemView.findViewById(R.id.oval_background);
        }
    }

    /**
     * Told after each Realm load whether the directory has no children.
     */
    public interface ListListener {
        void isEmpty(boolean empty);
    }
}
