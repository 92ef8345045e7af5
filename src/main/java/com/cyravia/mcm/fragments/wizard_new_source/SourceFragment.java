/*
 * Edits one source in a wizard step: it shows the fields the chosen site type needs, validates
 * them and writes a Site with its type-specific sub-object to Realm in one transaction.
 * onCreateView builds the form in a fixed order: it finds the views, configures them by type, then
 * fills them from the site given to setSite. The wizard's done button calls save, which either
 * creates a managed site for the active user or updates the stored one. When the offline-copy
 * encryption setting of an existing site changes, closing waits for the local broadcast
 * CLOSE_SOURCE_FRAGMENT, and waitingForEncryption links save to closeReceiver; otherwise the
 * parent dialog is dismissed at once.
 */
package com.cyravia.mcm.fragments.wizard_new_source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.M42SwitchButton;
import com.cyravia.mcm.controls.PasswordEditText;
import com.cyravia.mcm.model.BoxSite;
import com.cyravia.mcm.model.DropboxSite;
import com.cyravia.mcm.model.GoogleSite;
import com.cyravia.mcm.model.OneDriveSite;
import com.cyravia.mcm.model.SharepointSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.box.BoxConstants;
import com.cyravia.mcm.rest.onedrive.OneDriveConstants;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.security_file.EncryptionTools;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of one source of the new-source wizard: name, address, credentials, the SharePoint
 * authentication mode and API version, the OneDrive account kind and the encryption of offline
 * copies. A new source is saved as a managed site of the active user; an existing one (setSite) is
 * updated in place.
 */
public class SourceFragment extends Fragment {

    /**
     * SharePoint sign-in modes. The id is what SharepointSite.authenticationMode stores; the name is
     * the text the MDM server sends for the mode.
     */
    public enum AuthenticationType {
        /**
         * Declaration order matters: findByName's partial match returns the first mode whose name
         * occurs in the text, so basic authentication wins over a later mode when both names
         * appear.
         */
        BASIC_AUTHENTICATION(0, "Basic Authentication"),
        FORMS_AUTHENTICATION(1, "Form Authentication"),
        OFFICE_365(2, "Office 365"),
        WEB_FORMS(3, "Web Forms"),
        CLIENTCERTIFICATE(4, "Client Certificate");

        private int id;
        private String name;

        AuthenticationType(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the mode with this stored id and never null; an unknown id, such as 7, falls
         * back to basic authentication.
         */
        public static AuthenticationType findById(int id) {
            for (AuthenticationType type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return BASIC_AUTHENTICATION;
        }

        /**
         * Matches the name exactly first and then as a part of the text, as the MDM server may add
         * words around it; a text naming no mode means a client certificate, and no text at all
         * means basic authentication.
         */
        public static AuthenticationType findByName(String name) {
            if (name == null || name.trim().isEmpty()) {
                return BASIC_AUTHENTICATION;
            }
            for (AuthenticationType type : values()) {
                // Trimmed, case-insensitive exact match: " office 365 " gives OFFICE_365.
                if (type.getName().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
            // Only reached when no exact match exists; "Office 365 (federated)" contains "office
            // 365" and so gives OFFICE_365.
            for (AuthenticationType type : values()) {
                if (name.toLowerCase().contains(type.getName().toLowerCase())) {
                    return type;
                }
            }
            return CLIENTCERTIFICATE;
        }
    }

    /**
     * SharePoint API versions. The id is what SharepointSite.apiVersion stores.
     */
    public enum ApiVersion {
        SHAREPOINT_2010(0),
        SHAREPOINT_2013(1);

        private int id;

        ApiVersion(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * The access model the MDM server sends ("2010", "2013"): any mentioning 2013 (or a later
         * version) is the REST API of 2013; everything else, a missing one included, is 2010.
         */
        public static ApiVersion findByAccessModel(String accessModel) {
            if (accessModel != null) {
                // Keeps only digits, so "SharePoint 2016" becomes "2016" and "v2013" becomes
                // "2013"; digits from several numbers run together into one string.
                String s = accessModel.replaceAll("[^0-9]", "");
                if (s.contains("2013")) {
                    return SHAREPOINT_2013;
                }
                try {
                    // Any other digit string above 2013, like "2016", also means the 2013 API; a
                    // run of digits too long for an int throws and lands in the catch, giving
                    // 2010.
                    if (!s.isEmpty() && Integer.parseInt(s) > 2013) {
                        return SHAREPOINT_2013;
                    }
                } catch (NumberFormatException e) {
                    return SHAREPOINT_2010;
                }
            }
            return SHAREPOINT_2010;
        }
    }

    /**
     * Action of the local broadcast that closeReceiver listens for; it is public so other classes
     * can send it.
     */
    public static final String CLOSE_SOURCE_FRAGMENT = "CLOSE_SOURCE_FRAGMENT";

    /**
     * Argument keys for newInstance; PARAM_TYPE holds Site.Type.getValue(), not the enum itself.
     */
    private static final String PARAM_TYPE = "SOURCE_TYPE";
    static final String PARAM_EDIT = "SOURCE_EDIT";

    /**
     * Spinner entries in position order. Client certificate is not offered, so a site stored with
     * it matches no entry in fillControls, and getSelectedAuthType can never return it.
     */
    private static final AuthenticationType[] SELECTABLE_AUTH_TYPES = new AuthenticationType[]{
            AuthenticationType.BASIC_AUTHENTICATION,
            AuthenticationType.FORMS_AUTHENTICATION,
            AuthenticationType.OFFICE_365,
            AuthenticationType.WEB_FORMS
    };

    /**
     * Type of the chosen wizard tile, never null after onCreate; for SharePoint the stored type
     * can differ from it, see getStoredType.
     */
    private Site.Type type;
    /**
     * Only the back button reads this; whether save creates or updates depends on site.
     */
    private boolean edit;
    /**
     * save looks the stored site up again by id inside its transaction and never writes through
     * this reference.
     */
    private Site site;

    private ImageView logo;
    private TextView title;
    private MaterialEditText nameET;
    private MaterialEditText urlET;
    private MaterialEditText usernameET;
    private PasswordEditText passwordET;
    private View authWrapper;
    private Spinner authSpinner;
    private View apiVersionWrapper;
    private RadioButton api2010;
    private RadioButton api2013;
    private View businessWrapper;
    private M42SwitchButton businessSwitch;
    private M42SwitchButton encryptSwitch;

    private BroadcastReceiver closeReceiver;
    /**
     * Set by save just before encryption or decryption starts; closeReceiver closes the wizard
     * only while it is true, so an unrelated broadcast does nothing.
     */
    private boolean waitingForEncryption = false;

    public static SourceFragment newInstance(Site.Type type, boolean edit) {
        SourceFragment fragment = new SourceFragment();
        Bundle args = new Bundle();
        // A null type is stored as SharePoint 2013, the same default that onCreate uses.
        args.putInt(PARAM_TYPE, type != null ? type.getValue() : Site.Type.SHAREPOINT2013.getValue());
        args.putBoolean(PARAM_EDIT, edit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The site to edit; call before the fragment is shown. A null site means a new source.
     */
    public void setSite(Site site) {
        this.site = site;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = Site.Type.findByValue(getArguments().getInt(PARAM_TYPE));
            edit = getArguments().getBoolean(PARAM_EDIT, false);
        }
        // Covers a missing argument bundle and a value that findByValue maps to no type.
        if (type == null) {
            type = Site.Type.SHAREPOINT2013;
        }

        // Encrypting or decrypting the offline copies of an edited site ends with this broadcast;
        // the wizard closes only then, so the progress stays in front until the files are done.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // isAdded guards against the fragment having been detached while the files were
                // processed; the flag is reset before closing, so a second broadcast is ignored.
                if (waitingForEncryption && isAdded()) {
                    waitingForEncryption = false;
                    closeWizard();
                }
            }
        };
        // Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
        // fragment, including while its view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(closeReceiver, new IntentFilter(CLOSE_SOURCE_FRAGMENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(closeReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_source, container, false);
        // The order matters: setupControls sets the adapter and the default API radio, and
        // fillControls then overrides them with the stored site's values.
        initControls(view);
        setupControls();
        fillControls();
        return view;
    }

    private void initControls(View view) {
        logo = (ImageView) view.findViewById(R.id.source_logo);
        title = (TextView) view.findViewById(R.id.source_title);
        nameET = (MaterialEditText) view.findViewById(R.id.source_name_et);
        urlET = (MaterialEditText) view.findViewById(R.id.source_url_et);
        usernameET = (MaterialEditText) view.findViewById(R.id.source_username_et);
        passwordET = (PasswordEditText) view.findViewById(R.id.source_password_et);
        authWrapper = view.findViewById(R.id.source_auth_wrapper);
        authSpinner = (Spinner) view.findViewById(R.id.source_auth_spinner);
        apiVersionWrapper = view.findViewById(R.id.source_api_version_wrapper);
        api2010 = (RadioButton) view.findViewById(R.id.source_api_2010);
        api2013 = (RadioButton) view.findViewById(R.id.source_api_2013);
        businessWrapper = view.findViewById(R.id.source_business_wrapper);
        businessSwitch = (M42SwitchButton) view.findViewById(R.id.source_business_switch);
        encryptSwitch = (M42SwitchButton) view.findViewById(R.id.source_encrypt_switch);
    }

    private void setupControls() {
        // One theme color tints all input fields and the done button.
        int color = Tools.getThemeColor(getActivity(), 100);
        nameET.setPrimaryColor(color);
        urlET.setPrimaryColor(color);
        usernameET.setPrimaryColor(color);
        passwordET.setPrimaryColor(color);

        logo.setImageResource(Rest.getDrawableByType(type));
        title.setText(getTypeName(type));

        // Only SharePoint shows the authentication and API choices, only OneDrive shows the
        // business switch, and the address field follows needsUrl.
        boolean sharepoint = isSharepoint();
        authWrapper.setVisibility(sharepoint ? View.VISIBLE : View.GONE);
        apiVersionWrapper.setVisibility(sharepoint ? View.VISIBLE : View.GONE);
        businessWrapper.setVisibility(type == Site.Type.ONEDRIVE ? View.VISIBLE : View.GONE);
        urlET.setVisibility(needsUrl() ? View.VISIBLE : View.GONE);

        List<String> authNames = new ArrayList<>();
        for (AuthenticationType authType : SELECTABLE_AUTH_TYPES) {
            authNames.add(authType.getName());
        }
        ArrayAdapter<String> authAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, authNames);
        authAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        authSpinner.setAdapter(authAdapter);
        // Changing the mode can make the credentials optional (web forms), so the hints are
        // redrawn on every selection.
        authSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCredentialsHint();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselects the API version from the tile type; for an existing site fillControls later
        // disables both radios.
        if (type == Site.Type.SHAREPOINT2010) {
            api2010.setChecked(true);
        } else {
            api2013.setChecked(true);
        }

        // Turning business on shows the address field because needsUrl then returns true; turning
        // it off hides the field but keeps its text.
        businessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                urlET.setVisibility(needsUrl() ? View.VISIBLE : View.GONE);
            }
        });

        // Back and done belong to the wizard's own layout.
        View back = getParentFragment().getView().findViewById(R.id.back);
        TextView done = (TextView) getParentFragment().getView().findViewById(R.id.done_button);
        done.setVisibility(View.VISIBLE);
        done.setTextColor(color);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.hideKeyboard(v);
                // A new source goes back to the list of source types, an edited one closes the
                // wizard.
                if (!edit && getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    closeWizard();
                }
            }
        });
        // Sets the hints for the initial state, independent of whether the spinner listener has
        // fired yet.
        updateCredentialsHint();
    }

    private void fillControls() {
        // A new source keeps the empty form and the radio chosen from the tile type.
        if (site == null) {
            return;
        }
        nameET.setText(site.getName());
        urlET.setText(site.getServerURL());
        usernameET.setText(site.getUsername());
        passwordET.setText(site.getPassword());
        encryptSwitch.setChecked(site.isFileEncrypted());
        if (site.getSharepointSite() != null) {
            AuthenticationType authType = AuthenticationType.findById(site.getSharepointSite().getAuthenticationMode());
            // A stored mode outside SELECTABLE_AUTH_TYPES, such as client certificate, matches no
            // entry, and the spinner keeps its current selection.
            for (int i = 0; i < SELECTABLE_AUTH_TYPES.length; i++) {
                if (SELECTABLE_AUTH_TYPES[i] == authType) {
                    authSpinner.setSelection(i);
                }
            }
        }
        if (site.getOneDriveSite() != null) {
            businessSwitch.setChecked(site.getOneDriveSite().isBusiness());
            // A business account stores its server URL with the API suffix, so the field shows the
            // service resource id, the address as it was typed, instead.
            if (site.getOneDriveSite().isBusiness() && site.getOneDriveSite().getServiceResourceId() != null) {
                urlET.setText(site.getOneDriveSite().getServiceResourceId());
            }
        }
        // The API version decides the type of a stored SharePoint site and its cached items, so it
        // is fixed once the site exists.
        api2010.setEnabled(false);
        api2013.setEnabled(false);
        // A site that is not a typed-in address keeps its fixed API host.
        if (!needsUrl()) {
            urlET.setText("");
        }
    }

    private boolean isSharepoint() {
        return type == Site.Type.SHAREPOINT2010 || type == Site.Type.SHAREPOINT2013;
    }

    /**
     * A missing switch counts as a personal OneDrive account, which needs no address.
     */
    private boolean needsUrl() {
        return isSharepoint() || type == Site.Type.OWNCLOUD || type == Site.Type.WEBDAV
                || (type == Site.Type.ONEDRIVE && businessSwitch != null && businessSwitch.isChecked());
    }

    private AuthenticationType getSelectedAuthType() {
        // getSelectedItemPosition is -1 when nothing is selected; that and any position past the
        // list fall back to basic authentication.
        int position = authSpinner.getSelectedItemPosition();
        if (position < 0 || position >= SELECTABLE_AUTH_TYPES.length) {
            return AuthenticationType.BASIC_AUTHENTICATION;
        }
        return SELECTABLE_AUTH_TYPES[position];
    }

    /**
     * For the sources that sign in through a web page the credentials only fill that page in, so
     * they are optional there.
     */
    private boolean credentialsRequired() {
        // Example: SharePoint with web forms gives false and with any other mode true; OWNCLOUD
        // and WEBDAV always need credentials, and all other types never do.
        if (isSharepoint()) {
            return getSelectedAuthType() != AuthenticationType.WEB_FORMS;
        }
        return type == Site.Type.OWNCLOUD || type == Site.Type.WEBDAV;
    }

    private void updateCredentialsHint() {
        // Required fields get the plain label; optional ones get the label followed by a space and
        // the optional text.
        String optional = credentialsRequired() ? "" : " " + getString(R.string.mcm_optional);
        usernameET.setHint(getString(R.string.user) + optional);
        passwordET.setHintText(getString(R.string.mcm_password) + optional);
    }

    private String getTypeName(Site.Type type) {
        switch (type) {
            case SHAREPOINT2010:
            case SHAREPOINT2013:
                return getString(R.string.SharePoint);
            case GOOGLEDRIVE:
                return "Google Drive";
            case BOX:
                return "Box";
            case ONEDRIVE:
                return getString(R.string.one_drive);
            case DROPBOX:
                return "Dropbox";
            case OWNCLOUD:
                return "OwnCloud";
            case WEBDAV:
                return "WebDav";
            case SILVERSYNC:
                return "Silversync";
            // Types without a case here get an empty title.
            default:
                return "";
        }
    }

    /**
     * Removes a trailing "/" so paths can be appended with one; "https://host/sites/a/" gives
     * "https://host/sites/a".
     */
    private String normalizeUrl(String url) {
        String result = url.trim();
        // A loop, so several trailing slashes all go: "host//" gives "host", and a text of only
        // slashes becomes empty.
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private boolean validate(String name, String url, String username, String password) {
        // Every field is checked before returning so that all missing ones are marked at once; the
        // caller passes the values already trimmed, except the password.
        boolean valid = true;
        if (name.isEmpty()) {
            nameET.setError(getString(R.string.mcm_field_required));
            valid = false;
        }
        if (needsUrl()) {
            // The address is only required when its field is shown; hidden fields are not checked.
            if (url.isEmpty()) {
                urlET.setError(getString(R.string.mcm_field_required));
                valid = false;
            }
        }
        if (credentialsRequired()) {
            if (username.isEmpty()) {
                usernameET.setError(getString(R.string.mcm_field_required));
                valid = false;
            }
            if (password.isEmpty()) {
                // A missing password is reported by a toast rather than a field error.
                Toast.makeText(getActivity(), R.string.login_data_not_complete, Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }
        return valid;
    }

    private void save() {
        Tools.hideKeyboard(nameET);
        String name = nameET.getText().toString().trim();
        String url = urlET.getText().toString().trim();
        String username = usernameET.getText().toString().trim();
        // The password is taken as typed, with surrounding spaces kept, while the other fields are
        // trimmed; a null text counts as empty.
        String password = passwordET.getText() != null ? passwordET.getText() : "";

        if (!validate(name, url, username, password)) {
            return;
        }

        // Each save opens its own Realm instance and closes it on every path, also when the
        // transaction fails.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        boolean encryptionChanged = false;
        int siteId;
        realm.beginTransaction();
        try {
            // The site is looked up by id in this instance; if it is no longer stored, a new site
            // is created instead.
            Site target = null;
            if (site != null) {
                target = realm.where(Site.class).equalTo("id", site.getId()).findFirst();
            }
            if (target == null) {
                User user = realm.where(User.class).equalTo("active", true).findFirst();
                // The new id is one above the highest stored id, or 1 for the first site: stored
                // ids 3 and 7 give 8.
                Number max = realm.where(Site.class).max("id");
                Site newSite = new Site();
                newSite.setId(max == null ? 1 : max.intValue() + 1);
                newSite.setUser(user);
                // New wizard sites are managed and belong to the active user; the type comes from
                // getStoredType, so for SharePoint the API radio decides 2010 or 2013.
                newSite.setManaged(true);
                newSite.setType(getStoredType().getValue());
                target = realm.copyToRealmOrUpdate(newSite);
            } else {
                // Compared before the new value is written below, so only an existing site can
                // start an encryption run.
                encryptionChanged = target.isFileEncrypted() != encryptSwitch.isChecked();
                // New credentials or another address need a new sign-in.
                boolean credentialsChanged = !equalsText(target.getUsername(), username)
                        || !equalsText(target.getPassword(), password)
                        || (needsUrl() && !equalsText(target.getServerURL(),
                                type == Site.Type.ONEDRIVE ? normalizeUrl(url) + "/_api/v2.0" : normalizeUrl(url)));
                // The address is compared in the form fillTypeData will store, with trailing
                // slashes removed and, for OneDrive, the API suffix appended, so unchanged input
                // is no change. Cookies are cleared together with the authorization so the old
                // session is not reused.
                if (credentialsChanged) {
                    target.setAuthorized(false);
                    target.getCookies().clear();
                }
            }
            // Written for new and existing sites alike; fillTypeData then sets the server URL and
            // the type-specific sub-object.
            target.setName(name);
            target.setUsername(username);
            target.setPassword(password);
            target.setFileEncrypted(encryptSwitch.isChecked());
            fillTypeData(target, url);
            // Stores the new sub-objects along with the site.
            target = realm.copyToRealmOrUpdate(target);
            // The id is read inside the transaction because the managed object is not used once
            // the Realm is closed.
            siteId = target.getId();
            realm.commitTransaction();
        } catch (RuntimeException e) {
            // On failure the transaction is rolled back, nothing is broadcast and the wizard stays
            // open; the exception goes on to the caller.
            realm.cancelTransaction();
            realm.close();
            throw e;
        }
        realm.close();

        // Tells site lists to redraw; it is sent after the commit so they read the saved data, and
        // before any file encryption starts.
        Intent i = new Intent("SiteListRedraw");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

        if (encryptionChanged) {
            // The offline copies follow the new setting; the wizard closes when that is done.
            waitingForEncryption = true;
            if (encryptSwitch.isChecked()) {
                // Only the stored site id is passed on, since the Realm instance is already
                // closed.
                EncryptionTools.encryptAllLocalFilesForSite(this, siteId);
            } else {
                EncryptionTools.decryptAllLocalFilesForSite(this, siteId);
            }
        } else {
            closeWizard();
        }
    }

    private boolean equalsText(String a, String b) {
        // Treats null and empty as equal, so a site with no stored username matches an empty
        // field.
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    /**
     * SharePoint sites are stored as 2010 or 2013 according to the chosen API version.
     */
    private Site.Type getStoredType() {
        if (isSharepoint()) {
            return api2010.isChecked() ? Site.Type.SHAREPOINT2010 : Site.Type.SHAREPOINT2013;
        }
        // For non-SharePoint types the tile type is stored unchanged.
        return type;
    }

    private void fillTypeData(Site target, String url) {
        // Switches on the tile type, while the SharePoint API version comes from getStoredType, so
        // both SharePoint tiles share one branch.
        switch (type) {
            case SHAREPOINT2010:
            case SHAREPOINT2013:
                // Existing sub-objects are reused, so their fields not set here keep their stored
                // values.
                if (target.getSharepointSite() == null) {
                    target.setSharepointSite(new SharepointSite());
                }
                ApiVersion apiVersion = getStoredType() == Site.Type.SHAREPOINT2010 ? ApiVersion.SHAREPOINT_2010 : ApiVersion.SHAREPOINT_2013;
                target.getSharepointSite().setApiVersion(apiVersion.getId());
                target.getSharepointSite().setAuthenticationMode(getSelectedAuthType().getId());
                // Links the sub-object back to its site before both are copied into Realm.
                target.getSharepointSite().setSite(target);
                target.setServerURL(normalizeUrl(url));
                break;
            case GOOGLEDRIVE:
                if (target.getGoogleSite() == null) {
                    target.setGoogleSite(new GoogleSite());
                }
                // Hosted services ignore the address field and always get a fixed API host.
                target.setServerURL("https://www.googleapis.com");
                break;
            case BOX:
                if (target.getBoxSite() == null) {
                    target.setBoxSite(new BoxSite());
                }
                target.setServerURL(BoxConstants.API_URL);
                break;
            case DROPBOX:
                if (target.getDropboxSite() == null) {
                    target.setDropboxSite(new DropboxSite());
                }
                target.setServerURL("https://api.dropboxapi.com/2");
                break;
            case ONEDRIVE:
                if (target.getOneDriveSite() == null) {
                    target.setOneDriveSite(new OneDriveSite());
                }
                boolean business = businessSwitch.isChecked();
                // Tokens and authorization are kept when the account kind is unchanged.
                if (business != target.getOneDriveSite().isBusiness()) {
                    // The tokens of one kind of account are no use for the other.
                    target.getOneDriveSite().setAccessToken(null);
                    target.getOneDriveSite().setRefreshToken(null);
                    target.setAuthorized(false);
                }
                target.getOneDriveSite().setBusiness(business);
                if (business) {
                    // OneDrive for Business is the v2.0 API of the account's own SharePoint host,
                    // e.g. https://contoso-my.sharepoint.com/_api/v2.0.
                    String resource = normalizeUrl(url);
                    target.getOneDriveSite().setServiceResourceId(resource);
                    target.getOneDriveSite().setServiceEndpoint(resource + "/_api/v2.0");
                    target.setServerURL(resource + "/_api/v2.0");
                } else {
                    // A personal account clears the business fields so no earlier business address
                    // remains.
                    target.getOneDriveSite().setServiceResourceId(null);
                    target.getOneDriveSite().setServiceEndpoint(null);
                    target.setServerURL(OneDriveConstants.API_URL);
                }
                break;
            case OWNCLOUD:
            case WEBDAV:
                // The typed address is stored as entered, minus trailing slashes.
                target.setServerURL(normalizeUrl(url));
                break;
            // Other types keep their server URL as it is.
            default:
                break;
        }
    }

    private void closeWizard() {
        // Only a DialogFragment parent is dismissed; any other parent leaves the wizard open.
        // Dismissing while allowing state loss also works after onSaveInstanceState, for example
        // when the encryption broadcast arrives while the app is in the background.
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragment) {
            ((DialogFragment) parent).dismissAllowingStateLoss();
        }
    }
}
