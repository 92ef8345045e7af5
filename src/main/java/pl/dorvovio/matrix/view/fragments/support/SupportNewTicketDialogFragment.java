/*
 * Hosts the new-ticket form either as a titleless floating dialog or as a normal-style screen,
 * chosen by the "asDialog" argument. Its layout supplies the done button and the container into
 * which it places a SupportNewTicket, tagged so it can be found again. Cancelling the dialog
 * clears the form's static state through that child, and show is skipped when a fragment with the
 * same tag is already attached.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.utils.Tools;

public class SupportNewTicketDialogFragment extends android.support.v4.app.DialogFragment {
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    private View viewFragment = null;

    private Dialog dialog = null;
    private boolean asDialog = false;


    /**
     * Stores the flag in the arguments bundle, so it is still available when the framework
     * re-creates the fragment.
     */
    public static SupportNewTicketDialogFragment getInstance(Boolean asDialog) {
        SupportNewTicketDialogFragment fragment = new SupportNewTicketDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // On phones the window draws its own system bar background behind a translucent status
        // bar. Tablets keep the default window.
        if (!Tools.isTablet(getActivity())) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // A touch outside the dialog cancels it, which reaches onCancel and clears the form.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        }
        // In dialog mode the dialog has no title bar. Otherwise the normal style is used with a
        // no-title-bar theme.
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.support_new_ticket_dialog_fragment, container, false);
        if (pl.dorvovio.matrix.utils.Tools.isTablet(getActivity())) {
            // Tablets do not pad the layout for system windows, which matches the window flags
            // being added only on phones in onCreateDialog.
            viewFragment.setFitsSystemWindows(false);
        }
        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        android.support.v4.app.Fragment newTicket = new SupportNewTicket();
        TextView doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(pl.dorvovio.matrix.utils.Tools.getThemeColor(getActivity(), 100));
        // The child is tagged "SupportNewTicket" so that onCancel can find it. It reads this
        // fragment's view for the toolbar controls when it builds its own view.
        ft.replace(android.support.design.R.id.container, newTicket, "SupportNewTicket");
        ft.commit();

        return viewFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The child is absent if it was never committed, so the null check skips the reset in that
        // case.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("SupportNewTicket");
        if (fragment != null) {
            ((SupportNewTicket) fragment).clearData();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Skips showing a second copy when a fragment with this tag already exists in the manager,
        // for example after a quick double tap.
        if (manager.findFragmentByTag(tag) == null)
        super.show(manager, tag);
    }
}
