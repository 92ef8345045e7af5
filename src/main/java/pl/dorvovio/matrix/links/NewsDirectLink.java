/*
 * Opens the news item named by the "news" query parameter, after loadData has loaded the news. The
 * first item with that id opens in a detail activity on phones. On tablets it is shown as a dialog
 * fragment on this activity's support fragment manager. The item, or null, becomes the link's data
 * item.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.news.NewsDetailActivity;
import pl.dorvovio.matrix.view.fragments.news.NewsDetailFragment;

public class NewsDirectLink extends DirectLink {

    private Activity activity = null;

    public NewsDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Loads the news list that searchForNeededData scans.
        DataContext.news.load(getContext());
    }

    @Override
    public Object searchForNeededData(String query) {

        Uri myUri = Uri.parse(query);
        String newsId = myUri.getQueryParameter("news");

        // The array is a copy taken once, while the loop bound asks the list for its size on every
        // pass.
        NewsModel[] newsModels = DataContext.news.getListOfNews().toArray(new NewsModel[0]);

        NewsModel selectedRow = null;

        for (int i=0; i <DataContext.news.getListOfNews().size(); i++) {
            NewsModel n = newsModels[i];
            if (n.getId().equals(newsId)) {
                selectedRow = newsModels[i];
                break;
            }
        }
        if(selectedRow != null) {
            if(!Tools.isTablet(activity)) {
                Intent startActivityIntent = new Intent(activity, NewsDetailActivity.class);
                startActivityIntent.putExtra("news", selectedRow);
                activity.startActivity(startActivityIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else {
                FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();

                // A second tablet check, this time on the is_tablet boolean resource. If
                // Tools.isTablet reports a tablet but the resource is false, no dialog is shown,
                // yet the item is still returned as found.
                if(getContext().getResources().getBoolean(R.bool.is_tablet)) {
                    // The dialog is shown under the tag "dialog".
                    NewsDetailFragment.getInstance(selectedRow, true).show(fm, "dialog");
                }
            }
        }

        return selectedRow;
    }
}
