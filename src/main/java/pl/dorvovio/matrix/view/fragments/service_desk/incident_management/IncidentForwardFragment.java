/*
 * Shows the main forward page, with a comment field and rows for picking a responsible role and a
 * responsible person, and validates and submits them. It must be a child of
 * IncidentForwardDialogFragment, because it takes the done and back buttons from that parent's
 * view and casts the parent to call showProgress. Picks are made on separate pages pushed onto the
 * parent's child back stack and come back through the static responsiblePerson and responsibleRole
 * fields, which onResume copies into the row labels. On done, the person and role ids and the
 * comment go with the incident ids to an IncidentForward task.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.services.service_desk.IncidentForward;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

/**
 * Suppressed because the incident ids are passed through a constructor; a system-recreated
 * instance has null incidents until the parent dialog replaces it with a fresh page.
 */
@SuppressLint("ValidFragment")
public class IncidentForwardFragment extends Fragment {

    private View viewFragment = null;
    private View backButton = null;
    private TextView backButtonTv = null;
    private TextView doneButton = null;
    private TextView responsiblePersonTv = null;
    private LinearLayout responsiblePersonLayout = null;
    private MaterialEditText comment = null;
    private TextView responsibleRoleTv = null;
    private LinearLayout responsibleRoleLayout = null;
    private View loadingFrame = null;

    /**
     * Ids set by the constructor and sent as the single element of the task's String[][] varargs;
     * clearData sets them to null.
     */
    private String[] incidents = null;

    public IncidentForwardFragment() { }

    public IncidentForwardFragment(String[] incidents) {
        this.incidents = incidents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_forward, container, false);

        inflateControls(viewFragment);
        initControls();
        return viewFragment;
    }

    private void inflateControls(View view) {
        // The done and back controls live in the parent dialog's layout, so the parent's view must
        // already exist here.
        View parent = getParentFragment().getView();

        doneButton = (TextView) parent.findViewById(R.id.done_button);
        backButton = parent.findViewById(R.id.back);
        backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));

        responsibleRoleTv = (TextView) view.findViewById(R.id.responsible_role_tv);
        responsiblePersonTv = (TextView) view.findViewById(R.id.responsible_person_tv);

        responsibleRoleLayout = (LinearLayout) view.findViewById(R.id.responsible_role);
        responsiblePersonLayout = (LinearLayout) view.findViewById(R.id.responsible_person);

        comment = (MaterialEditText) view.findViewById(R.id.comment);
        comment.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(comment, Tools.getThemeColor(getContext(),50));
        loadingFrame = view.findViewById(R.id.progress_frame);

        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {

                    // Both checks run before returning, so every problem shows at once: with no
                    // person or role and an empty comment the snackbar shows both messages on
                    // separate lines.
                    boolean error = false;
                    String errorText = "";

                    // A person or a role alone is enough; only both missing is an error.
                    if (IncidentForwardDialogFragment.responsiblePerson == null &&
                            IncidentForwardDialogFragment.responsibleRole == null) {
                        error = true;
                        errorText += getResources().getString(R.string.please_select_user_or_role);
                    }

                    // Only an empty comment is rejected; text of spaces alone passes.
                    if(comment.getText().length() == 0) {
                        error = true;
                        if (!errorText.isEmpty()) errorText += "\n";
                        errorText += getResources().getString(R.string.please_enter_comment);
                    }

                    if (error) {
                        Tools.hideKeyboard(getView());
                        Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);
                        // The snackbar's message view is allowed two lines so both error messages
                        // fit.
                        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        snackbarText.setMaxLines(2);
                        snackbar.show();
                        return;
                    }

                    // An unselected person or role is sent as an empty string rather than null;
                    // after the check above, at least one of the two holds a chosen id.
                    String responsiblePersonId = null;
                    if (IncidentForwardDialogFragment.responsiblePerson != null) {
                        responsiblePersonId = IncidentForwardDialogFragment.responsiblePerson.getId();
                    } else {
                        responsiblePersonId = "";
                    }

                    String responsibleRoleId = null;
                    if (IncidentForwardDialogFragment.responsibleRole != null) {
                        responsibleRoleId = IncidentForwardDialogFragment.responsibleRole.getId();
                    } else {
                        responsibleRoleId = "";
                    }


                    // Done is disabled before the task starts so a second tap cannot forward
                    // again; this page never enables it again.
                    doneButton.setEnabled(false);
                    ((IncidentForwardDialogFragment)getParentFragment()).showProgress();
                    IncidentForward incidentForward = new IncidentForward(getParentFragment(), comment.getText().toString(), responsiblePersonId, responsibleRoleId);
                    incidentForward.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{incidents});

                }
            }
        });

        // Dismissing the dialog does not trigger its onCancel, so the selections are cleared here
        // explicitly.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment) getParentFragment()).getDialog().dismiss();
                clearData();
            }
        });

        responsibleRoleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading frame appears and, when the shared role list has entries, is hidden
                // at once before the picker opens; with an empty list it stays visible and nothing
                // opens.
                loadingFrame.setVisibility(View.VISIBLE);

                if (!(IncidentManagementFragment.responsibleRoleList).isEmpty()) {
                    loadingFrame.setVisibility(View.GONE);
                    // Pops the latest entry of the parent's child back stack, if any, then pushes
                    // the picker under ForwardMain, so back from the picker returns to this page.
                    getParentFragment().getChildFragmentManager().popBackStack();
                    /* open new fragment */
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    // The role picker is given the shared role list from
                    // IncidentManagementFragment.
                    IncidentForwardResponsibleRoleFragment responsibleRoleFragment = new IncidentForwardResponsibleRoleFragment(IncidentManagementFragment.responsibleRoleList);
                    View container = getParentFragment().getView().findViewById(R.id.container);
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in,  R.anim.right_out);
                    ft.replace(container.getId(), responsibleRoleFragment, "ResponsibleRole");
                    ft.addToBackStack("ForwardMain");
                    ft.commit();
                }
            }
        });

        responsiblePersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);

                // The person row checks only that the list is not null, so an empty list still
                // opens the picker.
                if (IncidentManagementFragment.responsiblePersonList != null  ) {
                    loadingFrame.setVisibility(View.GONE);
                    getParentFragment().getChildFragmentManager().popBackStack();
                    /* open new fragment */
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    IncidentUsersFragment responsiblePersonFragment = new IncidentUsersFragment(IncidentUsersFragment.ExecutedFrom.FORWARD_RESPONSIBLE_PERSON);
                    View container = getParentFragment().getView().findViewById(R.id.container);
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in,  R.anim.right_out);
                    ft.replace(container.getId(), responsiblePersonFragment, "ResponsiblePerson");
                    ft.addToBackStack("ForwardMain");
                    ft.commit();
                }
            }
        });

        comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the comment field hides the soft keyboard.
                if(!hasFocus)
                    Tools.hideKeyboard(v);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs each time the page returns from a picker, refreshing the done label and both row
        // texts from the static selections.
        doneButton.setText(getResources().getString(R.string.done));

        if (IncidentForwardDialogFragment.responsiblePerson != null) {
            // First and last name are joined by a space, each left out when null, and trim drops
            // the spare space; a first name Ann with no last name gives "Ann".
            String fullname = "";
            if (IncidentForwardDialogFragment.responsiblePerson.getFirstName() != null) {
                fullname += IncidentForwardDialogFragment.responsiblePerson.getFirstName();
            }
            fullname += " ";
            if (IncidentForwardDialogFragment.responsiblePerson.getLastName() != null) {
                fullname += IncidentForwardDialogFragment.responsiblePerson.getLastName();
            }
            responsiblePersonTv.setText(fullname.trim());
        }

        // A null role leaves the label as it was, such as the not-yet-set text from clearData.
        if (IncidentForwardDialogFragment.responsibleRole != null) {
            responsibleRoleTv.setText(IncidentForwardDialogFragment.responsibleRole.getDisplayString().trim());
        }

        super.onResume();
    }

    /**
     * Resets the static selections so the next forward starts empty and puts the not-yet-set text
     * back on both rows; it writes to the row labels, so the views from onCreateView must exist.
     */
    public void clearData() {
        IncidentForwardDialogFragment.responsibleRole = null;
        IncidentForwardDialogFragment.responsiblePerson = null;

        responsiblePersonTv.setText(getResources().getString(R.string.not_yet_set));
        responsibleRoleTv.setText(getResources().getString(R.string.not_yet_set));

        incidents = null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDetach() {
        super.onDetach();
        // Detaching also clears the static selections and the ids.
        clearData();
    }

}
