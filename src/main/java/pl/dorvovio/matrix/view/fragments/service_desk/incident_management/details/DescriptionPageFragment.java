/*
 * Shows the incident's HTML description in a WebView, taking the incident from the hosting
 * IncidentManagementOverviewDetailsActivity when the view is built and again on each refresh
 * broadcast. Before loading, the HTML has root-relative image sources prefixed with the
 * ServiceStore account's server, and "&amp;" turned into "&". The refresh receiver is registered
 * in onResume and unregistered in onPause, so refreshes only reach the page while it is resumed.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;

public class DescriptionPageFragment extends Fragment {

    private Incident model;

    private View view;

    private AccountType accountType = AccountType.ServiceStore;

    private String className = "ServiceStoreAccount";

    private  BroadcastReceiver receiver = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.service_desk_inc_mgmt_details_other_description_fragment, container, false);
        // updateModel calls fillDescription, which reads `view`, so the layout must be inflated
        // before this call.
        updateModel(((IncidentManagementOverviewDetailsActivity) getActivity()).getModel());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    private void fillDescription() {
        WebView description = (WebView) view.findViewById(R.id.description);
        String desc = prepareDescription(model.getDescriptionHtml());
        // With a null base URL, any link that prepareDescription did not rewrite has no server to
        // resolve against.
        description.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
    }

    /**
     * Returns null for null input. Only double-quoted root-relative sources are rewritten: with
     * server S, src="/img/a.png" becomes src="S/img/a.png", while src='/img/a.png' and
     * src="img/a.png" stay as they are.
     */
    private String prepareDescription(String desc) {
        String result = null;
        if (desc != null) {
            // Doplnění adresy serveru k relativním odkazům src="/..." v HTML, aby HTML kód měl správnou adresu/zdroj obrázků
            Account account = AccountsService.getAccount(accountType);
            // Any other account result, including null, leaves the sources unchanged, but the
            // entity replacement below still runs.
            if (account instanceof ServiceStoreAccount) {
                desc = desc.replace("src=\"/", "src=\"" + ((ServiceStoreAccount) account).getServer() + "/");
            }
            // Nahrazení entity "&amp;" znakem "&".
            result = desc.replace("&amp;", "&");
            // Trimming happens after both replacements, so only whitespace at the ends of the
            // final HTML is removed.
            result = result.trim();
        }
        return result;
    }

    /**
     * If something new will come from activity use this method
     */
    public void updateModel(Incident model) {
        this.model = model;
        fillDescription();
    }

    /**
     * A new receiver is created on every resume, and onPause unregisters it, so at most one is
     * active at a time.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(IncidentManagementOverviewDetailsActivity.REFRESH_OTHER_SECTION_DATA)){
                    updateModel(((IncidentManagementOverviewDetailsActivity) getActivity()).getModel());
                }
            }
        };

        // From Android 13 the flag keeps the receiver private. Older versions instead require
        // senders to hold the permission declared in the app's Manifest class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with registerReceiver in onResume. Unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
