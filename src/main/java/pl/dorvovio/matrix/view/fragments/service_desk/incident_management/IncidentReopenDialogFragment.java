/*
 * Collects a reopen reason and passes it, with every incident id given to getInstance, to a single
 * IncidentReopen task. The arguments carry the id array and the dialog flag, and onCreate restores
 * them and picks the window style. onCreateView runs inflateControls before initControls because
 * the listeners use the controls it finds. The shared comment layout is reused, with the hint and
 * the title text replaced for the reopen case.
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

import pl.dorvovio.matrix.services.service_desk.IncidentReopen;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

/**
 * Asks the agent for the reason and reopens the given closed incidents in one request.
 */
public class IncidentReopenDialogFragment extends DialogFragment {

    public static final String SUPPORT_MODEL = "supportModel";
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";

    private View viewFragment = null;
    private TextView doneButton;
    private LinearLayout backButton;
    private SmoothProgressBar progress = null;
    private MaterialEditText reason;

    private boolean asDialog = false;
    /**
     * The ids to reopen; null when no arguments were given, and passed to IncidentReopen as is.
     */
    private String[] incidents = null;

    public static IncidentReopenDialogFragment getInstance(String[] incidents, Boolean asDialog) {
        IncidentReopenDialogFragment f = new IncidentReopenDialogFragment();

        Bundle bundle = new Bundle();
        // A String[] is Serializable, so the whole array travels in the arguments and onCreate
        // casts it back to String[].
        bundle.putSerializable(SUPPORT_MODEL, incidents);
        bundle.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            incidents = (String[]) getArguments().getSerializable(SUPPORT_MODEL);
        }
        // Only the asDialog case forces dialog mode; otherwise just the style is set.
        if (asDialog) {
            setShowsDialog(true);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's comment field serves as the reason field, and inflateControls relabels it.
        viewFragment = inflater.inflate(R.layout.support_reopen, container, false);
        inflateControls();
        initControls();
        return viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    private void inflateControls() {
        doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        backButton = (LinearLayout) viewFragment.findViewById(R.id.back);
        reason = (MaterialEditText) viewFragment.findViewById(R.id.comment);
        reason.setHint(R.string.sd_reopen_reason);
        reason.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(reason, Tools.getThemeColor(getContext(), 100));
        progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        View title = viewFragment.findViewById(R.id.back_button_text);
        // The title is set only when the found view is a TextView; a missing view gives null,
        // which fails instanceof, so the title stays as the layout has it.
        if (title instanceof TextView) {
            ((TextView) title).setText(R.string.sd_reopen);
        }
    }

    private void initControls() {
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the click ends here, and the reason stays in the field.
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    // A reopened incident always needs the reason.
                    if (reason.getText().toString().trim().isEmpty()) {
                        Tools.hideKeyboard(getView());
                        Snackbar.make(getView(), getResources().getString(R.string.please_enter_comment), Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Stays disabled for the rest of the dialog's life, so one tap sends one
                        // request for the whole array.
                        doneButton.setEnabled(false);
                        progress.setVisibility(View.VISIBLE);
                        Tools.hideKeyboard(getView());
                        // The task dismisses this dialog and sends the refresh broadcasts when done.
                        IncidentReopen incidentReopen = new IncidentReopen(IncidentReopenDialogFragment.this, incidents,
                                reason.getText().toString().trim());
                        // Runs on the thread pool, so it is not queued behind tasks on the serial
                        // executor.
                        incidentReopen.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without reopening anything; the typed reason is discarded.
                dismiss();
            }
        });
    }
}
