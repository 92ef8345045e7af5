/*
 * Supplies the pages and tab titles for a pager that shows one incident. Positions 0, 1 and 2
 * create the detail, attachment and journal fragments, each built from the same id, and titles
 * come from the array passed in.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.dorvovio.matrix.view.fragments.support.details_pages.AttachmentPageFragment;
import pl.dorvovio.matrix.view.fragments.support.details_pages.DetailPageFragment;
import pl.dorvovio.matrix.view.fragments.support.details_pages.JournalPageFragment;

/*
* Adapter for showing 3 Pages in pager view. Designed for Single incident Page
* */

public class SupportDetailPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fm = null;
    private String id = null;
    private int pageCount;
    private String tabTitles[];
    private Context context = null;

    public SupportDetailPagerAdapter(FragmentManager fm, Context context, String id, String[] tabTitles) {

        super(fm);
        this.context = context;
        this.fm = fm;
        this.id = id;
        this.tabTitles = tabTitles;
        // The page count follows the titles array; with more than three titles, getItem returns
        // null for positions 3 and above.
        pageCount = tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f = null;
        // Each call builds a new fragment; FragmentPagerAdapter asks for one only when its manager
        // holds none for that position.
        switch (position) {
            case 0:
                f = DetailPageFragment.newInstance(id);
                break;
            case 1:
                f = AttachmentPageFragment.newInstance(id);
                break;
            case 2:
                f = JournalPageFragment.newInstance(id);
                break;
        }
        return f;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }


    @Override
    public int getCount() {
        return pageCount;
    }
}
