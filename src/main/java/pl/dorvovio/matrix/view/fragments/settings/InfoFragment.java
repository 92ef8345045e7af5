/*
 * Builds the About screen. onCreateView inflates the layout, and init fills a version line from
 * the package's versionName and versionCode, then turns three text views into links. Each link
 * pattern is compiled from a string resource, and the matching text is tinted with a theme colour.
 * Once the view is initialised, the shared static DataContext.isInApp flag is set to true.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.regex.Pattern;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.utils.Tools;

/**
 * This class is responsible for displaying About View.
 */
public class InfoFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View infoFragment = inflater.inflate(R.layout.info_fragment, container, false);
        init(infoFragment);
        DataContext.isInApp = true;

        return infoFragment;
    }


    /**
     * Initializes View.
     *
     * @param infoFragment
     */
    private void init(View infoFragment) {

        // Fetched once and reused as the link colour for the website, support and icons text
        // views.
        final int color = Tools.getThemeColor(getActivity(), 100);
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, versionName 2.1 and versionCode 57 give the resource label followed by "
        // 2.1 (57)".
        String version = getActivity().getString(R.string.myAccount_about_app_version) + " " + pInfo.versionName
                + " (" + pInfo.versionCode + ")";
        TextView versionTv = (TextView) infoFragment.findViewById(R.id.version_app);
        versionTv.setText(version);
        // tvWebsite is bound to the emailTv view and is linked below with the website pattern.
        TextView tvWebsite = (TextView) infoFragment.findViewById(R.id.emailTv);
        TextView tvSupport = (TextView) infoFragment.findViewById(R.id.supportTv);
        TextView tvIcons = (TextView) infoFragment.findViewById(R.id.iconsTv);
        tvSupport.setLinkTextColor(color);
        tvWebsite.setLinkTextColor(color);
        tvIcons.setLinkTextColor(color);

        // Each resource string is compiled as a regular expression, so a character such as a dot
        // matches any character. The empty scheme makes Linkify use the matched text itself as the
        // link target.
        Pattern pWebsite = Pattern.compile(getActivity().getString(R.string.website_address));
        Linkify.addLinks(tvWebsite, pWebsite, "");
        Pattern pSupport = Pattern.compile(getActivity().getString(R.string.support_address));
        Linkify.addLinks(tvSupport, pSupport, "");
        Pattern pIcons = Pattern.compile(getActivity().getString(R.string.icons_eight_link));
        Linkify.addLinks(tvIcons, pIcons, "");
    }
}
