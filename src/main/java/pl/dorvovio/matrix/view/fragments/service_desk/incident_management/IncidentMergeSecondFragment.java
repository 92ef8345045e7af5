/*
 * Shows the summary page of an incident merge and starts the merge. When the view is built,
 * inflateControls finds the dialog's shared header buttons and this page's labels and switches.
 * initControls then fills them from the static selections in IncidentMergeDialogFragment (target
 * incident, reason, closing option, reminder time) and from the local Realm copies of the
 * incidents being merged. The done button runs an IncidentMerge task on a thread pool, with those
 * selections as arguments and the incident ids as its parameters. Back pops the dialog's child
 * back stack or, with an empty stack, hands the back press to the dialog.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.IncidentMerge;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

@SuppressLint("ValidFragment")
public class IncidentMergeSecondFragment extends Fragment {
    /**
     *          DATA
     */
    private View viewFragment                   = null;
    /**
     *          UI
     */
    private View backButton                     = null;
    private TextView doneButton                 = null;
    private TextView backButtonTv               = null;
    private TextView mergeWithIncidentTv        = null;
    private TextView mergeReasonTv              = null;
    private TextView originalIncidentTv         = null;
    private M42SwitchButton copyJournal         = null;
    private M42SwitchButton copyAttachments     = null;
    private View loadingFrame                   = null;

    private String[] incidents                  = null;

    public IncidentMergeSecondFragment() { }

    /**
     * Used when the dialog opens this page; onCreate reads the ids from the parent's arguments
     * only when this constructor was not used.
     */
    public IncidentMergeSecondFragment(String[] incidents)
    {
        this.incidents = incidents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the page takes its incidents from the
        // parent dialog's arguments, until the dialog replaces it with a fresh first page.
        if (incidents == null) {
            incidents = (String[]) getParentFragment().getArguments().getSerializable(IncidentMergeDialogFragment.SUPPORT_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_merge_second, container, false);
        // inflateControls has to run first, because initControls uses the fields it assigns.
        inflateControls(viewFragment);
        initControls();
        return viewFragment;
    }

    private void inflateControls(View view)
    {
        // The header controls belong to the parent dialog's view, which must exist already. This
        // page relabels them, and other pages of the dialog may relabel them again.
        View parent = getParentFragment().getView();
        doneButton      = (TextView) parent.findViewById(R.id.done_button);
        doneButton.setText(getResources().getString(R.string.done));
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));

        backButton      = parent.findViewById(R.id.back);
        backButtonTv    = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));

        mergeWithIncidentTv     = (TextView) view.findViewById(R.id.merged_with_incident);
        mergeReasonTv           = (TextView) view.findViewById(R.id.merge_reason);
        originalIncidentTv      = (TextView) view.findViewById(R.id.original_incident);
        copyJournal             = (M42SwitchButton) view.findViewById(R.id.copy_journal_switch);
        copyAttachments         = (M42SwitchButton) view.findViewById(R.id.copy_attachments_switch);
        loadingFrame            = (View) view.findViewById(R.id.progress_frame);

        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame) ;
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls()
    {
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a network connection. Otherwise the button is disabled
                // at once, so a second tap cannot start a second merge while this one runs.
                if(NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    doneButton.setEnabled(false);
                    ((IncidentMergeDialogFragment)(IncidentMergeSecondFragment.this.getParentFragment())).showProgress();
                    // Reads the dialog's statics at tap time. incidentWithMerge and reason must be
                    // non-null, and the reason's item number must parse as an integer, or this
                    // throws before any task starts. The switch states are taken as they are at
                    // the tap.
                    IncidentMerge mergeTask = new IncidentMerge(
                            IncidentMergeSecondFragment.this.getParentFragment(),
                            IncidentMergeDialogFragment.incidentWithMerge.getObjectId(),
                            IncidentMergeDialogFragment.closeMergedActivites,
                            Integer.parseInt(IncidentMergeDialogFragment.reason.getrEitemNumber()),
                            copyJournal.isChecked(),
                            copyAttachments.isChecked(),
                            "fe098714-ac94-47f1-9723-df5bac86b3fb",
                            IncidentMergeDialogFragment.reminderDateLong
                    );

                    // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                    // queuing on the default serial executor; the ids go in as the task's varargs
                    // parameters.
                    mergeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, incidents);
                }
            }
        });

        backButtonTv.setText(getResources().getString(R.string.back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a chosen target or reason, the labels keep their layout text.
        if(IncidentMergeDialogFragment.incidentWithMerge != null){
            mergeWithIncidentTv.setText((IncidentMergeDialogFragment.incidentWithMerge.getTicketNumber() + " - " +
                    IncidentMergeDialogFragment.incidentWithMerge.getSubject()).trim());
        }
        if(IncidentMergeDialogFragment.reason != null){
            mergeReasonTv.setText(getResources().getString(R.string.the_merged_incidents) + " " +
                    IncidentMergeDialogFragment.reason.getrEdisplayName() + ".");
        }

        // Builds one line per merged incident as ticket number, a dash and subject, trimmed and
        // ending in a line break. For example, "101 - Printer" then "102 - Scanner", each followed
        // by a break. Every id must exist in the default Realm, since findFirst returns null
        // otherwise. Only strings are kept, so closing the Realm after the loop leaves nothing
        // reading the closed instance.
        String originalIncidents = "";
        Realm realm = Realm.getDefaultInstance();
        for (String id:incidents) {
            Incident i = realm.where(Incident.class).equalTo("objectId", id).findFirst();
            originalIncidents += (i.getTicketNumber() + " - " + i.getSubject()).trim() + "\n";
        }
        realm.close();

        originalIncidentTv.setText(originalIncidents);

        // Both copy options start switched on each time the view is built.
        copyJournal.setChecked(true);
        copyAttachments.setChecked(true);
    }

    public void onBackPressed()
    {
        // For a child fragment, getFragmentManager is the dialog's child manager. With an entry on
        // its stack, the previous page returns; otherwise the back press goes to the dialog
        // itself.
        if(getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
        {
            ((IncidentMergeDialogFragment)this.getParentFragment()).getDialog().onBackPressed();
        }
    }
}
