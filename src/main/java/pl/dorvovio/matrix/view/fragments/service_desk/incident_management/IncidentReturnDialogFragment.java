/*
 * Collects a required comment and starts the IncidentReturn task for the incident ids passed in
 * the arguments. The same fragment can be shown as a dialog or as a plain fragment, depending on
 * the asDialog argument. Done checks the connection and that the comment is non-empty. It then
 * disables itself, shows the progress bar and runs the task with this fragment and the comment
 * text. Back dismisses the dialog.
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

import pl.dorvovio.matrix.services.service_desk.IncidentReturn;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class IncidentReturnDialogFragment extends DialogFragment {

    /**
     * Argument key for the incident id array.
     */
    public static final String SUPPORT_MODEL = "supportModel";
    /**
     * Argument key for the flag that chooses dialog or embedded presentation.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";

    /**
     * Only the most recently created instance is kept; the async task reports to the fragment
     * whose button was pressed, not to this field.
     */
    private static IncidentReturnDialogFragment instance;

    private View viewFragment = null;
    private TextView doneButton;
    private LinearLayout backButton;
    private SmoothProgressBar progress = null;
    private MaterialEditText comment;
    private Dialog dialog = null;

    private boolean asDialog = false;
    private String[] incidents = null;

    /**
     * Passes its inputs through the arguments Bundle so that they survive recreation by the
     * system; asDialog must not be null, since putBoolean unboxes it to a primitive.
     */
    public static IncidentReturnDialogFragment getInstance(String[] object, Boolean asDialog){
        instance = new IncidentReturnDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(SUPPORT_MODEL, object);
        bundle.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // A tap outside the window does not close it, so a typed comment is not lost that way.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, asDialog stays false and incidents stays null.
        if (getArguments() != null){
            this.asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            this.incidents = (String[]) getArguments().getSerializable(SUPPORT_MODEL);
        }
        // The dialog case uses the no-title style; the embedded case uses the normal style with a
        // no-title-bar theme.
        if (asDialog){
            this.setShowsDialog(asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        }
        else{
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment =  inflater.inflate(R.layout.support_reopen, container, false);
        // inflateControls must run first, since initControls uses the views it looks up.
        inflateControls();
        initControls();
        return viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show with the same tag, while the first fragment is still in the manager, is
        // ignored, so a double tap cannot stack two copies.
        if(manager.findFragmentByTag(tag) == null){
            super.show(manager, tag);
        }
    }

    private void inflateControls() {
        this.doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        this.backButton = (LinearLayout) viewFragment.findViewById(R.id.back);
        this.comment = (MaterialEditText) viewFragment.findViewById(R.id.comment);
        this.comment.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(comment, Tools.getThemeColor(getContext(),100));
        this.progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
    }

    private void initControls() {
        this.doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the connection check passes.
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    boolean error = false;
                    String errorText = "";
                    // The only check is length, so a comment of just spaces, such as "  " with
                    // length 2, passes; errorText is built with += so that further checks could
                    // append messages.
                    if(IncidentReturnDialogFragment.this.comment.getText().length() == 0){
                        error = true;
                        errorText += IncidentReturnDialogFragment.this.getResources().getString(R.string.please_enter_comment);
                    }
                    if (error) {
                        Tools.hideKeyboard(getView());
                        (Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT)).show();
                    } else {
                        // The button is disabled before the task starts, so repeated taps cannot
                        // launch more requests.
                        doneButton.setEnabled(false);
                        progress.setVisibility(View.VISIBLE);
                        IncidentReturn incidentReturn = new IncidentReturn(IncidentReturnDialogFragment.this, comment.getText().toString());
                        // The thread pool executor lets the task run alongside other tasks rather
                        // than queue behind them; the id array is wrapped as the single varargs
                        // element.
                        incidentReturn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{incidents});
                    }
                }
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        this.progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
    }

}
