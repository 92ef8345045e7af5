/*
 * Handles a settings link by opening the settings screen in the current activity, without reading
 * the link itself. On phones it starts a settings activity with a preselected entry chosen by
 * which account exists. On tablets it drives the list and detail fragments already hosted inside
 * the base settings fragment.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;
import pl.dorvovio.matrix.view.fragments.settings.SettingsBaseFragment;
import pl.dorvovio.matrix.view.fragments.settings.SettingsDetailFragment;
import pl.dorvovio.matrix.view.fragments.settings.SettingsListFragment;

public class SettingsDirectLink extends DirectLink {


    /**
     * Same object as the constructor's context; the cast there means the context must be an
     * Activity, and the search also casts it to FragmentActivity.
     */
    private Activity activity = null;

    public SettingsDirectLink(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    /**
     * Ignores url and always returns a new non-null Object, so a caller cannot tell whether a
     * screen was opened.
     */
    @Override
    public Object searchForNeededData(String url) {
        // Looked up before the branch but used only in the tablet path.
        SettingsBaseFragment baseFragment = (SettingsBaseFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SettingsBaseFragment");
        if (!Tools.isTablet(activity)) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            // Entry 1 when a service store account exists, otherwise entry 2 for a workspace
            // account; with neither account, no activity is started.
            if(AccountsService.getServiceStoreAccount() != null){
                intent.putExtra("selectedSetting", 1);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else if (AccountsService.getAccount(AccountType.Workspace) != null){
                intent.putExtra("selectedSetting", 2);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        } else {
            SettingsListFragment listFragment = ((SettingsListFragment) baseFragment.getChildFragmentManager().findFragmentById(R.id.settings_list_fragment));
            SettingsDetailFragment detailFragment = ((SettingsDetailFragment) baseFragment.getChildFragmentManager().findFragmentById(R.id.settings_detail_fragment));
            // Connects the detail pane to the list, then selects the first list entry.
            listFragment.setSettingsListener(detailFragment);
            listFragment.setClickPosition(0);
        }
        return new Object();
    }
}
