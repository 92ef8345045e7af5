/*
 * Handles an application link by taking the URI path, removing every "/application/" from it, and
 * passing the rest to the applications screen as its launch URL. That remaining path is returned
 * as the link's data item, so the caller's dataItemExists check depends only on the path, not on
 * any lookup.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.fragments.applications.ApplicationsFragment;

public class ApplicationDirectLink extends DirectLink {

    private Activity activity = null;

    public ApplicationDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public Object searchForNeededData(String query) {
        Uri myUri = Uri.parse(query);
        String application = myUri.getQueryParameter("application");
        String applicationUrl = myUri.getPath();
        applicationUrl = applicationUrl.replace("/application/" , "");

        FragmentActivity mainActivity = (FragmentActivity)ActivityMediator.getInstance().getActivity();
        ApplicationsFragment applicationsFragment = (ApplicationsFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("ApplicationsFragment");
        ((ApplicationsFragment)ApplicationsFragment.getInstance()).setAppLaunchUrl(applicationUrl);

        return applicationUrl;
    }
}
