/*
 * Shows the kinds of source a user can add and opens the matching setup screen in the container
 * when one is tapped. It also listens on the local broadcast bus for the "googleAccount" action
 * and, given an account name, stores a managed Google Drive site in Realm for the active user
 * unless one with that name exists, then asks the site list to redraw and closes the parent
 * dialog. The account flow checks contacts permission, records the device's Google account names
 * in originalAccounts and launches the picker from the parent fragment, so the result is delivered
 * there. The parent's view must hold the back and done controls, and the receiver lives from
 * onCreate to onDestroy.
 */
package com.cyravia.mcm.fragments.wizard_new_source;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.NewSourceAdapter;
import com.cyravia.mcm.model.GoogleSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.SourceModel;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class NewSourceFragment extends Fragment {

		/**
		 * Action the receiver filters on; the broadcast is expected to carry the chosen name in an
		 * "accountName" extra.
		 */
		public static String GOOGLE_ACCOUNT = "googleAccount";
		private NewSourceAdapter mAdapter;
		private ArrayList<String> mDataSet;
    	private LinearLayout backButton = null;
    	private TextView done = null;
    	private ListView sourceslist;
		private final FragmentActivity activity = this.getActivity();
		private Account account;
		/**
		 * Device Google account names captured by addGoogleDriveAccount just before the picker
		 * opens; checkIsSystemAccount reads them when a site is saved.
		 */
		private List<String> originalAccounts;
		/**
		 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
		 */
		private BroadcastReceiver receiver;

	    /**
	     * Attaches an empty arguments bundle; the fragment reads nothing from it.
	     */
	    public static NewSourceFragment newInstance() {
    		NewSourceFragment fragment = new NewSourceFragment();
    		Bundle args = new Bundle();
    		fragment.setArguments(args);
    		return fragment;
    	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(GOOGLE_ACCOUNT);

		//Build broadcastreceiver
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only this action is in the filter, so the check matches every delivered intent.
                if(intent.getAction().equals(GOOGLE_ACCOUNT)){
					Bundle extras = intent.getExtras();
					if(extras != null){
						String accountName = intent.getStringExtra("accountName");
						// Null when no "com.google" account on the device has exactly this name.
						account = getAccountFromManager(accountName);
						Site googleSite = new Site();

						Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));

						// Duplicate check: a Google Drive site with the same name, owned by the
						// active user and marked managed; any match leads to the "already in list"
						// dialog.
						RealmResults<Site> existsSite = realm.where(Site.class)
								.equalTo("name", accountName)
								.equalTo("user.active", true)
								.equalTo("managed",true)
								.equalTo("type", Site.Type.GOOGLEDRIVE.getValue())
								.findAll();


						if(existsSite.size() == 0){
							if(googleSite.getId() == 0){
								User user = realm.where(User.class).equalTo("active", true).findFirst();
								// The new id is the count of all stored sites for every user plus
								// one; with 4 sites stored the new site gets id 5.
								int availableSiteId = realm.where(Site.class).findAll().size() + 1;
								googleSite.setId(availableSiteId);
								// Links the site to the single user whose active flag is true,
								// taking the first if there are several.
								googleSite.setUser(user);
							}
							googleSite.setType(Site.Type.GOOGLEDRIVE.getValue());
							googleSite.setName(accountName);
							googleSite.setUsername(accountName);
							googleSite.setServerURL("https://www.googleapis.com");
							googleSite.setFileEncrypted(false);
							googleSite.setGoogleSite(new GoogleSite());
							// Marks the site as a system account when the picked name was among
							// the device accounts captured before the picker opened.
							googleSite.getGoogleSite().setSystemAccount(checkIsSystemAccount(accountName));
							googleSite.setManaged(true);



							// Realm accepts writes only inside a transaction, so the copy is
							// wrapped in begin and commit.
							realm.beginTransaction();
							realm.copyToRealmOrUpdate(googleSite);
							realm.commitTransaction();

							realm.close();

							// The "SiteListRedraw" broadcast tells listeners to refresh the site
							// list; the next lines cast the parent to the wizard dialog and close
							// it, so this fragment must be hosted there.
							Intent i = new Intent("SiteListRedraw");
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
							((WizardNewSourceDialogFragment) getParentFragment() ).dismiss();
							((DialogFragment) getParentFragment() ).dismiss();
						}else{
							// Shown when the duplicate query found a match; the icon is the tinted
							// warning from getAlertIcon.
							new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle)
									.setTitle(getResources().getString(R.string.GeneralError))
									.setMessage(getResources().getString(R.string.item_is_already_in_list))
									.setPositiveButton(getResources().getString(R.string.GeneralOK), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.setIcon(getAlertIcon()).show();
						}
					}else{
						// Shown when the broadcast carried no extras at all, with the same title
						// and message as the duplicate case.
						new AlertDialog.Builder(getActivity(), R.style.MCMDialogStyle)
								.setTitle(getResources().getString(R.string.GeneralError))
								.setMessage(getResources().getString(R.string.item_is_already_in_list))
								.setPositiveButton(getResources().getString(R.string.GeneralOK), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setIcon(getAlertIcon()).show();
					}

                }
            }


        };
		//Register receiver
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver ,filter);

	}

    /**
     * Takes the platform alert drawable and tints it orange with SRC_ATOP, which keeps the icon's
     * shape and replaces its colors.
     */
    private Drawable getAlertIcon() {
        Drawable warningIcon = getActivity().getResources().getDrawable(android.R.drawable.ic_dialog_alert);
        warningIcon.setColorFilter(getActivity().getResources().getColor(R.color.m42_orange), PorterDuff.Mode.SRC_ATOP);
        return warningIcon;
    }

    /**
     * Linear scan with exact, case-sensitive equality; returns false when the list is empty.
     */
    private boolean checkIsSystemAccount(String accountName) {
		for (String acc: originalAccounts) {
			if(acc.equals(accountName)){
				return true;
			}
		}
		return false;
	}

	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				 Bundle savedInstanceState) {
		// initControls reads the back and done controls from the parent's view, so the parent view
		// must already exist when this view is created.
		View view = inflater.inflate(R.layout.fragment_new_source, container, false);
		initControls(view);
		// Back closes the whole parent dialog rather than popping a single screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DialogFragment) getParentFragment() ).dismiss();
			}
		});

		done.setVisibility(View.GONE);


        // The list shows seven entries in this order: SharePoint, Google Drive, Box, OneDrive,
        // Dropbox, OwnCloud, WebDav.
        List<SourceModel> adapterData = new ArrayList<>();

        SourceModel shp = new SourceModel();
        shp.setId(SourceModel.SourceType.SHAREPOINT2013.getId());
        shp.setSourceName(getResources().getString(R.string.SharePoint));
		shp.setSourceIcon(getResources().getDrawable(R.drawable.logo_sharepoint));

        SourceModel googleDrive = new SourceModel();
        googleDrive.setId(SourceModel.SourceType.GOOGLE_DRIVE.getId());
        googleDrive.setSourceName("Google Drive");
        googleDrive.setSourceIcon(getResources().getDrawable(R.drawable.logo_google_drive));

		SourceModel box = new SourceModel();
		box.setId(SourceModel.SourceType.BOX.getId());
		box.setSourceName("Box");
		box.setSourceIcon(getResources().getDrawable(R.drawable.logo_box));

		SourceModel oneDrive = new SourceModel();
		oneDrive.setId(SourceModel.SourceType.ONE_DRIVE.getId());
		oneDrive.setSourceName(getResources().getString(R.string.one_drive));
		oneDrive.setSourceIcon(getResources().getDrawable(R.drawable.logo_onedrive));

		SourceModel dropbox = new SourceModel();
		dropbox.setId(SourceModel.SourceType.DROPBOX.getId());
		dropbox.setSourceName("Dropbox");
		dropbox.setSourceIcon(getResources().getDrawable(R.drawable.logo_dropbox));

		SourceModel oc = new SourceModel();
		oc.setId(SourceModel.SourceType.OWNCLOUD.getId());
		oc.setSourceName("OwnCloud");
		oc.setSourceIcon(getResources().getDrawable(R.drawable.logo_owncloud));

		SourceModel webDav= new SourceModel();
		webDav.setId(SourceModel.SourceType.WEBDAV.getId());
		webDav.setSourceName("WebDav");
		webDav.setSourceIcon(getResources().getDrawable(R.drawable.logo_webdav));

		adapterData.add(shp);
		adapterData.add(googleDrive);
		adapterData.add(box);
		adapterData.add(oneDrive);
		adapterData.add(dropbox);
		adapterData.add(oc);
		adapterData.add(webDav);

		mAdapter = new NewSourceAdapter(getActivity(), R.layout.source_item, adapterData);
		sourceslist.setAdapter(mAdapter);

		sourceslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped entry's id is mapped back to its SourceType; each case replaces the
                // container in the manager that holds this fragment with a SourceFragment for the
                // matching site type and adds a back stack entry, so pressing back returns to this
                // list.
                switch (SourceModel.SourceType.findById(adapterData.get(i).getId())){
                    case SHAREPOINT2013:
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        SourceFragment fragment = SourceFragment.newInstance(Site.Type.SHAREPOINT2013, false);
                        // The four animations cover enter, exit, pop enter and pop exit; they are
                        // set before replace so they apply to it.
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace(R.id.container, fragment, "Sharepoint2013SourceFragment").addToBackStack(null);
                        ft.commit();
                        break;
                    case SHAREPOINT2010:
                        ft = getFragmentManager().beginTransaction();
                        fragment = SourceFragment.newInstance(Site.Type.SHAREPOINT2010, false);
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace(R.id.container, fragment, "Sharepoint2010SourceFragment").addToBackStack(null);
                        ft.commit();
                        break;
                    case GOOGLE_DRIVE:
                        ft = getFragmentManager().beginTransaction();
                        fragment = SourceFragment.newInstance(Site.Type.GOOGLEDRIVE, false);
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace(R.id.container, fragment, "OneDriveSourceFragment").addToBackStack(null);
                        ft.commit();
                        break;
                    case ONE_DRIVE:
                        ft = getFragmentManager().beginTransaction();
                        fragment = SourceFragment.newInstance(Site.Type.ONEDRIVE, false);
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace(R.id.container, fragment, "OneDriveSourceFragment").addToBackStack(null);
                        ft.commit();
                        break;
					case BOX:
						ft = getFragmentManager().beginTransaction();
						fragment = SourceFragment.newInstance(Site.Type.BOX, false);
						ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
						ft.replace(R.id.container, fragment, "BoxSourceFragment").addToBackStack(null);
						ft.commit();
						break;
					case DROPBOX:
						ft = getFragmentManager().beginTransaction();
						fragment = SourceFragment.newInstance(Site.Type.DROPBOX, false);
						ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
						ft.replace(R.id.container, fragment, "DropboxSourceFragment").addToBackStack(null);
						ft.commit();
						break;
					case OWNCLOUD:
						ft = getFragmentManager().beginTransaction();
						fragment = SourceFragment.newInstance(Site.Type.OWNCLOUD, false);
						ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
						ft.replace(R.id.container, fragment, "OwnCloudSourceFragment").addToBackStack(null);
						ft.commit();
						break;
					case WEBDAV:
						ft = getFragmentManager().beginTransaction();
						fragment = SourceFragment.newInstance(Site.Type.WEBDAV, false);
						ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
						ft.replace(R.id.container, fragment, "WebDavSourceFragment").addToBackStack(null);
						ft.commit();
						break;
                }

			}
		});

		return view;
	}

    /**
     * Request code that onRequestPermissionsResult matches to resume the account flow.
     */
    private static final int PERMISSIONS_REQUEST_MANAGE_ACCOUNT = 100;

	private void tryAddGoogleDriveAccount() {
        // Only WRITE_CONTACTS is checked, though three permissions are requested when it is
        // missing.
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS);

        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {

            // Both branches request the same three permissions; only this branch returns early,
            // while the other also continues to addGoogleDriveAccount straight away.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_MANAGE_ACCOUNT);
                return;
            } else {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_MANAGE_ACCOUNT);
            }
        }

        addGoogleDriveAccount();
    }

    private void addGoogleDriveAccount(){

        AccountManager accountManager = AccountManager.get(getActivity());
        // A fresh snapshot is taken on every launch, so the list reflects the accounts present
        // just before the picker opens.
        originalAccounts = new ArrayList<>();
        for (Account googleAccount : accountManager.getAccounts()) {
            if(googleAccount.type.equals("com.google")){
                originalAccounts.add(googleAccount.name);
            }
        }

        // The picker is limited to "com.google" accounts, and the true flag makes it prompt even
        // when only one account exists.
        Intent googlePicker =
                AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);

        // Started from the parent fragment with request code 1, so the parent's onActivityResult
        // receives the chosen account.
        getParentFragment().startActivityForResult(googlePicker, 1);//Dispatch the result over the parent
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_MANAGE_ACCOUNT: {
                // Only the first result is checked, which belongs to GET_ACCOUNTS, the first
                // permission requested; an empty result array is treated as a denial and shows the
                // toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addGoogleDriveAccount();
                }else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();

                }
                return;
            }
            default:{
                // Codes this fragment did not issue are passed on to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }
	
	private void initControls(View view){
		// Back and done belong to the parent's layout, while the sources list is in this
		// fragment's own view.
		backButton = (LinearLayout) getParentFragment().getView().findViewById(R.id.back);
		done = (TextView) getParentFragment().getView().findViewById(R.id.done_button);
		sourceslist = (ListView) view.findViewById(R.id.sources_list);
	}


	/**
	 * Returns the first "com.google" account whose name matches exactly, or null when none does.
	 */
	private Account getAccountFromManager(String accountName) {
		AccountManager am = AccountManager.get(getActivity());
        Account[] accounts = am.getAccounts();
		Account selectedAccount = null;

		for (Account acc: accounts) {
			if(acc.type.equals("com.google") && acc.name.equals(accountName)){
				selectedAccount = acc;
				break;
			}
		}

		return selectedAccount;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate so the bus stops delivering to a destroyed
		// fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}
}
