/*
 * Shows the stored workspace account's name in a settings pane and lets the user remove that
 * account after a confirmation dialog. On confirmation the workspace account is logged out and a
 * local dashboard refresh is broadcast, then the flow branches on whether any account is left.
 * With none left, stored users are deactivated and the logon screen is started in a cleared task.
 * Otherwise the navigation is redrawn, and the hosting SettingsActivity is closed or, on a tablet,
 * the settings list and detail fragments are rewired.
 */
package pl.dorvovio.matrix.view.fragments.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;
import pl.dorvovio.matrix.view.fragments.settings.SettingsDetailFragment;
import pl.dorvovio.matrix.view.fragments.settings.SettingsListFragment;

/**
 * My Workspace Account fragment. contains my workspace account data.
 *
 */

public class MyWorkspaceAccountFragment extends Fragment {

    private TextView header = null;
    private TextView accountName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View fragment = inflater.inflate(R.layout.my_workspace_account_fragment, container, false);

        header = (TextView) fragment.findViewById(R.id.settings_header_name);
        header.setText(R.string.myworkspace_account_title);

        accountName = (TextView) fragment.findViewById(R.id.workspaceAccountName);
        // getAccount returns null when no workspace account is stored, and in that case the label
        // keeps whatever text the layout gives it.
        WorkspaceAccount workspaceAccount = (WorkspaceAccount) AccountsService.getAccount(AccountType.Workspace);
        if (workspaceAccount != null) {
            accountName.setText(workspaceAccount.getName());
        }
        Button deleteAccountBtn = (Button) fragment.findViewById(R.id.delete_account_btn);

        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ask for deleting the account
                new MaterialDialog.Builder(MyWorkspaceAccountFragment.this.getActivity())
                        .title(R.string.ask_delete_account)
                        .content(R.string.do_you_really_want_to_delete_this_account)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .icon(R.drawable.ic_warning_amber_24dp)
                        .callback(new MaterialDialog.Callback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                // The logout must run before the count check below, so that the
                                // remaining-accounts count already leaves out the workspace
                                // account.
                                AccountsService.logOutAccount(AccountType.Workspace);

                                // Refresh dashboard
                                Intent intent = new Intent("dashboard_refresh");
                                // Uses the context of the inflated view captured as final, and
                                // goes through LocalBroadcastManager, so only receivers registered
                                // there see the refresh, unlike the app-wide broadcast sent
                                // further down.
                                LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);

                                // If no more account selected
                                if (AccountsService.getAccount().size() == 0) {
                                    // Deactivate stored users
                                    UserData.deactivateUsers(getContext());

                                    // And redirect to logon screen
                                    Intent i;
                                    // Any host that is not a SettingsActivity is cast to
                                    // StartActivity to build the intent.
                                    if (getContext() instanceof SettingsActivity)
                                        i = new Intent((SettingsActivity) getContext(), LogonActivity.class);
                                    else
                                        i = new Intent((StartActivity) getContext(), LogonActivity.class);

                                    // NEW_TASK together with CLEAR_TASK starts the logon screen in
                                    // a task cleared of earlier activities, so Back cannot return
                                    // to the account screens.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    // The "logout" extra marks this launch as a logout for the
                                    // receiving activity.
                                    i.putExtra("logout", true);
                                    getActivity().startActivity(i);
                                    // Passing 0 for both animations suppresses the transition
                                    // between screens.
                                    getActivity().overridePendingTransition(0, 0);

                                    // Only a SettingsActivity host is finished explicitly here.
                                    if (getContext() instanceof SettingsActivity)
                                        ((SettingsActivity) getContext()).finish();

                                } else {

                                    // Redraw left menu
                                    Intent i = new Intent("REDRAWNAVIGATION");
                                    // Unlike the dashboard refresh, this goes through the
                                    // activity's global sendBroadcast under the "REDRAWNAVIGATION"
                                    // action.
                                    getActivity().sendBroadcast(i);

                                    // Inside SettingsActivity the activity is simply closed; only
                                    // when hosted elsewhere and Tools.isTablet is true are the
                                    // side-by-side panes updated in place.
                                    if (getContext() instanceof SettingsActivity) {
                                        //If we aren't on a tablet, close the activity
                                        ((SettingsActivity) getContext()).finish();
                                    } else {
                                        //If on a tablet, redraw settings list fragment
                                        if (Tools.isTablet(getActivity())) {

                                            // Both panes are found by id in this fragment's
                                            // manager and used without null checks, so the tablet
                                            // layout is expected to contain both.
                                            FragmentManager fragmentManager = getFragmentManager();
                                            SettingsListFragment listFragment = ((SettingsListFragment) fragmentManager.findFragmentById(R.id.settings_list_fragment));
                                            SettingsDetailFragment detailFragment = ((SettingsDetailFragment) fragmentManager.findFragmentById(R.id.settings_detail_fragment));

                                            listFragment.redrawAdapter();
                                            listFragment.setSettingsListener(detailFragment);
                                            // Moves the list selection to the position
                                            // AccountsService reports for the default account,
                                            // after the detail fragment is set as the list's
                                            // listener.
                                            listFragment.setClickPosition(AccountsService.getDefaultAccountMenuPosition());
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // Sets the shared DataContext.isInApp flag each time the view is built, as the Silverback
        // fragment does.
        DataContext.isInApp = true;
        return fragment;
    }

}
