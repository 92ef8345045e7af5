/*
 * Backs a ViewPager with an ordered stack of fragments, made of directory listings and item
 * previews. Each new page is appended at the end and takes its list index as its position. Going
 * back trims the stack with removeFragmentsTo, and a reset clears it with removeAllFragments. Both
 * also remove the fragments from the FragmentManager, since FragmentPagerAdapter keeps pages there
 * after they leave the list. Because getItemPosition answers POSITION_NONE, every
 * notifyDataSetChanged makes the pager rebuild all pages from the list.
 */
package com.cyravia.mcm.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyravia.mcm.fragments.DirectoryFragment;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.cyravia.mcm.fragments.ItemPreviewFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.security_file.EncryptionTools;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileViewerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<Fragment> mFragments;
    private boolean flexible;
    private Context context;
    private float width;
    /**
     * These are fractions of the pager width for each page: a flexible tablet shows pages at 0.4
     * so that more than two fit side by side, while phones show one full page.
     */
    public static final float PAGE_WIDTH_FOR_SMARTPHONES = 1.0f;
    public static final float PAGE_WIDTH_FOR_TABLETS = 0.4f;

    public FileViewerAdapter(FragmentManager fm, boolean flexible, Context context) {
        super(fm);
        this.fm = fm;
        mFragments = new ArrayList<>();
        this.flexible = flexible;
        this.context = context;
        if (Tools.isTablet(context) && this.flexible) {
            width = PAGE_WIDTH_FOR_TABLETS;
        } else
            width = PAGE_WIDTH_FOR_SMARTPHONES;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public float getPageWidth(int position) {
            // A flexible tablet gives 0.4 per page. A tablet that isn't flexible got width 1.0 in
            // the constructor, so with three pages each gets 1.0 / 3, about 0.33, and all three
            // fit on screen. A phone gives 1.0.
            return Tools.isTablet(context) && flexible ?
                    width : Tools.isTablet(context) && !flexible ?
                    width / getCount() : width;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public List<Fragment> getItems() {
        return mFragments;
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    public void addDirectoryFragment(String parentId, String type) {
        // The parent id is also written to the static FRAGMENT_ID of DocumentsBaseFragment, so
        // that field names the directory most recently opened through this method.
        DocumentsBaseFragment.FRAGMENT_ID = parentId;
        mFragments.add(DirectoryFragment.newInstance(parentId, mFragments.size(), type));
        notifyDataSetChanged();
    }

    public void addDirectoryFragment(RealmResults<Item> data, String type) {
        mFragments.add(DirectoryFragment.newInstance(data, mFragments.size(), type));
        notifyDataSetChanged();
    }

    public void addDetailFragment(Item item, boolean previewFull) {
        ItemPreviewFragment fragment = ItemPreviewFragment.newInstance(true);
        // Only the id is handed to the preview, and both position setters get the index the
        // fragment will take in the list.
        fragment.setItem(item.getId());
        fragment.setPosition(mFragments.size());
        fragment.setShowFullPreview(previewFull);
        fragment.setFragmentPosition(mFragments.size());
        mFragments.add(fragment);
        notifyDataSetChanged();
    }

    // Removes all fragments after the given position
    public void removeFragmentsTo(int positionNotRemoved) {
        // Index of the last page, where the backward walk below starts.
        int size = mFragments.size() - 1;
        List<Fragment> tmpList = fm.getFragments();
        List<Fragment> list = new ArrayList<>();

        // Collect the manager's non-null fragments when their count differs from the adapter's
        if (null != tmpList && mFragments.size() != tmpList.size()) {
            for (Fragment fr : tmpList)
                if (null != fr)
                    list.add(fr);
        }

        // Remove the manager's fragments beyond the adapter's list
        if (list.size() > mFragments.size()) {
            // When the counts match, list stays empty and nothing is removed here. With three
            // adapter pages and five non-null manager fragments, list entries 3 and 4 are removed.
            // commitAllowingStateLoss lets this run even after the activity's state is saved.
            for (int i = mFragments.size(); i < list.size(); i++)
                fm.beginTransaction().remove(list.get(i)).commitAllowingStateLoss();
        }

        // Walking down from the end keeps the lower indices valid while removing. With five pages
        // and positionNotRemoved 1, pages 4, 3 and 2 go, and pages 0 and 1 stay.
        for (int i = size; i > positionNotRemoved; i--) {
            if (mFragments.get(i) instanceof ItemPreviewFragment) {
                ItemPreviewFragment f = (ItemPreviewFragment) mFragments.get(i);
                // A preview that needs encryption has a file at the path EncryptionTools gives for
                // the item's id and download state. That file is deleted along with the page so it
                // doesn't stay on disk.
                if (f.isNeedEncryption() && f.getItem() != null && new File(EncryptionTools.getPathToFile(context, f.getItem().getId(), f.getItem().getFile().isDownloaded())).exists()) {
                    File file = new File(EncryptionTools.getPathToFile(context, f.getItem().getId(), f.getItem().getFile().isDownloaded()));
                    if (file.exists())
                        file.delete();
                }
            }
            fm.beginTransaction().remove(mFragments.get(i)).commitAllowingStateLoss();
            mFragments.remove(i);
            notifyDataSetChanged();
        }
    }

    public void removeAllFragments() {
        // Unlike removeFragmentsTo, this does not call notifyDataSetChanged, so nothing here tells
        // the pager that the list is now empty.
        int size = mFragments.size() - 1;

        List<Fragment> tmpList = fm.getFragments();

        // Remove every fragment still held by the manager
        if (null != tmpList) {
            for (Fragment fr : tmpList)
                if (null != fr)
                    fm.beginTransaction().remove(fr).commitAllowingStateLoss();
        }

        for (int i = size; i >= 0; i--) {
            fm.beginTransaction().remove(mFragments.get(i)).commitAllowingStateLoss();
            mFragments.remove(i);
        }
        // The pager commits its own page changes at once; the removals go first, or it takes a
        // removed page for the new one under the same tag.
        fm.executePendingTransactions();
    }

    public Fragment getFragment(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < mFragments.size() ? mFragments.get(position) : null;
    }

    public int getNoOfFragments() {
        return mFragments != null ? mFragments.size() : 0;
    }
}
