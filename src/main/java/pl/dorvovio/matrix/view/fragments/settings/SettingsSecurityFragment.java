/*
 * Shows a list of security settings and guards each tap behind the current user's pattern or PIN,
 * when one is set. A tap first stores the row position; if the user has a pattern or a PIN, the
 * matching confirm activity starts with the "to_security" extra, and otherwise the row's action
 * runs at once. The actions are: row 1 clears both PIN and pattern in Realm, row 2 opens PIN
 * setup, and row 3 opens pattern setup. A local "allowToSecuritySettings" broadcast later runs the
 * same action for the stored position. A "backPress" broadcast sets a flag that onPause reads to
 * decide the value of DataContext.isInApp.
 */
package pl.dorvovio.matrix.view.fragments.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.view.activities.security.ConfirmPinActivity;
import pl.dorvovio.matrix.view.activities.security.SetPinActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleConfirmPatternActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleSetPatternActivity;
import pl.dorvovio.matrix.view.adapters.SecurityAdapter;

public class SettingsSecurityFragment extends Fragment
{
    public interface SecurityListener
    {
    }

    /**
     * Actual position in list. Used when the confirmation broadcast arrives.
     */
    private int position;

    /**
     * Main container. Holding all other elements of view
     */
    View securityFragment;

    /**
     * List with security settings
     */
    private ListView securityList = null;

    /**
     * Adapter for security list
     */
    private SecurityAdapter securityAdapter = null;

    /**
     * Interface to security list item's clicking
     */
    private SecurityListener securityListener = null;

    /**
     * Broadcast listener
     */
    private BroadcastReceiver receiver;

    /**
     * Holds the two local broadcast actions the receiver handles, "allowToSecuritySettings" and
     * "backPress".
     */
    IntentFilter intentFilter;

    /**
     * Only ever set to true, by a "backPress" broadcast, and nothing in this class resets it.
     * onPause reads it to keep DataContext.isInApp true.
     */
    final boolean[] back = {false};

    /**
     * Sets adapter to list.
     */
    private void setAdapterToList ()
    {
        // Needs securityList to be set already, which is why onCreateView inflates and finds the
        // list before calling this.
        securityAdapter = new SecurityAdapter (getActivity());
        securityAdapter.setListener (securityListener);
        securityList.setAdapter (securityAdapter);
    }

    @Override
    public View onCreateView (LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState)
    {

        intentFilter = new IntentFilter ();
        intentFilter.addAction ("allowToSecuritySettings");
        intentFilter.addAction ("backPress");

        // Handles back presses and the confirmed pin/pattern, then performs the action of the stored list position
        receiver = new BroadcastReceiver ()
        {


            @Override
            public void onReceive (Context context, Intent intent)
            {

                if (intent.getAction ().equals ("backPress"))
                {
                    back[0] = true;
                }
                else if (intent.getAction ().equals ("allowToSecuritySettings"))
                {
                    // This branching mirrors the no-lock branch of the click handler: 1 clears, 2
                    // sets a PIN, 3 sets a pattern, and any other position only refreshes the
                    // list.
                    if (position == 1)
                    {
                        // Clears PIN and pattern together in one transaction and writes the user
                        // back, so the two are never left half cleared.
                        Realm realm = Realm.getDefaultInstance ();
                        realm.beginTransaction ();
                        AccountsService.getCurrentUser ().setPin (null);
                        AccountsService.getCurrentUser ().setPatternSha1 (null);
                        realm.copyToRealmOrUpdate (AccountsService.getCurrentUser ());
                        realm.commitTransaction ();
                        realm.close ();
                    }
                    else if (position == 2)
                    {
                        Intent i = new Intent (getActivity (), SetPinActivity.class);
                        startActivity (i);
                    }
                    else if (position == 3)
                    {
                        Intent i = new Intent (getActivity (), SampleSetPatternActivity.class);
                        startActivity (i);
                    }
                    // Refreshes the rows so they show the changed lock state, whichever branch
                    // ran.
                    securityAdapter.notifyDataSetChanged ();

                }

            }
        };
        // Registered here and unregistered in onDestroyView. The receiver therefore stays active
        // while the fragment is paused, which lets it get the confirmation sent from the confirm
        // activities.
        LocalBroadcastManager.getInstance (getContext ()).registerReceiver (receiver, intentFilter);
        // Marked true while this screen is built. onPause later sets it to false unless a back
        // press was seen.
        DataContext.isInApp = true;
        securityFragment = inflater.inflate (R.layout.settings_list_security_fragment, container, false);
        securityList = (ListView) securityFragment.findViewById (R.id.security_list);
        FragmentManager fm = getFragmentManager ();
        // This user object is captured once. The click handler keeps checking this instance even
        // after onResume calls setCurrentUser again.
        final AppUser appUser = AccountsService.setCurrentUser ();
        fm.addOnBackStackChangedListener (new FragmentManager.OnBackStackChangedListener ()
        {
            @Override
            public void onBackStackChanged ()
            {
                Log_OC.i ("settingdSecFragment", " onBackStackChanged");
            }
        });
        setAdapterToList ();
        securityList.setOnItemClickListener (new AdapterView.OnItemClickListener ()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                setPosition (position);
                // The pattern is checked first, so a user with both a pattern and a PIN is asked
                // for the pattern.
                if (appUser.getPatternSha1 () != null && !appUser.getPatternSha1 ().isEmpty ())
                {
                    Intent intent = new Intent (getActivity (), SampleConfirmPatternActivity.class);
                    // The extra goes to the confirm activity. The stored position decides what
                    // happens once the "allowToSecuritySettings" broadcast comes back.
                    intent.putExtra ("to_security", true);
                    startActivity (intent);
                }
                else if (appUser.getPin () != null && !appUser.getPin ().isEmpty ())
                {
                    Intent intent = new Intent (getActivity (), ConfirmPinActivity.class);
                    intent.putExtra ("to_security", true);
                    startActivity (intent);
                }
                else
                {
                    // No lock is set, so the action runs without confirmation, using the same
                    // position rules as the receiver.
                    if (position == 1)
                    {
                        Realm realm = Realm.getDefaultInstance ();
                        realm.beginTransaction ();
                        appUser.setPin (null);
                        appUser.setPatternSha1 (null);
                        realm.copyToRealmOrUpdate (appUser);
                        realm.commitTransaction ();
                        realm.close ();
                    }
                    else if (position == 2)
                    {
                        Intent i = new Intent (getActivity (), SetPinActivity.class);
                        startActivity (i);
                    }
                    else if (position == 3)
                    {
                        Intent i = new Intent (getActivity (), SampleSetPatternActivity.class);
                        startActivity (i);
                    }
                    securityAdapter.notifyDataSetChanged ();

                }
            }
        });
        return securityFragment;
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        // Runs again when the fragment comes back from a started activity, such as PIN or pattern
        // setup, so the rows show the new state.
        securityAdapter.notifyDataSetChanged ();
        AccountsService.setCurrentUser ();
    }

    @Override
    public void onPause ()
    {

        super.onPause ();
        // A back press keeps the app marked as in use. Any other pause, such as a confirm activity
        // covering this screen, marks it as not in use.
        if (back[0])
        {
            DataContext.isInApp = true;
        }
        else
        {
            DataContext.isInApp = false;
        }
    }

    @Override
    public void onDestroyView ()
    {
        super.onDestroyView ();
        // Pairs with the registration in onCreateView, so the receiver lives exactly as long as
        // the view.
        LocalBroadcastManager.getInstance (getContext ()).unregisterReceiver (receiver);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        LocalBroadcastManager.getInstance (getContext ()).unregisterReceiver (receiver);
    }

    public int getPosition ()
    {
        return position;
    }

    public void setPosition (int position)
    {
        this.position = position;
    }
}
