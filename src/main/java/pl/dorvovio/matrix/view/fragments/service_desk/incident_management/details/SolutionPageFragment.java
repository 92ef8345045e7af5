/*
 * Shows the solution of the incident that IncidentManagementOverviewDetailsActivity holds; the
 * host is cast to that activity. The incident is read when the view is created and again whenever
 * the activity broadcasts REFRESH_OTHER_SECTION_DATA. updateModel stores the incident and redraws,
 * choosing between the WebView and the empty notice. The receiver is registered in onResume and
 * unregistered in onPause, so refreshes are received only while the fragment is resumed.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;

/**
 * Shows the solution of the incident (the HTML one, else the plain text), or a notice when there
 * is none yet, and reloads it when the details activity broadcasts a refresh.
 */
public class SolutionPageFragment extends Fragment {

    /**
     * The incident last passed to updateModel, which fillSolution reads.
     */
    private Incident model;

    /**
     * Kept so that fillSolution can find its child views when updateModel is called from the
     * receiver.
     */
    private View view;

    private BroadcastReceiver receiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.service_desk_inc_mgmt_details_other_solution_fragment, container, false);
        // The view must be assigned before updateModel, because fillSolution looks up its children
        // in it.
        updateModel(((IncidentManagementOverviewDetailsActivity) getActivity()).getModel());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    private void fillSolution() {
        WebView solution = (WebView) view.findViewById(R.id.sd_solution_webview);
        TextView empty = (TextView) view.findViewById(R.id.sd_solution_empty);
        String html = prepareSolution(model);
        if (html == null) {
            solution.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            solution.setVisibility(View.VISIBLE);
            // With a null base URL, relative links cannot resolve, which is why prepareSolution
            // makes root-relative image sources absolute.
            solution.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * The HTML solution with image sources made absolute against the server, or the plain text
     * solution escaped as HTML; null when the incident has no solution.
     */
    private String prepareSolution(Incident incident) {
        String html = incident.getSolutionHtml();
        // HTML made only of whitespace counts as missing, and the plain text is used instead.
        if (html == null || html.trim().isEmpty()) {
            String text = incident.getSolution();
            if (text == null || text.trim().isEmpty())
                return null;
            // Example: the text "a < b\nc" becomes "a &lt; b<br/>c", so line breaks survive in the
            // WebView.
            return Html.escapeHtml(text.trim()).replace("\n", "<br/>");
        }
        Account account = AccountsService.getAccount(AccountType.ServiceStore);
        // The server is prefixed only when the ServiceStore account is a ServiceStoreAccount;
        // otherwise root-relative sources stay as they are. Example: with server S,
        // src="/img/x.png" becomes src="S/img/x.png".
        if (account instanceof ServiceStoreAccount) {
            html = html.replace("src=\"/", "src=\"" + ((ServiceStoreAccount) account).getServer() + "/");
        }
        // Every "&amp;" in the document becomes "&", and the result is then trimmed.
        return html.replace("&amp;", "&").trim();
    }

    /**
     * Called from onCreateView and the receiver; the view must already be inflated.
     */
    public void updateModel(Incident model) {
        this.model = model;
        fillSolution();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA.equals(intent.getAction())) {
                    // onReceive runs on the main thread, so the views can be updated here.
                    updateModel(((IncidentManagementOverviewDetailsActivity) getActivity()).getModel());
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, only senders holding this app's permission can deliver the
            // broadcast.
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each onResume creates a new receiver, so this
        // keeps at most one registered.
        getActivity().unregisterReceiver(receiver);
    }
}
