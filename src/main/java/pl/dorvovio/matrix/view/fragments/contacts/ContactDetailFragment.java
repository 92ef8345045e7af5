/*
 * Shows one contact's details (name, role, email, phones, address, photo) and turns them into
 * actions: mailing, calling after a confirmation dialog, navigating, adding to or merging into the
 * device contacts, and sending a vCard. The contact arrives as a serialized argument, as the first
 * contact of the shared list, from a list click, or from a refresh broadcast. Each of these paths
 * ends in changeContentOfControl, which rebinds the same cached views. On tablets it also hosts a
 * map in a child fragment and a refresh receiver that is registered in onCreate and removed in
 * onDestroy. Actions that need a permission go through try methods whose requests resume in
 * onRequestPermissionsResult, and contact edits come back through onActivityResult.
 */
package pl.dorvovio.matrix.view.fragments.contacts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.GeoPointDownloader;
import pl.dorvovio.matrix.io.net.LocalizationDownloader;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

/**
 * Receives list clicks through ContactItemClickListener, keeps the shown contact in contacts, and
 * keeps the inflated views in fields once initControls has run.
 */
public class ContactDetailFragment extends Fragment implements
		ContactsListFragment.ContactItemClickListener {
	/**
	 * Number from the last phone-line click, kept so the call can still be placed after the
	 * CALL_PHONE request is answered in onRequestPermissionsResult.
	 */
	private String numberToCall;
	/**
	 * Broadcast action the tablet receiver listens for; on receipt the pane switches to a contact
	 * from the refreshed shared list.
	 */
	public final static String REFRESH_BROADCAST = "REFRESH_CONTACTS";
	/**
	 * Request code of the editor opened by addContactMenuAction; onActivityResult uses it to
	 * remove a contact created here when editing is cancelled.
	 */
	public final static int CONTACT_NEW_CREATE = 10;
	/**
	 * Request code of the system contact picker, whose result is handed to mergeContact.
	 */
	public final static int CONTACT_PICK_EXISTING = 20;
	/**
	 * Request code of the editor opened after a merge; onActivityResult has no branch for it, so
	 * that result leads to nothing further.
	 */
	public final static int CONTACT_MARGE_WITH_EXISTING = 30;

	/**
	 * Compared with the contact's full address to tell whether an address is known.
	 */
	private final static String NONE = "none";
	/**
	 * Runtime permission request codes; each is matched in onRequestPermissionsResult to resume
	 * the action that asked for it.
	 */
	private final static int PERMISSION_LOCATION = 100;
	private final static int PERMISSION_CALL = 101;
	private final static int PERMISSION_MERGE_CONTACT = 103;
	private final static int PERMISSION_ADD_CONTACT = 104;
	/**
	 * Registered only on tablets in onCreate and unregistered under the same check in onDestroy,
	 * so the two checks must stay in step.
	 */
	private BroadcastReceiver receiver;
	private ImageView pictureIv = null;

	private TextView businessPhoneTv = null;
	private LinearLayout businessPhoneLine = null;
	private LinearLayout mobilePhoneLine = null;
	private LinearLayout emailLine = null;
	private TextView mail = null;
	private TextView mobilePhoneTv = null;
	private TextView addressTv = null;
	private LinearLayout address_line = null;
	private TextView mobileLabel = null;
	private TextView workFaxLabel = null;
	private TextView nameTv = null;
	private TextView roleTv = null;
	private View wrapperPhone = null;

	private View wrapperEmail = null;
	private View wrapperLocalization = null;
	private View wrapperMap = null;
	private View fragment = null;
	private ImageView contactDetailBackground = null;
	private CustomMapFragment customMapFragment = null;
	private ContactsModel contacts = null;
	private LinearLayout navigateButton = null;
	/**
	 * Stays null until onMapReady; changeContentOfControl uses null to choose between building the
	 * map and only moving it.
	 */
	private GoogleMap googleMap = null;
	private RelativeLayout contactBlankBackground = null;
	/**
	 * Set by initControls so changeContentOfControl looks the views up only once.
	 */
	private boolean controlsInitialized = false;
	/**
	 * Flipped by each changeContentOfControl call; only a call that finds it true scrolls the
	 * tablet list to the shown contact.
	 */
	private boolean changePositionAtList = false;
	/**
	 * True when addContactMenuAction inserted the raw contact itself, so a cancelled edit may
	 * delete it again.
	 */
	private boolean newContactCreated = false;

	public ContactDetailFragment() {
		super();
	}

	/**
	 * Stores the contact under the key selectedContact, which onCreate reads back, so the model
	 * travels as a Serializable.
	 */
	public static ContactDetailFragment getInstance(ContactsModel contacts) {
		ContactDetailFragment fragment = new ContactDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("selectedContact", contacts);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments contacts stays null here, and showBlankBackgroundAtFirstLaunch picks a
		// default later in onCreateView.
		if (getArguments() != null) {
			this.contacts = (ContactsModel) getArguments().getSerializable(
					"selectedContact");
		}
		// The refresh receiver exists only on tablets.
		if (Tools.isTablet(getActivity())) {
			registerReceiver();
		}
		// Lets onCreateOptionsMenu add the mail, add and merge actions.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load contact details item`s detail - individual appearance
		fragment = inflater.inflate(R.layout.contacts_detail_fragment,
				container, false);
		contactBlankBackground = (RelativeLayout) fragment
				.findViewById(R.id.contact_detail_blank_background);
		// Must run before the null check below, because it may fill contacts from the shared list.
		this.showBlankBackgroundAtFirstLaunch();
		// Set data to fields for a given specific detail item
		if (contacts != null) {
			// initControls runs first so changeContentOfControl finds the views in place.
			initControls();
			changeContentOfControl();
		}
		return fragment;
	}

	private void showBlankBackgroundAtFirstLaunch() {
		// Acts only when no contact was passed in: takes the first ContactsModel in the full list,
		// skipping items of any other ContactListItem type.
		if (contacts == null) {
			for (ContactListItem cli : DataContext.contacts
					.getContactFullList()) {
				if (cli instanceof ContactsModel) {
					this.contacts = (ContactsModel) cli;
					break;
				}
			}

			// The blank notice shows only for an empty shared list; then contacts stays null and
			// onCreateView skips binding.
			if (DataContext.contacts.getContactFullList().size() == 0) {
				contactBlankBackground.setVisibility(View.VISIBLE);
			} else {
				contactBlankBackground.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up every view in the inflated layout and keeps it in a field. The map container and
	 * navigate button are looked up only on tablets and stay null on phones, so code touching them
	 * must check Tools.isTablet first, as changeContentOfControl and hideMap do.
	 */
	private void initControls() {
		nameTv = (TextView) fragment.findViewById(R.id.name);
		roleTv = (TextView) fragment.findViewById(R.id.role);
		pictureIv = (ImageView) fragment
				.findViewById(com.cyravia.mcm.R.id.picture);
		contactDetailBackground = (ImageView) fragment
				.findViewById(R.id.detail_background);

		// load map only on tablets
		if (Tools.isTablet(getActivity())) {
			if (isGoogleMapsInstalled()) {
				setupMap();
			}
			wrapperMap = fragment.findViewById(R.id.wrapper_map);
			navigateButton = (LinearLayout) fragment
					.findViewById(R.id.navigate_button);
		}

		wrapperPhone = fragment.findViewById(R.id.wrapper_phone);
		wrapperEmail = fragment.findViewById(R.id.wrapper_email);
		wrapperLocalization = fragment.findViewById(R.id.wrapper_localization);
		mail = (TextView) fragment.findViewById(com.google.android.gms.R.id.email);
		emailLine = (LinearLayout) fragment.findViewById(R.id.email_line);
		businessPhoneTv = (TextView) fragment.findViewById(R.id.business_phone);
		businessPhoneLine = (LinearLayout) fragment
				.findViewById(R.id.business_phone_line);
		mobilePhoneTv = (TextView) fragment.findViewById(R.id.mobile_phone);
		mobilePhoneLine = (LinearLayout) fragment
				.findViewById(R.id.mobile_phone_line);
		addressTv = (TextView) fragment.findViewById(R.id.address);
		address_line = (LinearLayout) fragment.findViewById(R.id.address_line);
		mobileLabel = (TextView) fragment.findViewById(R.id.label_work);
		workFaxLabel = (TextView) fragment.findViewById(R.id.label_work_fax);
		controlsInitialized = true;
	}

	/**
	 * Binds the current contact to the cached views. The same views are reused for every contact,
	 * so it first makes all sections visible and then hides each empty one; without that reset a
	 * section hidden for an earlier contact would stay hidden. It ends by possibly scrolling the
	 * tablet list to the contact.
	 */
	private void changeContentOfControl() {

		if (!controlsInitialized) {
			initControls();
		}
		showAllDetailsControls();
		// Hide warning that contact list is empty on tablets
		if (Tools.isTablet(getActivity())) {
			// A contact is now shown, so the empty-list notice set by
			// showBlankBackgroundAtFirstLaunch is removed.
			contactBlankBackground.setVisibility(View.GONE);
		}
		nameTv.setText(contacts.getDisplayName());

		// JOB POSITION
		if (contacts.getJobPosition() != null) {
			roleTv.setText(contacts.getJobPosition());
		}

		// EMAIL
		if (contacts.getEmail() != null && !contacts.getEmail().equals("")) {
			mail.setText(contacts.getEmail());
			emailLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click reads the shown text again and opens a mail chooser only when it
					// matches the platform email pattern; otherwise the click does nothing.
					if (Patterns.EMAIL_ADDRESS.matcher(
							mail.getText()).matches()) {

						final Intent send = new Intent(Intent.ACTION_SENDTO,
								Uri.fromParts("mailto", mail.getText()
										.toString(), null));
						send.putExtra(Intent.EXTRA_EMAIL, mail.getText());
						startActivity(Intent.createChooser(send,
								getString(R.string.choose_application)));
					}
				}
			});
		} else {
			wrapperEmail.setVisibility(View.GONE);
		}

		// BUSINESS PHONE
		if (contacts.getBisnessPhone() != null
				&& !contacts.getBisnessPhone().equals("")) {
			businessPhoneTv.setText(contacts.getBisnessPhone());
			businessPhoneLine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored so onRequestPermissionsResult can dial it if the call permission has
					// to be requested first.
					numberToCall = businessPhoneTv.getText().toString();
					startCall(businessPhoneTv.getText());
				}
			});
		} else {
			// Only the number and its label are hidden here; the whole phone section is hidden
			// below when both numbers are missing.
			businessPhoneTv.setVisibility(View.GONE);
			workFaxLabel.setVisibility(View.GONE);
		}

		// MOBILE PHONE
		if (contacts.getMobilePhone() != null
				&& !contacts.getMobilePhone().equals("")) {
			mobilePhoneTv.setText(contacts.getMobilePhone());
			mobilePhoneLine.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					numberToCall = mobilePhoneTv.getText().toString();
					startCall(mobilePhoneTv.getText());
				}
			});
		} else {
			mobilePhoneTv.setVisibility(View.GONE);
			mobileLabel.setVisibility(View.GONE);
		}

		// Example: an empty business phone and a null mobile hide wrapperPhone; with one number
		// present the section stays with only that line.
		if ((contacts.getBisnessPhone() == null || contacts.getBisnessPhone()
				.equals(""))
				&& (contacts.getMobilePhone() == null || contacts
						.getMobilePhone().equals(""))) {
			wrapperPhone.setVisibility(View.GONE);
		}

		// ADDRESS
		addressTv.setText(contacts.getFullAddress());

		// enable navigation and map only if address is known
		if (addressTv.getText() != NONE) {
			// Tapping the address asks for location permission first; navigateToAddress runs once
			// it is granted.
			address_line.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					tryNavigateToAddress();
				}
			});

			// load map only on tablets
			if (Tools.isTablet(getActivity())) {
				// if Google Maps is installed
				if (isGoogleMapsInstalled()) {
					// The first contact builds the map; once onMapReady has stored googleMap,
					// later contacts only move the existing map through getGeoPoint.
					if (googleMap == null) {
						setupMap();
					} else {
						getGeoPoint();
					}
					navigateButton.setBackground(new ColorDrawable(Tools
							.getThemeColor(getActivity(), 75)));
					navigateButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Navigation starts only when Google Maps is installed and the contact
							// already has a geo point; without a point the tap does nothing.
							if (Tools.isAppInstalled("com.google.android.apps.maps",
									getActivity())) {
								// constructs a Uri required for Intent
								if (contacts.getGeoPoint() != null) {
									// Example: a point at 52.23, 21.01 gives the URI
									// google.navigation:q=52.23,21.01.
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse("google.navigation:q="
													+ contacts.getGeoPoint().latitude
													+ ","
													+ contacts.getGeoPoint().longitude));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getActivity().startActivity(intent);
								}

							}

							else {
								Snackbar.make(
										getActivity()
												.getWindow()
												.getDecorView()
												.findViewById(android.R.id.content),
										"Google Maps is not installed.",
										Snackbar.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					// Without Google Maps both the navigate button and the map are hidden for this
					// contact.
					navigateButton.setVisibility(View.GONE);
					wrapperMap.setVisibility(View.GONE);
				}
			}
		} else {
			// With no known address the whole location section is hidden, and on tablets the map
			// with it.
			wrapperLocalization.setVisibility(View.GONE);
			if (Tools.isTablet(getActivity()))
				wrapperMap.setVisibility(View.GONE);
		}

		// Set default image depending on gender until the real photo is
		// downloaded
		int errorImege;
		// Gender code 2 selects the female placeholder and any other value the male one; the same
		// resource is later passed to PictureDownloader as its error image.
		if (contacts.getGender().equals("2")) {
			errorImege = R.drawable.contacts_empty_userfemale;
			Picasso.with(getActivity()).load(errorImege).fit().centerInside()
					.into(pictureIv);
		} else {
			errorImege = R.drawable.contacts_empty_usermale;
			Picasso.with(getActivity()).load(errorImege).fit().centerInside()
					.into(pictureIv);
		}

		// Download real data
		if (contacts.getImagePath() != null && !contacts.getImagePath().isEmpty()) {
			// Two downloads start for the same photo: one into the picture view and one, blurred,
			// into the header background, with the gray gradient as its error image.
			new PictureDownloader.Builder(this.contacts, pictureIv, errorImege)
					.buildAndStart();
			// Set image to background on mobile and tablet
			new PictureDownloader.Builder(this.contacts,
					contactDetailBackground,
					R.drawable.gradient_shopping_button_gray).blur(true)
					.buildAndStart();
		} else {
			// With no image path the background gets the gray gradient directly, replacing the
			// previous contact's image.
			Picasso.with(getActivity())
					.load(R.drawable.gradient_shopping_button_gray).fit()
					.centerInside().into(contactDetailBackground);
		}
		
		// The flag is read and then flipped: a call that finds it false only sets it to true, and
		// the next call that finds it true scrolls and resets it to false.
		if (this.changePositionAtList) {
			if (Tools.isTablet(getActivity())) {
				// Searches the attached fragments for the list and selects the row whose id
				// matches. Every item counts toward position, headers included, since they fall
				// into the else branch; example: header, contact A, shown contact gives position
				// 2. isHeader is tested first so the cast to ContactsModel never sees a header.
				for (Fragment f : this.getFragmentManager().getFragments()) {
					if (f instanceof ContactsListFragment) {
						int position = 0;
						for(ContactListItem cli : DataContext.contacts.getContactFullList()) {
							if (!cli.isHeader() && ((ContactsModel)cli).getId().equals(this.contacts.getId())) {
								((ContactsListFragment)f).listOfContacts.setSelection(position);
								break;
							} else {
								position++;
							}
						}
					}
				}
			}
			
			changePositionAtList = false; 
		} else {
			changePositionAtList = true;
		}
	}

	/**
	 * Needs a network connection; disables the address line, then starts a LocalizationDownloader
	 * for the street on AsyncTask's serial executor. Nothing in this class enables the line again.
	 */
	private void navigateToAddress() {
		// Continue only if network connection is available, otherwise show error
		if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
			address_line.setEnabled(false);
			// Start resolving location of the street
			LocalizationDownloader downloader = new LocalizationDownloader(
					addressTv, getActivity());
			downloader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
					contacts.getStreet());
		}
	}

	/**
	 * Public so other code can collapse the map; does nothing on phones, where wrapperMap is never
	 * looked up.
	 */
	public void hideMap() {
		// hide only on tablets
		if (Tools.isTablet(getActivity()))
			wrapperMap.setVisibility(View.GONE);
	}

	private void showAllDetailsControls() {
		wrapperEmail.setVisibility(View.VISIBLE);
		businessPhoneTv.setVisibility(View.VISIBLE);
		workFaxLabel.setVisibility(View.VISIBLE);
		mobilePhoneTv.setVisibility(View.VISIBLE);
		mobileLabel.setVisibility(View.VISIBLE);
		wrapperPhone.setVisibility(View.VISIBLE);
		wrapperLocalization.setVisibility(View.VISIBLE);

		// wrapperMap exists only on tablets.
		if (Tools.isTablet(getActivity()))
			wrapperMap.setVisibility(View.VISIBLE);
	}

	/**
	 * Goes on only when the device has a phone type and the text matches the platform phone
	 * pattern. autoDismiss is off, so each button closes the dialog itself: cancel directly, the
	 * call button through tryCallTo, which closes it only when the permission is already granted.
	 */
	protected void startCall(final CharSequence text) {
		if (checkCallPermission() && Patterns.PHONE.matcher(text).matches()) {
			new MaterialDialog.Builder(
					getActivity()).content(text).autoDismiss(false)
					.positiveText(R.string.dialog_call)
					.negativeText(R.string.cancel)
					.callback(new MaterialDialog.Callback() {
						@Override
						public void onNegative(MaterialDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onPositive(MaterialDialog dialog) {
							tryCallTo(dialog, text);
						}
					}).show();
		}
	}


	/**
	 * Dials at once with ACTION_CALL, which needs CALL_PHONE; callers reach it only after that
	 * permission is known to be granted, then the shared in-app flag is set.
	 */
	private void callTo(CharSequence phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(callIntent);
		DataContext.isInApp = true;
	}
	
	private void callTo(MaterialDialog dialog, CharSequence phoneNumber) {
		callTo(phoneNumber);
		dialog.cancel();
	}

	/**
	 * Returns false, with a Snackbar, when the phone type is NONE, as on devices without
	 * telephony; the CALL_PHONE permission itself is checked later in tryCallTo.
	 */
	private boolean checkCallPermission() {
		boolean canCall = true;
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			Snackbar.make(getActivity().getWindow().getDecorView()
					.findViewById(android.R.id.content),
					R.string.outgoing_call_lock_message, Snackbar.LENGTH_SHORT)
					.show();
			canCall = false;
		}
		return canCall;
	}

	/**
	 * Sets the shared in-app flag and opens the system contact picker; the picked contact returns
	 * to onActivityResult under CONTACT_PICK_EXISTING.
	 */
	public void mergeContactMenuAction() {
		DataContext.isInApp = true;
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, CONTACT_PICK_EXISTING);
	}

	/**
	 * Device contacts are matched only by the display name first name, space, last name; any live
	 * raw contact with that name counts as this contact.
	 */
	public void addContactMenuAction() {
		// check if this contact is alerady added
		String displayName = ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY;
		String deleted = ContactsContract.RawContacts.DELETED;
		Cursor createdContacts = getActivity().getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, null,
				displayName + "=? AND " + deleted + " =?", new String[] {
						contacts.getFirstName() + " "
								+ contacts.getLastName(), "0" }, null);
		// count is the number of raw contacts with that name that are not marked deleted; zero
		// means none exists, and newContactCreated records that the insert below was made here.
		int count = createdContacts.getCount();
		newContactCreated = count == 0;
		// -- Create a new raw contact for insert
		if (count == 0) {
			// With count 0 the id argument is not used, because every data row points at the new
			// raw contact by back-reference.
			createOrUpdateContact(count, 0, "", 0);
		}

		// Select or search contact
		String select = displayName + "=?";
		// Queried after the insert so a contact just created here is found as well and opened in
		// the system editor.
		Cursor mCursor = getActivity().getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null, select,
				new String[] { contacts.getFirstName() + " "
						+ contacts.getLastName() }, null);

		// if contact is already in conttacts list - set it`s lookUpKey and
		// redirect to contact edit view
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();

			int mLookupKeyIndex = mCursor
					.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
			String mCurrentLookupKey = mCursor.getString(mLookupKeyIndex);
			int mIdIndex = mCursor
					.getColumnIndex(ContactsContract.Contacts._ID);
			long mCurrentId = mCursor.getLong(mIdIndex);
			Uri mSelectedContactUri = ContactsContract.Contacts.getLookupUri(
					mCurrentId, mCurrentLookupKey);
			mCursor.close();
			Intent editIntent = new Intent(Intent.ACTION_EDIT);
			editIntent.setDataAndType(mSelectedContactUri,
					ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			// Asks the contacts editor to finish after saving so control returns to
			// onActivityResult.
			editIntent.putExtra("finishActivityOnSaveCompleted", true);
			// If the edit is cancelled, onActivityResult with CONTACT_NEW_CREATE deletes the raw
			// contacts matching this display name when they were created here.
			startActivityForResult(editIntent, CONTACT_NEW_CREATE);
		}
		createdContacts.close();
	}

	/**
	 * Generates a vCard of the contact and sends it using an e-mail app
	 */
	public void mailToMenuAction() {
		if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
			ContactsModel p = contacts;
			// Generate the .vcf file. File name must end with .vcf.
			String pathToGeneratedFile = p.getFirstName() + " "
					+ p.getLastName() + ".vcf";
			// Written to the app's external cache directory under the contact's name and
			// overwritten by each later send for the same name.
			File vcfFile = new File(getActivity().getExternalCacheDir(),
					pathToGeneratedFile);
			try {
				// Write .vcf file.
				FileWriter fw = new FileWriter(vcfFile);
				// vCard 2.1 lines, each ended with CRLF as that format requires.
				fw.write("BEGIN:VCARD\r\n");
				fw.write("VERSION:2.1\r\n");
				fw.write("N:" + p.getLastName() + ";" + p.getFirstName()
						+ "\r\n");
				fw.write("FN:" + p.getFirstName() + " " + p.getLastName()
						+ "\r\n");
				fw.write("ORG:ExampleCorp\r\n");
				fw.write("TITLE:" + p.getJobPosition() + "\r\n");

				// WORK phone
				fw.write("TEL;TYPE=WORK,VOICE:" + p.getBisnessPhone() + "\r\n");

				// MOBILE PHONE
				fw.write("TEL;TYPE=HOME,VOICE:" + p.getMobilePhone() + "\r\n");

				// Remember ADR is constructed the following way:
				// ADR;TYPE=dom:;;street;city;region;zip

				// Missing zip code and city are written as empty values
				String zip = "";
				String city = "";
				if (!(p.getZipCode() == null || p.getZipCode().isEmpty())) {
					zip = p.getZipCode();
				}
				if (!(p.getCity() == null || p.getCity().isEmpty())) {
					city = p.getCity();
				}
				// Example: street Main 1, empty city and zip 00-100 write ADR;TYPE=WORK:;;Main
				// 1;;;00-100; with the region field left empty between city and zip.
				fw.write("ADR;TYPE=WORK:;;" + p.getStreet() + ";" + city + ";;"
						+ zip + ";\r\n");

				// EMAIL
				fw.write("EMAIL;TYPE=PREF,INTERNET:" + p.getEmail() + "\r\n");

				// Embed user photo into vCard - taken from the shown bitmap
				if (this.contacts.hasPhoto()) {
					// The photo comes from what pictureIv currently draws, so its size is that of
					// the view. It is compressed to JPEG at quality 100 into a temporary file on
					// external storage, read back through ezvcard's Photo, and the file is then
					// deleted.
					pictureIv.buildDrawingCache();

					Bitmap resized = pictureIv.getDrawingCache();
					File sd = Environment.getExternalStorageDirectory();
					File photoFile = new File(sd, "image.jpg");
					resized.compress(Bitmap.CompressFormat.JPEG, 100,
							new FileOutputStream(photoFile));
					ezvcard.property.Photo photo = new Photo(photoFile,
							ImageType.JPEG);
					byte[] data = photo.getData();
					// delete the file
					photoFile.delete();
					// Base64.NO_WRAP keeps the PHOTO value on a single line.
					byte[] encodedPicAsString = Base64.encode(data, Base64.NO_WRAP);
				    fw.write("PHOTO;TYPE=JPEG;ENCODING=BASE64:" + new String(encodedPicAsString) + "\r\n"); 

				}
				fw.write("END:VCARD\r\n");
				fw.close();

			} catch (FileNotFoundException e) {
				// A write failure is only logged; the share intent below is still sent with
				// whatever the file holds.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Create Intent SEND with the vCard shared through FileProvider
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type steers the chooser toward e-mail apps.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, "VCard");
			// The file is shared through the FileProvider authority read from resources, which has
			// to match the provider declared for the app.
			i.putExtra(
					Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(getActivity(),
							getString(R.string.file_provider_authority),
							vcfFile));
			// Send vCard to user using email app
			try {
				startActivity(Intent.createChooser(i, getString(R.string.send_mail)));
			} catch (ActivityNotFoundException ex) {
				Snackbar.make(
						getActivity()
								.getWindow()
								.getDecorView()
								.findViewById(android.R.id.content),
						R.string.no_email_clients, Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Use content provider batch operations to save new data to contacts
	 * database
	 * 
	 * @return results of the batch, or null if it failed
	 */
	private ContentProviderResult[] createOrUpdateContact(int count,
			int deleted, String name, long id) {
		ContentProviderResult[] result = null;
		// All operations go into one batch for applyBatch; in insert mode the raw contact is
		// operation 0 and every data row refers to it.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// create contact if no one is present
		ContentProviderOperation.Builder op = null;
		// Count 0 means a new contact: a raw contact with no account is inserted, then a
		// structured-name row holding first and last name. Any other count writes to the existing
		// raw contact id instead.
		if (count == 0) {
			op = ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI);
			op.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
			ops.add(op.build());

			// set fields with data
			op = createOperationBuilderByCount(count, true);
			// Back-reference 0 takes the id produced by the first operation, the raw-contact
			// insert.
			op.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
			op.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
			op.withValue(
					ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
					String.format("%s %s", contacts.getFirstName(),
							contacts.getLastName()));
			ops.add(op.build());
		}

		// Mobile phone
		op = createOperationBuilderByCount(count, true);
		if (count == 0) {
			op.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
		} else {
			op.withValue(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
		}

		op.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
						contacts.getMobilePhone())
				.withValue(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE);
		ops.add(op.build());

		// email
		op = createOperationBuilderByCount(count, true);
		if (count == 0) {
			op.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
		} else {
			op.withValue(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
		}
		op.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Email.DATA,
						contacts.getEmail())
				.withValue(
						ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		ops.add(op.build());

		// Bussines Phone
		op = createOperationBuilderByCount(count, true);
		if (count == 0) {
			op.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
		} else {
			op.withValue(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
		}

		op.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
						contacts.getBisnessPhone())
				.withValue(
						ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		ops.add(op.build());

		// Organization
		op = createOperationBuilderByCount(count, false);
		if (count == 0) {
			op.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
		} else {
			op.withValue(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
			op.withSelection(String
					.format("%s =? AND %s =?",
							ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
							ContactsContract.CommonDataKinds.Organization.MIMETYPE),
					new String[] {
							String.valueOf(id),
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE });
		}
		op.withValue(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.Organization.COMPANY,
						"ExampleCorp")
				.withValue(
						ContactsContract.CommonDataKinds.Organization.TITLE,
						contacts.getJobPosition())
				.withValue(
						ContactsContract.CommonDataKinds.Organization.TYPE,
						ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
		ops.add(op.build());

		// Address
		op = createOperationBuilderByCount(count, false);
		if (count == 0) {
			op.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
		} else {
			op.withValue(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, id);
			op.withSelection(
					String.format(
							"%s =? AND %s =?",
							ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
							ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE),
					new String[] {
							String.valueOf(id),
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE });
		}
		op.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						contacts.getStreet())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						contacts.getZipCode())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						contacts.getCity())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
						contacts.getCountry())
				.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
						ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
		ops.add(op.build());

		// A photo is added only for a new contact, since its row refers back to operation 0; its
		// bytes are the current pictureIv drawing cache as JPEG at quality 100.
		if (contacts.hasPhoto() && count == 0) {
			// Create photo byte array
			pictureIv.buildDrawingCache();
			Bitmap photo_bitmap = pictureIv.getDrawingCache();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byte_array = stream.toByteArray();

			// Insert a photo raw
			op = createOperationBuilderByCount(count, false);
			op.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			op.withValueBackReference(
					ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
							byte_array);
			ops.add(op.build());
		}

		// Any failure is logged and null is returned; the callers in this class do not read the
		// result.
		try {
			result = getActivity().getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns proper Builder instance
	 * 
	 * @param count
	 *            number of contact string in Android Database
	 * @param forceInsert
	 *            if we are in force insert mode and nothing else metters
	 * @return builder ContentResolverOperation builder instance
	 */
	private ContentProviderOperation.Builder createOperationBuilderByCount(int count,
			boolean forceInsert) {
		ContentProviderOperation.Builder builder;
		// Example: count 1 with forceInsert false gives an update, count 1 with forceInsert true
		// an insert, and count 0 always an insert.
		if (count == 0 || forceInsert) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
		} else {
			builder = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI);
		}
		return builder;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Column name used in the RawContacts selection below.
		String displayName = "display_name";
		switch (requestCode) {
		// Returned from editing a newly created contact
		case CONTACT_NEW_CREATE:
			// Contact was not added - need to delete his raw contact`s data
			if (resultCode == 0 && newContactCreated) {
				String deleted = ContactsContract.RawContacts.DELETED;
				getActivity().getContentResolver().delete(
						ContactsContract.RawContacts.CONTENT_URI,
						displayName + "=? AND " + deleted + " =?",
						new String[] {
								contacts.getFirstName() + " "
										+ contacts.getLastName(), "0" });
			}

			break;
		case CONTACT_PICK_EXISTING:
			// Merge the picked contact with this one
			mergeContact(intent);
			break;
		}
	}

	/**
	 * Finds the raw contact behind the picked contact through the lookup key in its URI, adds this
	 * contact's fields to it through createOrUpdateContact with count 1, then opens the picked
	 * contact in the system editor for confirmation.
	 */
	public void mergeContact(Intent intent) {
		if (intent != null) {
			Uri uri = intent.getData();
			String[] PROJECTION = new String[] { ContactsContract.Data._ID,
					ContactsContract.Data.RAW_CONTACT_ID,
					ContactsContract.Data.LOOKUP_KEY,
					ContactsContract.Data.DISPLAY_NAME, };

			String SELECTION = ContactsContract.Data.LOOKUP_KEY + " =? ";

			// lookup key is the second last segment of the picked uri
			final List<String> segments = uri.getPathSegments();
			String lookup = segments.get(segments.size() - 2);
			Cursor pickedContact = getActivity().getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, PROJECTION, SELECTION,
					new String[] { lookup }, null);

			// Only the first matching data row is read, so its raw contact is the one that
			// receives the merged fields.
			pickedContact.moveToNext();
			int rawContactIdIndex = pickedContact
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
			long rawID = pickedContact.getLong(rawContactIdIndex);
			pickedContact.close();

			// Create contact for merge
			createOrUpdateContact(1, 0, "", rawID);

			// REdirect user to confirm modification
			Intent editIntent = new Intent(Intent.ACTION_EDIT);
			editIntent.setDataAndType(uri,
					ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			editIntent.putExtra("finishActivityOnSaveCompleted", true);
			startActivityForResult(editIntent, CONTACT_MARGE_WITH_EXISTING);
		}
	}

	/**
	 * Creates the CustomMapFragment after a short delay
	 */
	private void setupMap() {
		// The Handler is bound to the calling thread's looper and runs the setup after 100 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The chain is: map view created, then getMapAsync, then onMapReady stores
				// googleMap and shows the contact's point through getGeoPoint.
				customMapFragment = new CustomMapFragment();
				CustomMapFragment.MapViewCreatedListener mapViewCreatedListener = new CustomMapFragment.MapViewCreatedListener() {
					@Override
					public void onMapCreated() {
						customMapFragment
								.getMapAsync(new OnMapReadyCallback() {

									@Override
									public void onMapReady(GoogleMap googleMap) {
										ContactDetailFragment.this.googleMap = googleMap;
										getGeoPoint();
									}
								});
					}

				};

				customMapFragment
						.setMapViewCreatedListener(mapViewCreatedListener);

				// replace removes any fragment already in the R.id.map container, so a setup
				// scheduled more than once still leaves one map there.
				getChildFragmentManager().beginTransaction()
						.replace(R.id.map, customMapFragment).commit();
			}
		}, 100);
	}

	/**
	 * Uses the contact's cached point when present; otherwise, for a known address and an
	 * available network, starts a GeoPointDownloader on the full address, handing it this fragment
	 * and the contact.
	 */
	private void getGeoPoint() {
		// use the geo point if it is already loaded
		if (contacts.getGeoPoint() != null) {
			updateMap(contacts.getGeoPoint());
		} else if (!contacts.getFullAddress().equals(NONE)
				&& NetworkConnectionHelper.checkConnection(getActivity(), true)) {
			GeoPointDownloader pointDownloader = new GeoPointDownloader(this,
					contacts);
			pointDownloader.execute(contacts.getFullAddress());
		}
	}

	/**
	 * Sets new Latitude and Longitude on detailed contact`s CustomMapFragment
	 * 
	 * @param latLng
	 *            Latitude and Longitude
	 * 
	 */
	public void updateMap(LatLng latLng) {
		// Both views are looked up only on tablets. The camera move and marker need googleMap, so
		// before onMapReady only the visibility changes; 14 is the fixed zoom level.
		wrapperMap.setVisibility(View.VISIBLE);
		navigateButton.setVisibility(View.VISIBLE);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(latLng).zoom(14).build();
		if (googleMap != null) {
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			googleMap.addMarker(new MarkerOptions().position(latLng));
		}

	}

	/**
	 * Register broadcast receiver that shows the first contact of the
	 * refreshed contacts list
	 */
	private void registerReceiver() {
		// Tablet only. When the shared list holds more than one item, the item at index 1 becomes
		// the shown contact, cast to ContactsModel, and the views are rebound.
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_BROADCAST);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (DataContext.contacts.getContactFullList().size() > 1) {
					contacts = (ContactsModel) DataContext.contacts
							.getContactFullList().get(1);
					changeContentOfControl();
				}
			}
		};
		// From Android 13 the receiver is registered as not exported; older versions register it
		// with a permission from the app's generated Manifest class instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter, com.cyravia.m42mobile.next.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
		}
	}

	/**
	 * Shows details of the clicked contact
	 */
	@Override
	public void onContactItemClick(int position) {
		// Loads the shared list when it is missing or empty, then takes the clicked position from
		// getContactList, not from getContactFullList.
		if (DataContext.contacts.getContactList() == null
				|| DataContext.contacts.getContactList().size() == 0) {
			DataContext.contacts.load(getContext());
		}
		contacts = (ContactsModel) DataContext.contacts.getContactList().get(
				position);
		changeContentOfControl();
		// Forced false after binding so the next changeContentOfControl call does not scroll the
		// list.
		this.changePositionAtList = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reached because onCreate called setHasOptionsMenu.
		inflater.inflate(R.menu.contact_detail_fragment_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for other items so the activity or other fragments can handle them.
		boolean handled = true;
		// Handle actions for add , merge , and e-mail to actions
		switch (item.getItemId()) {
		case R.id.contact_mail_to:
			mailToMenuAction();
			break;
		case R.id.contact_add:
			// The add and merge items pass through the permission checks first.
			tryAddContact();
			break;
		case R.id.contact_save:
			tryMergeContact();
			break;
		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Requests CALL_PHONE the same way whether or not a rationale should be shown; once it is
	 * granted, onRequestPermissionsResult dials numberToCall without the dialog. Only when the
	 * permission is already granted is the call placed and the dialog closed here.
	 */
	private void tryCallTo(MaterialDialog dialog, CharSequence phoneNumber) {
		final String[] requiredPermission = new String[] { Manifest.permission.CALL_PHONE };
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(
				getActivity(), Manifest.permission.CALL_PHONE);
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
				// The user denied the request previously
				requestPermissions(requiredPermission, PERMISSION_CALL);
			} else {
				requestPermissions(requiredPermission, PERMISSION_CALL);
			}
		} else {
			callTo(dialog, phoneNumber);
		}
	}
	
	private void tryNavigateToAddress() {
		String[] requiredPermission = new String[] {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION };
		// Adds the two check results: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the
		// sum equals GRANTED only when both are granted. Example: fine granted and coarse denied
		// give 0 + -1 = -1, so a request follows.
		int hasWriteContactsPermission = (ContextCompat.checkSelfPermission(
				getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				+ ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_COARSE_LOCATION));
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
					&& shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// The user denied the request previously
				requestPermissions(requiredPermission, PERMISSION_LOCATION);
			} else {
				requestPermissions(requiredPermission, PERMISSION_LOCATION);
			}
		} else {
			navigateToAddress();
		}
	}
	
	public void tryAddContact() {
		String[] requiredPermission = new String[] {
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS };
		// Only WRITE_CONTACTS is checked, though all three permissions are requested together.
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(
				getActivity(), Manifest.permission.WRITE_CONTACTS);
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
				// The user denied the request previously
				requestPermissions(requiredPermission, PERMISSION_ADD_CONTACT);
			} else {
				requestPermissions(requiredPermission, PERMISSION_ADD_CONTACT);
			}
		} else
			addContactMenuAction();
	}

	public void tryMergeContact() {
		String[] requiredPermission = new String[] {
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_CONTACTS };
		int hasWriteContactsPermission = ContextCompat.checkSelfPermission(
				getActivity(), Manifest.permission.WRITE_CONTACTS);
		if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
				// The user denied the request previously
				requestPermissions(requiredPermission,
						PERMISSION_MERGE_CONTACT);
			} else {
				requestPermissions(requiredPermission,
						PERMISSION_MERGE_CONTACT);
			}

		} else
			mergeContactMenuAction();
	}

	// Handle results of the permission requests
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			String[] permissions, int[] grantResults) {
        // An empty result array (an interrupted request) counts as a denial. In
        // PERMISSION_LOCATION only the first of the two
        // requested permissions is checked.
        switch (requestCode) {
        case PERMISSION_LOCATION: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigateToAddress();
            } else {
                Snackbar
                        .make(getActivity()
                                        .getWindow().getDecorView()
                                        .findViewById(android.R.id.content),
                                getActivity().getString(
                                        R.string.permission_denied),
                                Snackbar.LENGTH_LONG).show();
            }
            return;
        }

		case PERMISSION_CALL: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Dials the number stored by the last phone-line click without the confirmation
				// dialog; an empty number skips the call.
				if (!this.numberToCall.isEmpty())
					callTo(this.numberToCall);
			} else {
				Snackbar
						.make(getActivity()
								.getWindow()
								.getDecorView()
								.findViewById(android.R.id.content),
								getActivity().getString(
										R.string.permission_denied),
								Snackbar.LENGTH_LONG).show();
			}
			return;
		}

		case PERMISSION_MERGE_CONTACT: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// On grant the try method runs again; it checks WRITE_CONTACTS once more and now
				// goes on to the action.
				tryMergeContact();
			} else {
				Snackbar
						.make(getActivity()
								.getWindow()
								.getDecorView()
								.findViewById(android.R.id.content),
								getActivity().getString(
										R.string.permission_denied),
								Snackbar.LENGTH_SHORT).show();
			}
			// Unlike the other cases this one breaks instead of returning, so the super call below
			// also runs for it.
			break;
		}

		case PERMISSION_ADD_CONTACT: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				tryAddContact();
			} else {
				Snackbar
						.make(getActivity()
								.getWindow()
								.getDecorView()
								.findViewById(android.R.id.content),
								getActivity().getString(
										R.string.permission_denied),
								Snackbar.LENGTH_SHORT).show();
			}
			return;
		}
		}

		// Reached for PERMISSION_MERGE_CONTACT and for request codes this fragment does not
		// handle.
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	@Override
	public void onDestroy() {
		// Matches onCreate: only tablets registered the receiver.
		if (Tools.isTablet(getActivity())) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * getPackageInfo throws when the package is absent, and the catch turns that into false; an
	 * installed but disabled app also gives false.
	 */
	public boolean isGoogleMapsInstalled() {
		PackageManager pm = getActivity().getPackageManager();
		String app = "com.google.android.apps.maps";
		try {
			pm.getPackageInfo(app, PackageManager.GET_ACTIVITIES);
			ApplicationInfo appInfo = pm.getApplicationInfo(app, 0);
			if (appInfo.enabled) {
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
}
