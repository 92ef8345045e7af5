/*
 * Binds Item rows read from Realm to a RecyclerView and turns taps into local broadcasts for other
 * screens to act on. The rows come either from a folder or site found by parentId (getFiles, then
 * filter with SourcesFragment.FILTER) or from a tab's ready list (sort), and redraw picks between
 * the two by parentId and type. The selection marks are stored in Realm as Item.isSynchronized, so
 * they outlast rebinding and are counted across every item. multiselectIsActive only changes how
 * rows look and what a tap does. One click timestamp is shared by every row and its arrow.
 */
package com.cyravia.mcm.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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
import com.cyravia.mcm.controls.PreviewBottomLayout;
import com.cyravia.mcm.fragments.DirectoryFragment;
import com.cyravia.mcm.fragments.FavouritesFragment;
import com.cyravia.mcm.fragments.LocalFilesFragment;
import com.cyravia.mcm.fragments.RecentFragment;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of one DirectoryFragment: the content of a folder or of a site's root (parentId), or the
 * items of the favourites, local files and recents tabs. A tap on a folder opens it, a tap on a file
 * opens the file, the arrow of a file shows its preview sheet, and a long press starts the
 * selection of several items (Item.isSynchronized), announced as MCM_MODIFICATION_MODE_<TYPE>.
 */
public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {

    /**
     * Actions and extra keys of the local broadcasts; receivers must use these exact strings, so
     * renaming one cuts the link.
     */
    public static final String OPEN_DIRECTORY = "MCM_OPEN_DIRECTORY";
    public static final String OPEN_DETAIL = "MCM_OPEN_DETAIL";
    public static final String OPEN_DETAIL_PARAM = "MCM_ITEM_ID_PARAM";
    public static final String FRAGMENT_TYPE_PARAM = "FRAMGENT_TYPE";
    public static final String DIRECTORY_ID_PARAM = "DIRECTORY_ID_PARAM";
    public static final String FRAGMENT_POSITION = "MCM_FRAGMENT_POSITION";
    /**
     * A prefix only: toggleSelection appends the upper-cased type, giving for example
     * MCM_MODIFICATION_MODE_SOU with the default type.
     */
    public static final String MODIFICATION_MODE = "MCM_MODIFICATION_MODE_";
    public static final String IS_MODIFICATION_MODE = "MCM_IS_MODIFICATION_MODE";

    /**
     * Values of type; they choose the list redraw reloads, hide the label that repeats the tab,
     * and end the selection broadcast's action.
     */
    public static final String TYPE_SOURCES = "sou";
    public static final String TYPE_FAVOURITES = "fav";
    public static final String TYPE_LOCAL = "loc";
    public static final String TYPE_RECENTS = "rec";

    /**
     * Milliseconds a tap must follow the last accepted tap on any row or arrow of this adapter;
     * closer taps are dropped.
     */
    private static final int MINIMUM_CLICK_INTERVAL = 650;

    private Context mContext;
    private List<Item> mDataset;
    /**
     * An item id or a site number as text; null or empty for the tab lists, which makes redraw go
     * by type instead.
     */
    private String parentId;
    private int fragmentPosition;
    /**
     * Id of the folder last opened from this list; onBindViewHolder draws its row grey.
     */
    private String selected;
    private String type = TYPE_SOURCES;
    /**
     * While true, rows show the round mark and hide the arrow, and a tap marks the item instead of
     * opening it.
     */
    private boolean multiselectIsActive = false;
    private ListListener listListener;
    private DirectoryFragment parentFragment;
    /**
     * elapsedRealtime of the last accepted tap; the starting 0 lets the first tap through.
     */
    private long mLastClickTime = 0;

    /**
     * Rows of a folder (an item id) or of a site's root (the site id as text).
     */
    public DirectoryAdapter(Context context, String parentId, int fragmentPosition) {
        // Starts empty; rows appear only after the first redraw.
        this.mContext = context;
        this.parentId = parentId;
        this.fragmentPosition = fragmentPosition;
        this.mDataset = new ArrayList<>();
    }

    /**
     * Rows of a list given as it is (favourites, local files, recents).
     */
    public DirectoryAdapter(Context context, RealmResults<Item> data, int fragmentPosition) {
        this.mContext = context;
        this.fragmentPosition = fragmentPosition;
        this.mDataset = new ArrayList<>();
        // Sorted while type is still TYPE_SOURCES and no listListener is set, so the recents order
        // and the empty callback come only from a later setData or redraw made after setType and
        // setListListener.
        sort(data);
    }

    /**
     * The ripple is added here, once per holder, so rebinding a recycled row does not wrap it
     * again.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        MaterialRippleLayout.on(viewHolder.wrapper)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(Tools.getColor(mContext, R.color.m42_light_gray))
                .rippleHover(true)
                .create();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Item item = mDataset.get(position);
        // A null entry returns early and leaves the recycled row showing its previous item.
        if (item == null) {
            return;
        }
        // A non-empty file title wins; a null or empty title falls back to the item's name.
        holder.name.setText(item.getFile() != null && item.getFile().getTitle() != null && !item.getFile().getTitle().isEmpty()
                ? item.getFile().getTitle() : item.getName());
        // Colours and visibility are set on every bind because holders are reused for other items.
        holder.name.setTextColor(Tools.getColor(mContext, R.color.black));

        if (item.isFolderFlag()) {
            Glide.with(mContext).load(R.drawable.folder).fitCenter().into(holder.image);
        } else {
            Glide.with(mContext).load(Tools.getThumbForFile(item.getName())).fitCenter().into(holder.image);
        }

        // Both labels need a file record, so folders and items without one never show them.
        boolean downloaded = !item.isFolderFlag() && item.getFile() != null && item.getFile().isDownloaded();
        boolean checkedOut = !item.isFolderFlag() && item.getFile() != null && item.getFile().getSharepointFile() != null
                && item.getFile().getSharepointFile().isCheckedOut();
        // A label says what the tab itself does not: the local files tab shows no "downloaded".
        holder.downloaded.setVisibility(downloaded && !TYPE_LOCAL.equals(type) ? View.VISIBLE : View.GONE);
        holder.favourited.setVisibility(item.isFavourited() && !TYPE_FAVOURITES.equals(type) ? View.VISIBLE : View.GONE);
        holder.checkedOut.setVisibility(checkedOut ? View.VISIBLE : View.GONE);
        // The preview arrow is for files only and is hidden while marking, leaving the row tap as
        // the only action.
        holder.extendView.setVisibility(!item.isFolderFlag() && !multiselectIsActive ? View.VISIBLE : View.GONE);

        if (multiselectIsActive) {
            holder.oval.setVisibility(View.VISIBLE);
            // A new drawable per bind: a 4 px grey ring, filled with the theme colour only for
            // marked items; unmarked items get no fill.
            GradientDrawable oval = new GradientDrawable();
            oval.setShape(GradientDrawable.OVAL);
            oval.setStroke(4, Tools.getColor(mContext, R.color.m42_gray));
            if (item.isSynchronized()) {
                oval.setColor(Tools.getThemeColor(mContext, 100));
            }
            holder.oval.setBackground(oval);
        } else {
            holder.oval.setVisibility(View.GONE);
        }

        // Grey for the opened folder or, while marking, a marked item; every other row is set back
        // to white.
        if ((selected != null && selected.equals(item.getId())) || (multiselectIsActive && item.isSynchronized())) {
            holder.wrapper.setBackgroundColor(Tools.getColor(mContext, R.color.m42_light_gray));
        } else {
            holder.wrapper.setBackgroundColor(Tools.getColor(mContext, R.color.white));
        }

        // Copied to finals so each listener, made anew per bind, keeps this item's id and kind.
        final String itemId = item.getId();
        final boolean folder = item.isFolderFlag();
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is shared: tapping one row and then another within 650 ms drops
                // the second tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_CLICK_INTERVAL) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (multiselectIsActive) {
                    toggleSelection(itemId);
                } else if (folder) {
                    openDirectory(itemId);
                } else {
                    openFile(itemId);
                }
            }
        });
        // A long press starts marking with this item; once marking, it only consumes the press,
        // and returning true keeps a click from following.
        holder.wrapper.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!multiselectIsActive) {
                    multiselectIsActive = true;
                    toggleSelection(itemId);
                }
                return true;
            }
        });
        holder.extendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same timestamp as the row, so a row tap followed quickly by an arrow
                // tap drops the arrow tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_CLICK_INTERVAL) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                PreviewBottomLayout.newInstance(itemId, type).show();
            }
        });
    }

    /**
     * Marks the folder as selected and rebinds so its row turns grey, then broadcasts its id with
     * fragmentPosition so the receiver knows which page opened it.
     */
    private void openDirectory(String id) {
        selected = id;
        notifyDataSetChanged();
        Intent i = new Intent(OPEN_DIRECTORY);
        i.putExtra(FRAGMENT_POSITION, fragmentPosition);
        i.putExtra(DIRECTORY_ID_PARAM, id);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    private void openFile(String id) {
        // Only broadcasts the id and the tab type; opening the file is up to the receiver.
        Intent i = new Intent(OPEN_DETAIL);
        i.putExtra(OPEN_DETAIL_PARAM, id);
        i.putExtra(FRAGMENT_TYPE_PARAM, type);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    /**
     * Marks or unmarks an item for the multi-selection; with nothing marked any more the selection
     * mode ends.
     */
    private void toggleSelection(String id) {
        // The mark is written to Realm, so it survives redraws and shows in every list that holds
        // the same item.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(mContext));
        Item item = realm.where(Item.class).equalTo("id", id).findFirst();
        if (item != null) {
            // Realm allows changes to a managed object only inside a write transaction.
            realm.beginTransaction();
            item.setIsSynchronized(!item.isSynchronized());
            realm.commitTransaction();
        }
        // Counts marks across all items in Realm, not only this list's rows, so marks made
        // elsewhere keep the mode on here.
        long selectedCount = realm.where(Item.class).equalTo("isSynchronized", true).count();
        if (selectedCount == 0) {
            multiselectIsActive = false;
        }
        notifyDataSetChanged();

        // Sent after every toggle with whether any mark remains; unmarking the last item in the
        // local tab sends false on MCM_MODIFICATION_MODE_LOC.
        Intent i = new Intent(MODIFICATION_MODE + type.toUpperCase());
        i.putExtra(IS_MODIFICATION_MODE, selectedCount > 0);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Does not rebind; the highlight changes on the next notify or redraw.
     */
    public void setSelected(String id) {
        this.selected = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setParentFragment(DirectoryFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Does not rebind either; call redraw or notify afterwards so the rows follow.
     */
    public void setMultiselectIsActive(boolean multiselectIsActive) {
        this.multiselectIsActive = multiselectIsActive;
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    /**
     * Orders by the current type, so setType must come first for recents to be sorted by opening
     * date.
     */
    public void setData(RealmResults<Item> data) {
        sort(data);
        notifyDataSetChanged();
    }

    /**
     * Reads the rows again from Realm: the folder's or site's items, or the tab's list.
     */
    public void redraw() {
        // A parentId wins over the type; with neither a parentId nor a tab type, the rows stay as
        // they were and are only rebound.
        if (parentId != null && !parentId.isEmpty()) {
            getFiles();
        } else if (TYPE_FAVOURITES.equals(type)) {
            sort(FavouritesFragment.getFavouriteFiles(mContext));
        } else if (TYPE_LOCAL.equals(type)) {
            sort(LocalFilesFragment.getLocalFiles(mContext));
        } else if (TYPE_RECENTS.equals(type)) {
            sort(RecentFragment.getRecentFiles(mContext));
        }
        // The selection mode follows the stored marks, which another page may have cleared.
        if (multiselectIsActive) {
            Realm realm = Realm.getInstance(RealmConfig.getConfig(mContext));
            multiselectIsActive = realm.where(Item.class).equalTo("isSynchronized", true).count() > 0;
        }
        notifyDataSetChanged();
    }

    private void getFiles() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(mContext));
        // The id is tried as an item first; only when no item has it is it parsed as a site
        // number.
        Item result = realm.where(Item.class).equalTo("id", parentId).findFirst();
        RealmList<Item> itemList = null;
        if (result == null) {
            // Not an item, so the id of a site.
            try {
                Site site = realm.where(Site.class).equalTo("id", Integer.parseInt(parentId)).findFirst();
                if (site != null) {
                    itemList = site.getItems();
                }
            } catch (NumberFormatException e) {
                itemList = null;
            }
        } else if (result.getFolder() != null) {
            itemList = result.getFolder().getItems();
        }
        // A new list on every load, so the filter below starts from nothing.
        mDataset = new ArrayList<>();
        if (itemList != null) {
            // folderFlag descending puts folders (true) before files, then names A to Z; filter
            // keeps this order unless FILTER sorts again.
            RealmResults<Item> sorted = itemList.where().findAllSorted("folderFlag", Sort.DESCENDING, "name", Sort.ASCENDING);
            filter(sorted.subList(0, sorted.size()));
        }
        // Told after every load, also when the folder or site was not found.
        if (listListener != null) {
            listListener.isEmpty(mDataset.isEmpty());
        }
    }

    /**
     * The choices of SourcesFragment.FILTER: the items of the chosen type or format and, of the
     * files, those last modified in the range; by name, or folders first and then by file type or
     * latest change first, each keeping the names' order within.
     */
    private void filter(List<Item> items) {
        // FILTER is shared static state read on each load, so a change shows only after the next
        // redraw.
        final Filter filter = SourcesFragment.FILTER;
        for (Item item : items) {
            // itemType 0 shows all, 1 files only, 2 folders only, -1 files whose upper-cased
            // format maps to TRUE in getFileTypes; a format absent from the map hides the file,
            // and any other value hides everything.
            boolean typeShown = filter.getItemType() == 0 || (filter.getItemType() == 1 && !item.isFolderFlag())
                    || (filter.getItemType() == 2 && item.isFolderFlag()) || (filter.getItemType() == -1 && !item.isFolderFlag()
                    && Boolean.TRUE.equals(filter.getFileTypes().get(String.valueOf(item.getFormat()).toUpperCase())));
            // Folders always pass; for files -1 leaves that end open and both ends are inclusive,
            // so dateFrom 100 and dateTo 200 keep a file modified at 200.
            boolean dateShown = item.isFolderFlag() || ((filter.getDateFrom() == -1 || item.getLastModified() >= filter.getDateFrom())
                    && (filter.getDateTo() == -1 || item.getLastModified() <= filter.getDateTo()));
            if (typeShown && dateShown) {
                mDataset.add(item);
            }
        }
        // sortBy 1 keeps the query's order; Collections.sort is stable, so items that compare
        // equal keep their name order.
        if (filter.getSortBy() != 1) {
            Collections.sort(mDataset, new Comparator<Item>() {
                @Override
                public int compare(Item i1, Item i2) {
                    // Folder against file gives Boolean.compare(false, true) = -1, so the folder
                    // comes first; two folders give 0 and stay by name.
                    if (i1.isFolderFlag() || i2.isFolderFlag()) {
                        return Boolean.compare(i2.isFolderFlag(), i1.isFolderFlag());
                    }
                    // sortBy 2 orders files by format text ignoring case; any other value puts the
                    // largest lastModified first.
                    return filter.getSortBy() == 2 ? String.valueOf(i1.getFormat()).compareToIgnoreCase(String.valueOf(i2.getFormat()))
                            : Long.valueOf(i2.getLastModified()).compareTo(i1.getLastModified());
                }
            });
        }
    }

    /**
     * Folders first, then names A to Z; recents show the latest opened file first.
     */
    private void sort(RealmResults<Item> data) {
        // Replaced even when data is null, so a null list empties the rows.
        mDataset = new ArrayList<>();
        if (data == null) {
            return;
        }
        // Copies the results into a plain list that the comparators can reorder.
        mDataset.addAll(data.subList(0, data.size()));
        if (TYPE_RECENTS.equals(type)) {
            Collections.sort(mDataset, new Comparator<Item>() {
                @Override
                public int compare(Item i1, Item i2) {
                    // Larger lastOpenedDate first, with no folders-first step.
                    return Long.valueOf(i2.getLastOpenedDate()).compareTo(i1.getLastOpenedDate());
                }
            });
        } else {
            Collections.sort(mDataset, new Comparator<Item>() {
                @Override
                public int compare(Item i1, Item i2) {
                    if (i1.isFolderFlag() != i2.isFolderFlag()) {
                        return i1.isFolderFlag() ? -1 : 1;
                    }
                    // A null name compares as an empty string, so it comes first in its group.
                    String n1 = i1.getName() == null ? "" : i1.getName();
                    String n2 = i2.getName() == null ? "" : i2.getName();
                    return n1.compareToIgnoreCase(n2);
                }
            });
        }
        // Same empty callback as getFiles, for the tab lists.
        if (listListener != null) {
            listListener.isEmpty(mDataset.isEmpty());
        }
    }

    /**
     * Looks up the row's views in directory_item once per holder, so binding does no searching.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public TextView name;
        public ImageView image;
        public ImageView extendView;
        public TextView downloaded;
        public TextView favourited;
        public TextView checkedOut;
        public View oval;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.directory_wrapper);
            name = (TextView) itemView.findViewById(R.id.directory_name);
            image = (ImageView) itemView.findViewById(R.id.directory_image);
            extendView = (ImageView) itemView.findViewById(R.id.expand_file_view);
            downloaded = (TextView) itemView.findViewById(R.id.downloaded_label);
            favourited = (TextView) itemView.findViewById(R.id.favourited_label);
            checkedOut = (TextView) itemView.findViewById(R.id.checkout_label);
            oval = itemView.findViewById(R.id.oval_background);
        }
    }

    /**
     * Told after every reload whether the list came out empty.
     */
    public interface ListListener {
        void isEmpty(boolean empty);
    }
}
