/*
 * Runs the incident-closing flow, either as a title-less dialog or as a full-screen fragment, for
 * the incident ids read from its arguments. onCreate prefills the category when exactly one
 * incident is selected, resets the shared lists, registers a receiver and then starts the
 * background fetch of closing reasons. The closing choices (solution, article, reason, error type,
 * category, availabilities, users to inform) are public static fields, so the child pages read and
 * write them directly instead of returning results. The receiver sorts incoming reasons into
 * reasonList and can swap in a new first incident id. Its view hosts a container in which child
 * pages replace one another, starting with IncidentCloseFirstFragment.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;
import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedService;
import pl.dorvovio.matrix.model.service_desk.Availability;
import pl.dorvovio.matrix.model.service_desk.ErrorType;
import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Reason;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.GetReasons;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

public class IncidentCloseDialogFragment extends DialogFragment {

    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    public static final String SUPPORT_MODEL = "supportModel";


    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;

    private SmoothProgressBar progress = null;

    public static String[] ids = null;
    public static String solution = null;
    public static Article article = null;
    public static Reason reason = null;
    public static ErrorType errorType = null;
    public static Category category = null;
    public static Availability availabilityOfAsset = null;
    public static Availability availabilityOfService = null;
    public static List<ContactsModel> informFurtherUsers = null;


    public static List<Reason> reasonList = null;

    public static String INCIDENT_CLOSE_REASONS = "reasons";
    public static String INCIDENT_CLOSE_AFFECTED_AND_REPORTED_SERVICES = "affectedAndReportedServices";

    public static String INCIDENT_DETAILS_RELOAD_MODEL = "reloadDetailsModel";

    private BroadcastReceiver receiver = null;

    public static AffectedAndReportedAssets affectedAsset;
    public static AffectedAndReportedService affectedService;

    /**
     * Puts the ids and the dialog flag into the arguments bundle, so they survive recreation of
     * the fragment and are read back in onCreate.
     */
    public static IncidentCloseDialogFragment getInstance(String[] Model, Boolean asDialog) {
        IncidentCloseDialogFragment f = new IncidentCloseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SUPPORT_MODEL, Model);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }


    // Fragment lifecycle

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // A tap outside the window does not close the flow, so values already entered on the pages
        // are not lost by accident.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, ids keeps whatever an earlier instance left in the static field, and
        // initializeVariables then reads that value.
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            ids = (String[])getArguments().getSerializable(SUPPORT_MODEL);
        }

        // The dialog form uses a no-title dialog style; otherwise the normal style with a
        // no-title-bar theme is used.
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL,
                    R.style.M42_DialogFragment_NoTitleBar);
        }

        // ids must already be set here, since initializeVariables reads ids.length; the receiver
        // is registered before the fetch starts, so it is in place before the task can broadcast
        // its reasons.
        initializeVariables();
        initLists();
        registerReceiver();
        runTasksToDownloadLists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The first page gets the ids through its constructor; after recreation it falls back to
        // this fragment's arguments.
        IncidentCloseFirstFragment incidentCloseFragment = new IncidentCloseFirstFragment(ids);

        TextView doneButton;
        doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));

        progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));

        // onCreateView runs each time the view is built, so this replace puts a fresh first page
        // into the container every time, not only on first open.
        ft.replace(android.support.design.R.id.container, incidentCloseFragment, "IncidentCloseDialog");
        ft.commit();

        return viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Nothing is shown when the manager already holds a fragment with this tag, so a repeated
        // call does not stack a second copy.
        if (manager.findFragmentByTag(tag) == null)
            super.show(manager, tag);
    }

    public void initializeVariables() {
        // Only a single selected incident gets a prefilled category; with several ids the static
        // category keeps its previous value.
        if (ids.length == 1) {
            category = new Category();
            Realm realm = Realm.getDefaultInstance();
            Incident i = realm.where(Incident.class).equalTo("objectId", ids[0]).findFirst();
            // The id and display name are copied into a plain Category before realm.close(),
            // because a managed Realm object cannot be read once its instance is closed.
            category.setcATitemID(i.getCategory());
            category.setcATdisplayName(i.getCategoryName());
            realm.close();
        }
    }

    private void initLists() {
        // Fresh empty lists on each creation keep reasons and users from an earlier closing out of
        // this one; reasonList stays empty until the reasons broadcast arrives.
        reasonList = new ArrayList<>();
        informFurtherUsers = new ArrayList<>();
    }

    private void runTasksToDownloadLists() {
        refreshReasonLists();
    }

    private void refreshReasonLists() {
        GetReasons getReasons = new GetReasons(getActivity(), SupportService.StateCode.CLOSED);
        // Runs on the thread-pool executor, so the fetch is not queued behind other AsyncTasks on
        // the default serial executor.
        getReasons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INCIDENT_CLOSE_REASONS);
        filter.addAction(INCIDENT_DETAILS_RELOAD_MODEL);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(INCIDENT_CLOSE_REASONS)) {
                    reasonList = (ArrayList<Reason>) intent.getSerializableExtra(INCIDENT_CLOSE_REASONS);
                    // Orders by the numeric value of rEposition: positions "2" and "10" sort as 2
                    // then 10, where a string comparison would put "10" first.
                    Collections.sort(reasonList, new Comparator<Reason>() {
                        @Override
                        public int compare(Reason lhs, Reason rhs) {
                            return Integer.parseInt(lhs.getrEposition()) - Integer.parseInt(rhs.getrEposition());
                        }
                    });
                }

                if (intent.getAction().equals(INCIDENT_DETAILS_RELOAD_MODEL)) {
                    String i = null;
                    // Only the first id is replaced; a missing extra leaves ids unchanged.
                    i = (String) intent.getSerializableExtra(INCIDENT_DETAILS_RELOAD_MODEL);
                    if (i != null)
                        ids[0] = i;
                }
            }
        };

        // From Android 13 on, the receiver is registered as not exported; before, it asks the sender
        // for this app's signature permission. Either way only this app can deliver these actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration done in onCreate, so the receiver lives exactly as long as this
        // fragment.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        if (show)
            progress.setVisibility(View.VISIBLE);
        else
            progress.setVisibility(View.GONE);
    }
}
