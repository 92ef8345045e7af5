/*
 * Loads an incident from Realm by the ID passed in its arguments, copies its user, notification,
 * asset and service values into public static fields, and hosts IncidentModifyUserDataFragment
 * built from that incident. getInstance packs the ID and the asDialog flag. onCreate reads them,
 * opens a Realm instance, maps the matching record and calls initializeVariables before any view
 * exists. onCreateView inflates the shell, tints the done button and progress bar, and puts the
 * child page into the container. The static fields outlive each instance and are overwritten only
 * when a later instance finds a non-null model. The Realm instance is closed in onDestroy.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;
import pl.dorvovio.matrix.model.service_desk.Notification;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

/**
 * This dialog fragment loads an incident by its ID and hosts {@link IncidentModifyUserDataFragment}
 * for modifying the incident's user data.
 */

public class IncidentModifyUserDataDialogFragment extends DialogFragment {

    /**
     * Argument key for the flag that chooses between dialog and full-screen styling.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    /**
     * Argument key for the incident ID, despite its name.
     */
    public static final String SUPPORT_MODEL = "supportModel";

    // Users
    public static ContactsModel userForIncident;
    /**
     * Static like the other selection fields, so it holds the value of the last incident loaded
     * until something overwrites it.
     */
    public static String reachableAt;
    public static Notification notification;

    /**
     * The reported pair is filled from the incident's own asset and service. The affected pair
     * below uses the affected-asset and affected-service getters.
     */
    public static AffectedAndReportedAssets reportedAssets;
    public static AffectedAndReportedService reportedService;

    // Affected
    public static AffectedAndReportedAssets affectedAssets;
    public static AffectedAndReportedService affectedService;

    /**
     * Root view inflated in onCreateView, also used to find the done button and progress bar.
     */
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    private SmoothProgressBar progress = null;

    private String id = null;
    /**
     * Stays null when no arguments were supplied. initializeVariables then leaves the static
     * fields untouched.
     */
    private Incident model;
    /**
     * Opened in onCreate and kept for the fragment's life. onDestroy closes it and sets it to
     * null.
     */
    private Realm realm;

    /**
     * Holds the same text as the tag used for the child page in onCreateView.
     */
    public static String INCIDENT_MODIFY_FRAGMENT = "IncidentModifyDialog";

    /**
     * The ID is stored with putSerializable and read back with a String cast in onCreate. A null
     * asDialog fails when it is unboxed for putBoolean.
     */
    public static IncidentModifyUserDataDialogFragment getInstance(String id, Boolean asDialog) {
        IncidentModifyUserDataDialogFragment f = new IncidentModifyUserDataDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(SUPPORT_MODEL, id);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Sets the window's enter and exit animation style before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // Prevents a tap outside the dialog from dismissing it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, asDialog stays false and realm and model stay null.
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            id = (String) getArguments().getSerializable(SUPPORT_MODEL);
            realm = Realm.getDefaultInstance();
            // Realm's findFirst returns null when no record has this objectId, and that null is
            // passed straight to IncidentMapper.mapIncident.
            model = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", id).findFirst());
        }

        // Only this branch calls setShowsDialog. The other branch changes the style alone and
        // leaves showsDialog at its current value.
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }

        // Runs before onCreateView, so the static fields are filled before the child page is
        // built.
        initializeVariables();
    }

    @Override
    public void onDestroy() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    /**
     * This method initializes the static fields from the incident model that was retrieved from realm by its ID.
     */
    public void initializeVariables() {
        if (null != model) {
            // The full name is split on commas. "Doe, John" gives last name "Doe" and first name
            // "John". "Doe" alone gives just a last name. "Doe, John, Jr" ignores the part after
            // the second comma.
            String[] split = model.getUserFullName().split(",");

            userForIncident = new ContactsModel();
            if (split.length > 1) {
                userForIncident.setFirstName(split[1].trim());
            }
            // Taken from split[0], which always exists because String.split returns at least one
            // element.
            userForIncident.setLastName(split[0].trim());
            userForIncident.setDisplayName(model.getUserFullName());
            userForIncident.setId(model.getUser());

            reachableAt = model.getReachableAt();

            notification = new Notification();
            notification.setValue(model.getNotificationMode());
            notification.setDisplayString(model.getNotificationModeName());

            reportedAssets = new AffectedAndReportedAssets();
            reportedAssets.setId(model.getAsset());
            reportedAssets.setDisplayString(model.getAssetName());

            reportedService = new AffectedAndReportedService();
            reportedService.setId(model.getService());
            reportedService.setName(model.getServiceName());

            affectedAssets = new AffectedAndReportedAssets();
            affectedAssets.setId(model.getAffectedAsset());
            affectedAssets.setDisplayString(model.getAffectedAssetName());

            affectedService = new AffectedAndReportedService();
            affectedService.setId(model.getAffectedService());
            affectedService.setName(model.getAffectedServiceName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);

        // The child transaction goes through this dialog's child manager, so the list pages added
        // later live in the same child stack they pop.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        IncidentModifyUserDataFragment incidentModifyFragment = new IncidentModifyUserDataFragment(model);
        TextView done = (TextView) viewFragment.findViewById(R.id.done_button);
        done.setTextColor(Tools.getThemeColor(getActivity(), 100));

        progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));

        // The inflated layout must contain a view with this support-library container ID. The tag
        // matches INCIDENT_MODIFY_FRAGMENT's value.
        ft.replace(android.support.design.R.id.container, incidentModifyFragment, "IncidentModifyDialog");
        ft.commit();

        return viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Shows the dialog only if no fragment with this tag is already in the manager, so
        // repeated calls do not stack two dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * progress is assigned in onCreateView, so this must not be called before the view exists.
     * Nothing in this class hides the bar again.
     */
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }
}
