/*
 * Collects the text of one journal entry and passes it, together with the portal switch state, to
 * the AddJournalEntry task. getInstance stores the incident id and the dialog flag as arguments.
 * onCreate reads them back and chooses the window style, and onCreateView looks up the controls
 * before initControls wires them. A tap on done checks the connection and that the text is not
 * blank, then disables the button, shows the progress bar and starts the task on the thread pool.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.services.service_desk.AddJournalEntry;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

/**
 * Lets the agent write a journal entry for one incident and choose whether the user sees it in
 * the portal. AddJournalEntry dismisses the dialog and refreshes the incident when it is stored.
 */
public class IncidentAddJournalDialogFragment extends DialogFragment {

    /**
     * Argument key under which getInstance stores the incident id as a Serializable; onCreate
     * casts it back to String.
     */
    public static final String SUPPORT_MODEL = "supportModel";
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";

    private View viewFragment = null;
    private TextView doneButton = null;
    private LinearLayout backButton = null;
    private SmoothProgressBar progress = null;
    private MaterialEditText comment = null;
    private M42SwitchButton visibleInPortal = null;

    /**
     * Stays false, and incidentId stays null, when the fragment was built without arguments; the
     * null id then goes to AddJournalEntry unchanged.
     */
    private boolean asDialog = false;
    private String incidentId = null;

    /**
     * asDialog must not be null: putBoolean takes a primitive, so a null Boolean fails while
     * unboxing.
     */
    public static IncidentAddJournalDialogFragment getInstance(String incidentId, Boolean asDialog) {
        IncidentAddJournalDialogFragment f = new IncidentAddJournalDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SUPPORT_MODEL, incidentId);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // A stray tap outside must not throw away the text written so far.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            incidentId = (String) getArguments().getSerializable(SUPPORT_MODEL);
        }
        // With asDialog the fragment is forced to show as a dialog without a title; otherwise only
        // the style changes and showsDialog keeps the value it already has.
        if (asDialog) {
            setShowsDialog(true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_add_journal, container, false);

        doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        backButton = (LinearLayout) viewFragment.findViewById(R.id.back);
        progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        comment = (MaterialEditText) viewFragment.findViewById(R.id.comment);
        comment.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(comment, Tools.getThemeColor(getContext(), 50));
        visibleInPortal = (M42SwitchButton) viewFragment.findViewById(R.id.sd_visible_in_portal_switch);

        // Must run after the lookups above, since it dereferences doneButton and backButton and
        // its listeners read comment and visibleInPortal.
        initControls();
        return viewFragment;
    }

    private void initControls() {
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline nothing else happens, and the text stays in the field for a later
                // tap.
                if (!NetworkConnectionHelper.checkConnection(getActivity(), true))
                    return;
                // Trimmed, so a whitespace-only entry counts as empty: "   " becomes "" and only
                // the snackbar appears. The trimmed text is also what gets sent.
                String text = comment.getText().toString().trim();
                if (text.isEmpty()) {
                    Tools.hideKeyboard(getView());
                    Snackbar.make(getView(), getResources().getString(R.string.please_enter_comment), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Disabled until the dialog closes, so one tap sends one entry.
                doneButton.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                Tools.hideKeyboard(getView());
                // The switch is read at the moment of the tap, so toggling it while the task runs
                // does not change this entry.
                AddJournalEntry task = new AddJournalEntry(IncidentAddJournalDialogFragment.this, incidentId, text,
                        visibleInPortal.isChecked());
                // Runs on the thread pool instead of the serial default of execute(), so it is not
                // queued behind other AsyncTasks.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending; the typed text is discarded with the dialog.
                Tools.hideKeyboard(getView());
                dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment is already registered under the same tag, the second show is skipped, so
        // repeated taps open only one dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }
}
