package com.cyravia.mcm.adapters.change_files_directory;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyravia.mcm.fragments.ItemPreviewFragment;
import com.cyravia.mcm.fragments.change_files_directory.ItemView;
import com.cyravia.mcm.utils.security_file.EncryptionTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to hold all {@link android.support.v4.app.Fragment Fragments} in the ViewPager
 */
public class ChangeFileViewerAdapter extends FragmentPagerAdapter {

    /**
     * Fraction of the ViewPager width one page takes; 0.4 lets more than two pages show side by
     * side.
     */
    public static final float PAGE_WIDTH_FOR_TABLETS = 0.4f;
    public static final float PAGE_WIDTH_FOR_SMARTPHONES = 1f;

    /**
     * List of all {@link android.support.v4.app.Fragment Fragments} which are located in the ViewPager
     */
    private List<Fragment> mFragments;
    private boolean flexible;
    private FragmentManager fm;

    private Context context;
    private float width;


    /**
     * Instantiates a new Change file viewer adapter.
     *
     * @param fm         the Fragment Manager
     * @param edgeSwipe  the flexible flag
     * @param appContext the context
     */
    public ChangeFileViewerAdapter(FragmentManager fm, boolean edgeSwipe, Context appContext) {
        super(fm);
        this.fm = fm;
        mFragments = new ArrayList<>();
        flexible = edgeSwipe;
        context = appContext;
        // Every page starts at full width; nothing in this class ever changes the value.
        width = PAGE_WIDTH_FOR_SMARTPHONES;
    }


    public Fragment getItem(int i) {
        return mFragments.get(i);
    }


    public int getCount() {
        return mFragments.size();
    }

    /**
     * Returns the page width, which is the whole width of the view.
     */
    @Override
    public float getPageWidth(int position) {
        return width;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // removed fragments disappear instead of staying cached at their old index.
        return POSITION_NONE;
    }

    /**
     * Returns whole List of @Link {@link Fragment Fragments}.
     */
    public List<Fragment> getItems() {
        return mFragments;
    }


    /**
     * Use this method only for adding standard fragments.
     */
    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    /**
     * Adds a new {@link ItemView} for the given directory.
     */
    @SuppressWarnings("unused")
    public void addDirectoryFragment(String parentId, String siteType) {
        // The new fragment's index is the list size before the add, so it matches its page
        // position only while pages are removed from the end.
        mFragments.add(ItemView.newInstance(parentId, mFragments.size(), siteType));
        // Notification is skipped when no context was given.
        if (context != null) {
            notifyDataSetChanged();
        }

    }

    /**
     * Removes Fragments from Fragment Manager and this Adapter by the passed index.
     */
    public synchronized void removeFragmentsTo(int positionNotRemoved) {
        // With an empty list this is -1 and the removal loop does not run.
        int lastDirectoryFragmentIndex = (mFragments.size() - 1);
        List<Fragment> tmpList = new ArrayList<>();
        List<Fragment> list1 = fm.getFragments();
        // Fragments held by the manager are gathered only when its count differs from this
        // adapter's count.
        if (list1 != null && mFragments.size() != list1.size()) {
            for (Fragment fr : list1) {
                if (fr != null) {
                    tmpList.add(fr);
                }
            }

        }

        // Manager fragments beyond this adapter's count are removed, treating the manager's list
        // order as matching page order.
        if (tmpList.size() > mFragments.size()) {
            for (int i = mFragments.size(); i < tmpList.size(); i++) {
                fm.beginTransaction().remove(tmpList.get(i)).commit();
            }
        }

        // Walks downward so each remove(i) leaves lower indices unchanged; pages
        // 0..positionNotRemoved stay, e.g. size 5 and argument 1 removes 4, 3 and 2.
        for (int i = lastDirectoryFragmentIndex; i > positionNotRemoved; i--) {
            if (mFragments.get(i) instanceof ItemPreviewFragment) {
                ItemPreviewFragment f = (ItemPreviewFragment) mFragments.get(i);
                // A preview that needs encryption has its file on disk removed when its page is
                // closed.
                if (f.isNeedEncryption() && f.getItem() != null && (new File(EncryptionTools.getPathToFile(context, f.getItem().getId(), f.getItem().getFile().isDownloaded())).exists())) {
                    File file = new File(EncryptionTools.getPathToFile(context, f.getItem().getId(), f.getItem().getFile().isDownloaded()));
                    if (file.exists()) file.delete();
                }
            }
            fm.beginTransaction().remove(mFragments.get(i)).commit();
            mFragments.remove(i);
            notifyDataSetChanged();
        }
    }


    /**
     * Removes all fragments by index.
     */
    @SuppressWarnings("unused")
    public synchronized void removeAllFragments() {
        int lastDirectoryFragmentIndex = (mFragments.size() - 1);

        List<Fragment> list1 = fm.getFragments();
        if (list1 != null) {
            for (Fragment fr : list1) {
                if (fr != null) {
                    fm.beginTransaction().remove(fr).commit();
                }
            }
        }

        // Walks downward so removing by index does not shift entries still to be visited; no
        // notifyDataSetChanged is sent here.
        for (int i = lastDirectoryFragmentIndex; i >= 0; i--) {
            fm.beginTransaction().remove(mFragments.get(i)).commit();
            mFragments.remove(i);
        }
    }

    /**
     * Returns the fragment by the passed index.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
