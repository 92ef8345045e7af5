/*
 * Hosts the incident-forward flow in a DialogFragment whose layout supplies a shared done button,
 * back label, progress bar and a container. The child IncidentForwardFragment is placed in that
 * container and finds those controls through this fragment's view. getInstance puts the incident
 * ids and the show-as-dialog flag in the arguments bundle, and onCreate reads them back. The
 * chosen responsible person and role sit in static fields so the picker pages and the submitting
 * page can all reach them; IncidentForwardFragment.clearData resets them.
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
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.supportArea.Role;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

public class IncidentForwardDialogFragment extends DialogFragment {

    public final static String SUPPORT_MODEL = "supportModel";
    public final static String AS_DIALOG_ATTRIBUTE = "asDialog";

    //containers
    public static ContactsModel responsiblePerson = null;
    /**
     * Static, so a selection outlives this dialog instance until clearData on the forward page
     * sets both fields back to null.
     */
    public static Role responsibleRole = null;

    /*Controls*/
    private View viewFragment = null;
    private Dialog dialog = null;
    private SmoothProgressBar progress = null;
    private boolean asDialog = false;

    private String[] ids = null;

    /**
     * The ids array goes into the bundle as a Serializable and is cast back in onCreate; a null
     * asDialog throws NullPointerException when it is unboxed for putBoolean.
     */
    public static IncidentForwardDialogFragment getInstance(String[] model, Boolean asDialog) {
        IncidentForwardDialogFragment f = new IncidentForwardDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SUPPORT_MODEL, model);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // Taps outside the window do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments asDialog stays false and ids stay null.
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            ids = (String[]) getArguments().getSerializable(SUPPORT_MODEL);
        }

        // Shown as a dialog it uses a title-less dialog style; otherwise the normal style with the
        // no-title-bar theme, and setShowsDialog is not called.
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A new forward page is created on every view creation and replaces whatever the container
        // holds.
        IncidentForwardFragment incidentForwardFragment = new IncidentForwardFragment(ids);
        TextView doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        // The tag is what onCancel uses to find this page again.
        ft.replace(R.id.container, incidentForwardFragment, "IncidentForwardDialog");
        ft.commit();
        return viewFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling clears the static person and role, the row labels and the page's ids; the
        // cast assumes the tagged fragment is an IncidentForwardFragment.
        Fragment f = getChildFragmentManager().findFragmentByTag("IncidentForwardDialog");
        if (f != null)
            ((IncidentForwardFragment) f).clearData();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with the same tag is already in the manager, so repeated
        // taps do not open a second dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TextView backButtonTv = (TextView) viewFragment.findViewById(R.id.back_button_text);
        // Relabels back as cancel on every resume.
        backButtonTv.setText(getResources().getString(R.string.cancel));
    }

    /**
     * Called by the forward page just before its request starts; nothing in this class hides the
     * bar again.
     */
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }
}
