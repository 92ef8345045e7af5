/*
 * Hosts the new-incident flow in a dialog fragment that is shown either as a floating dialog or
 * full screen, and places NewIncidentStepFirstFragment into its container. The draft's fields are
 * public static, so there is one draft per process, visible to any class. onCreate reads the
 * asDialog argument set by getInstance, picks the style and seeds the asset, service, SLA,
 * reported-by and notify fields from a new Incident. Dismissal calls setDefaults, which resets the
 * other draft fields. show adds the fragment only when nothing is registered under the tag yet.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;
import pl.dorvovio.matrix.model.service_desk.Notification;
import pl.dorvovio.matrix.model.service_desk.Reported;
import pl.dorvovio.matrix.model.service_desk.ServiceLevelAgreement;
import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class NewIncidentDialogFragment extends DialogFragment {

    /**
     * Key under which getInstance stores the mode and onCreate reads it back.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    /**
     * The static fields outlive any one instance: initVariables overwrites the asset, service,
     * SLA, reported and notify fields on each create, and setDefaults resets the rest on dismiss.
     */
    public static IncidentTemplate template = new IncidentTemplate();
    public static String lastQuickCallName = "";
    public static List<Category> categoryList = new ArrayList<>();
    public static List<Impact> impactList = null;
    public static List<Urgency> urgencyList = null;
    public static ContactsModel contact = null;
    public static String reachableAt = "";
    public static List<Attachment> attachments = new ArrayList<>();
    public static AffectedAndReportedAssets affectedAssets;
    public static AffectedAndReportedService affectedService;
    public static String  deadline;
    public static Boolean informResponsibleRolesOrUsers;
    public static Notification notification;
    public static Reported reported;
    public static ServiceLevelAgreement sla;
    public static AffectedAndReportedAssets reportedAssets;
    public static AffectedAndReportedService reportedService;
    /**
     * Stays false when the fragment has no arguments, which gives the full-screen style.
     */
    private boolean asDialog = false;

    /**
     * The mode is stored in the arguments, which the fragment keeps across recreation; a null
     * Boolean would throw when it is unboxed for putBoolean.
     */
    public static NewIncidentDialogFragment getInstance(Boolean asDialog) {
        NewIncidentDialogFragment f = new NewIncidentDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;

            // Only phones get the translucent status bar with drawn system bar backgrounds;
            // onCreateView likewise turns off fitsSystemWindows only on tablets.
            if (!Tools.isTablet(getActivity())) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // A touch outside cancels the dialog, which leads to onDismiss and therefore to
        // setDefaults.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        }

        // setStyle has to run before onCreateDialog builds the dialog, which is why it is done
        // here. A true value gives a floating dialog with no title; otherwise the full-screen
        // NoTitleBar theme is used.
        if (asDialog) {
            setShowsDialog(true);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }

        // Runs on every creation, including recreation, so these fields are reset each time the
        // fragment opens.
        initVariables();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.support_new_ticket_dialog_fragment, container, false);

        if(pl.dorvovio.matrix.utils.Tools.isTablet(getActivity())) {
            viewFragment.setFitsSystemWindows(false);
        }

        // Each onCreateView, including after recreation, replaces whatever is in the container
        // with a new first step tagged "SupportNewTicket".
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        NewIncidentStepFirstFragment newTicket = new NewIncidentStepFirstFragment();
        TextView doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(pl.dorvovio.matrix.utils.Tools.getThemeColor(getActivity(), 100));
        ft.replace(android.support.design.R.id.container, newTicket, "SupportNewTicket");
        ft.commit();
        return viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show with the same tag while one is registered is ignored, for example on a
        // double tap.
        if(manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reset happens after the superclass has finished dismissing, so the next draft starts
        // from the defaults.
        setDefaults();
    }


    private void initVariables() {
        // A new Incident supplies the default ids and display strings copied into each wrapper
        // below.
        Incident model = new Incident();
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

        sla = new ServiceLevelAgreement();
        sla.setId(model.getSla());
        sla.setDisplayString(model.getSlaName());

        informResponsibleRolesOrUsers = Boolean.parseBoolean(model.getNotifyResponsible());

        reported = new Reported();
        // The reported field is set in three cases. With reportedList present and an entry whose
        // value is "0", that entry is used (the last one if there are several). With the list
        // present but no such entry, reported ends up null. With no list, a new Reported gets the
        // model's reported-per id and string.
        Reported reportedByPhone = null;

        // When the list is loaded, default to the entry whose value is "0"
        if (IncidentManagementFragment.reportedList != null) {
            for (Reported r : IncidentManagementFragment.reportedList) {
                if (r.getValue().equals("0")) reportedByPhone = r;
            }
            reported = reportedByPhone;
        }

        if (reportedByPhone == null && reported != null) {
            reported.setId(model.getReportedPer());
            reported.setDisplayString(model.getReportedPerString());
        } else {
            reported = reportedByPhone;
        }
        // Cleared here and in setDefaults, so each new draft starts with no deadline.
        deadline = null;
    }

    /**
     * After this, categoryList is null rather than the empty list it starts with, so readers must
     * handle null. informResponsibleRolesOrUsers becomes true, whereas initVariables parses it
     * from the model.
     */
    public static void setDefaults() {
        urgencyList = null;
        impactList = null;
        categoryList = null;
        lastQuickCallName = "";

        template = new IncidentTemplate();

        contact = new ContactsModel();
        contact.setFirstName(AccountsService.getSettings().getFirstName());
        contact.setLastName(AccountsService.getSettings().getLastName());
        contact.setId(AccountsService.getSettings().getUserId());
        // The display name is the last name, a comma and a space, then the first name; for example
        // last "Lee" and first "Ann" give "Lee, Ann".
        contact.setDisplayName(contact.getLastName() + ", " + contact.getFirstName());

        notification = null;

        attachments = new ArrayList<>();
        reachableAt = "";
        deadline = null;
        informResponsibleRolesOrUsers = true;
    }
}
