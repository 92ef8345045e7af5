/*
 * Base for deep-link handlers. A subclass built on an Activity context implements
 * searchForNeededData to find and open the item a URI names. init runs that search and stores the
 * result, and dataItemExists reports whether anything was found.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import pl.dorvovio.matrix.view.activities.ActivityMediator;

public abstract class DirectLink {

    private Context context;
    private Object data;

    public Context getContext() {
        return context;
    }
    public abstract Object searchForNeededData(String query);

    public DirectLink(Context context) {
        this.context = context;
    }

    public void init(Uri uri) {

        // The cast requires the context to be an Activity. Several subclasses read the screen from
        // ActivityMediator, so this makes sure it holds one.
        if(ActivityMediator.getInstance().getActivity() == null) {
            ActivityMediator.getInstance().setActivity((Activity)context);
        }

        String query = uri.toString();

        // The stored result replaces any result from an earlier init on this same instance.
        data = searchForNeededData(query);
    }

    public void loadData() {}

    public boolean dataItemExists() {
        return data != null;
    }
}
