/*
 * Loads one support incident from the default Realm by the id passed in through the fragment
 * arguments and shows its description in a WebView. newInstance must be used to create the
 * fragment, because onCreate reads the id back from the arguments that newInstance stores.
 * onCreateView prefers the HTML description and falls back to the plain one. It closes Realm and
 * passes the text through prepareDescription, which prefixes root-relative image sources with the
 * Service Store server and unescapes ampersands.
 */
package pl.dorvovio.matrix.view.fragments.support.details_pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;

/**
 * Shows the HTML description of one support incident, read from Realm by its object id, inside the
 * detail page.
 */
public class DescriptionPageFragment extends Fragment {

    private static final String DESCRIPTION_PAGE = "DESCRIPTION_PAGE";

    private String incidentId;

    public static DescriptionPageFragment newInstance(String incidentId) {
        Bundle args = new Bundle();
        args.putSerializable(DESCRIPTION_PAGE, incidentId);

        DescriptionPageFragment fragment = new DescriptionPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for an instance not made by newInstance, so this line would then
        // throw a NullPointerException.
        incidentId = (String) getArguments().getSerializable(DESCRIPTION_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_detail_description_page, container, false);

        String html = null;
        Realm realm = Realm.getDefaultInstance();
        Incident incident = realm.where(Incident.class).equalTo("objectId", incidentId).findFirst();
        if (incident != null) {
            // The HTML form keeps the formatting; the plain text is the fallback when the server
            // sent none.
            html = incident.getDescriptionHtml();
            if (html == null || html.trim().isEmpty()) {
                html = incident.getDescription();
            }
        }
        // Closed only after both strings are copied out; the Incident is not read after this.
        realm.close();

        WebView description = (WebView) view.findViewById(R.id.description);
        // With no base URL, root-relative sources would not reach the server, so
        // prepareDescription writes the server into them. A missing incident or description shows
        // an empty page.
        description.loadDataWithBaseURL(null, prepareDescription(html), "text/html", "UTF-8", null);
        return view;
    }

    /**
     * Gives relative image sources the server address, as the service desk description does, and
     * undoes escaped ampersands.
     */
    private String prepareDescription(String desc) {
        if (desc == null) {
            return "";
        }
        Account account = AccountsService.getAccount(AccountType.ServiceStore);
        if (account instanceof ServiceStoreAccount && ((ServiceStoreAccount) account).getServer() != null) {
            String server = ((ServiceStoreAccount) account).getServer();
            // The server may be stored as a bare host name; the sources then need a scheme.
            if (!server.startsWith("http://") && !server.startsWith("https://")) {
                server = "https://" + server;
            }
            desc = desc.replace("src=\"/", "src=\"" + server + "/");
        }
        // Runs after the prefixing, and also when no Service Store account or server is set, so "a
        // &amp; b" always becomes "a & b".
        return desc.replace("&amp;", "&").trim();
    }
}
