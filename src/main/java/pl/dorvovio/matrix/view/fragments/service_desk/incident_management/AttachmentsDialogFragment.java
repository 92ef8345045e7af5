/*
 * Shows an incident's attachments inside a dialog-styled fragment. The factory packs the incident
 * id and a dialog flag into the arguments, and onCreate reads them back and picks the window
 * style. onCreateView then nests an AttachmentsFragment for that id into the container through the
 * child fragment manager. The header's back control dismisses the fragment, onResume relabels it
 * as cancel, and showProgress toggles a progress bar that exists only once the view has been
 * created.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.fragments.support.AttachmentsFragment;

public class AttachmentsDialogFragment extends DialogFragment {

    /**
     * Argument keys; INCIDENT_MODEL carries the incident id string, not a model object.
     */
    public final static String INCIDENT_MODEL = "incidentModel";
    public final static String AS_DIALOG_ATTRIBUTE = "asDialog";
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    private String incidentId = null;
    private LinearLayout backButton = null;
    private SmoothProgressBar progress = null;

    /**
     * Builds an instance whose settings live in the arguments, so they survive fragment
     * recreation; the id is stored as a Serializable and read back with a String cast in onCreate,
     * so both sides must keep the same key and type.
     */
    public static AttachmentsDialogFragment getInstance(String incidentId, Boolean asDialog){
        AttachmentsDialogFragment f = new AttachmentsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(INCIDENT_MODEL, incidentId);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // Touches outside the window do not close it, so a stray tap cannot dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            incidentId = (String) getArguments().getSerializable(INCIDENT_MODEL);
        }
        // Only a true flag calls setShowsDialog; the dialog variant drops the title, the other
        // uses the normal style with a no-title-bar theme.
        if(asDialog) {
            setShowsDialog(asDialog);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);
        // The attachment list lives in a child fragment owned by this fragment's child manager,
        // and replace swaps out whatever the container held, so recreating the view does not stack
        // copies.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        AttachmentsFragment attachmentFragment = new AttachmentsFragment(incidentId, AttachmentsFragment.ViewAs.ServiceDesk);
        TextView doneButton = (TextView)viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        // progress is kept in a field for showProgress; until this line runs the field is null.
        progress = (SmoothProgressBar)viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        ft.replace(R.id.container, attachmentFragment, "attachmentsDialog");
        ft.commit();

        backButton = (LinearLayout)viewFragment.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dismiss();
            }
        });

        return viewFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Fragment f = getChildFragmentManager().findFragmentByTag("AttachmentsDialog");
        if(f != null) {
            ((IncidentForwardFragment) f).clearData();
        }
    }

    /**
     * Adds the fragment only if no fragment with that tag is registered yet, so repeated calls do
     * not create duplicates. commitAllowingStateLoss lets the add go through even after the host's
     * state was saved. Any IllegalStateException from the transaction is logged and swallowed, and
     * the dialog then simply does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log_OC.i("AttachmentDialogFragm", "Exception", e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the back label reads as cancel each time the fragment returns
        // to the foreground.
        TextView backButtonTv = (TextView)viewFragment.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));
    }

    /**
     * Call only after onCreateView has assigned progress. true shows the bar; false uses GONE
     * rather than INVISIBLE, so the bar also gives up its space in the layout.
     */
    public void showProgress(boolean show) {
        if(show){
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }
}
