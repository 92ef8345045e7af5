/*
 * Shows the last page of the incident-close dialog, where the user sees which further users will
 * be informed, chooses whether related users get mail, and confirms. It takes the done and back
 * buttons from the parent IncidentCloseDialogFragment's view, so the parent's view must already
 * exist when this page builds its own. The form values gathered on earlier pages are read from
 * static fields of IncidentCloseDialogFragment only when done is tapped, then handed with the
 * incident ids to an IncidentClose task on the thread pool. Picking further users pushes another
 * page onto the parent's child back stack, and back returns here.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.services.service_desk.GetResponsiblePersons;
import pl.dorvovio.matrix.services.service_desk.IncidentClose;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

/**
 * Suppressed because this fragment takes its incident ids through a constructor; when the system
 * recreates it, that constructor is not used and ids are lost; the parent dialog then replaces it
 * with a fresh first page.
 */
@SuppressLint("ValidFragment")
public class IncidentCloseThirdFragment extends Fragment {

    public static String INCIDENT_CLOSE_FRAGMENT = "IncidentCloseFragment";
    public static String INCIDENT_CLOSE_PERSONS = "persons";
    public static String INCIDENT_FORWARD_SENDED = "sended";
    public static String INCIDENT_FORWARD_ROLES = "roles";
    /*Controls*/
    private View viewFragment = null;
    private View backButton = null;
    private TextView backButtonTv = null;
    private TextView doneButton = null;
    private TextView informUsers = null;
    private LinearLayout informUsersWrapper = null;
    private M42SwitchButton informUsersSwitch = null;
    private TextView informRelatedUsers;
    private View loadingFrame = null;
    /**
     * Set after the first onCreateView, so coming back to this page from the back stack, which
     * rebuilds the view on the same instance, does not start the responsible-persons download
     * again.
     */
    private boolean firstLoad = false;

    /**
     * Incident ids from the constructor; they are sent as the single element of IncidentClose's
     * String[][] varargs and set to null on detach.
     */
    private String[] ids = null;
    private BroadcastReceiver receiver = null;
    /**
     * Holds the reference to IncidentCloseDialogFragment.informFurtherUsers, not a copy, and it is
     * taken again on every view creation, so the summary shows the shared selection as it stands
     * when the page is rebuilt.
     */
    private List<ContactsModel> responsiblePersonList = null;

    public IncidentCloseThirdFragment() { }

    public IncidentCloseThirdFragment(String[] model) {
        ids =  model;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_close_third, container, false);
        responsiblePersonList = IncidentCloseDialogFragment.informFurtherUsers;

        // Controls must be looked up before initControls attaches listeners to them.
        inflateControls(viewFragment);
        initControls();

        if (!firstLoad)
            initLists();

        firstLoad = true;
        return viewFragment;
    }

    private void inflateControls(View view) {
        // The done, back and back-label views belong to the parent dialog's layout, not to this
        // page; setting a listener on them here replaces any listener set earlier on the same
        // button.
        View parent = getParentFragment().getView();

        doneButton = (TextView) parent.findViewById(R.id.done_button);
        doneButton.setText(getResources().getString(R.string.done));
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButton = parent.findViewById(R.id.back);
        informUsers = (TextView) view.findViewById(R.id.inform_further_users_text);
        informUsersWrapper = (LinearLayout) view.findViewById(R.id.inform_further_users);
        informRelatedUsers = (TextView) view.findViewById(R.id.inform_related_users_tv);
        informUsersSwitch = (M42SwitchButton) view.findViewById(R.id.inform_related_users_switch);
        loadingFrame = view.findViewById(R.id.progress_frame);

        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the click does nothing further and the button stays
                // enabled.
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    String comments = IncidentCloseDialogFragment.solution;
                    // Reason, error type and the two availability values are kept as strings on
                    // the shared selection objects and parsed here; a non-numeric string makes
                    // parseInt throw NumberFormatException.
                    int reason = Integer.parseInt(IncidentCloseDialogFragment.reason.getrEitemNumber());
                    boolean sendMailToUsers = informUsersSwitch.isChecked();
                    int errorType =  Integer.parseInt(IncidentCloseDialogFragment.errorType.getValue());
                    String categoryId = IncidentCloseDialogFragment.category.getcATitemID();
                    // Only the contacts' ids are sent; no selection gives an empty list, not null.
                    List<String> furtherUsers = new ArrayList<>();
                    for (ContactsModel cm : IncidentCloseDialogFragment.informFurtherUsers) {
                        furtherUsers.add(cm.getId());
                    }
                    // Asset and service are optional and passed as null when not chosen, while
                    // their availability values are parsed in every case.
                    String affectedAsset = null;
                    if (IncidentCloseDialogFragment.affectedAsset != null) {
                        affectedAsset = IncidentCloseDialogFragment.affectedAsset.getId();
                    }
                    int assetsAvailability = Integer.parseInt(IncidentCloseDialogFragment.availabilityOfAsset.getValue());

                    String affectedService = null;
                    if (IncidentCloseDialogFragment.affectedService != null) {
                        affectedService = IncidentCloseDialogFragment.affectedService.getId();
                    }
                    int servicesAvailability =  Integer.parseInt(IncidentCloseDialogFragment.availabilityOfService.getValue());
                    
                    ((IncidentCloseDialogFragment)getParentFragment()).showProgress(true);
                    // The parent's progress indicator is turned on before the task is built; the
                    // ids array is wrapped as one element, so the task receives a single array
                    // holding all ids.
                    IncidentClose incidentClose = new IncidentClose(getParentFragment(), comments, reason, sendMailToUsers, errorType,
                            categoryId, furtherUsers, affectedAsset, assetsAvailability,
                            affectedService, servicesAvailability);
                    incidentClose.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{ids});
                    // Disabling done after starting the task stops a second tap from sending the
                    // close request again; this fragment never enables it again.
                    doneButton.setEnabled(false);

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

        informUsersWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The further-users page replaces this one in the parent's container and is added
                // to the parent's child back stack under CloseThird, so back restores this page
                // and runs onCreateView again.
                FragmentManager fm = getParentFragment().getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The picker gets the same list reference that the summary below is built from.
                IncidentCloseInformFurtherUsers incidentCloseInformFurtherUsers = new IncidentCloseInformFurtherUsers(responsiblePersonList);
                View container = getParentFragment().getView().findViewById(R.id.container);
                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in,  R.anim.right_out);
                ft.replace(container.getId(), incidentCloseInformFurtherUsers, "IncidentCloseInformFurtherUsers");
                ft.addToBackStack("CloseThird");
                ft.commit();
            }
        });
        // Joins names as first and last name with ", " between entries and none after the last;
        // for contacts A B and C D the text is "A B, C D". An empty list shows the not-yet-set
        // string instead.
        if (responsiblePersonList.size() != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < responsiblePersonList.size(); i++) {
                builder.append(responsiblePersonList.get(i).getFirstName().toString() + " " + responsiblePersonList.get(i).getLastName().toString());
                if (!(i == responsiblePersonList.size() - 1))
                    builder.append(", ");
                // Logs the partial text after each name, so n contacts produce n log lines.
                Log_OC.i("List: ", builder.toString());
            }
            informRelatedUsers.setText(builder.toString().trim());
        } else {
            informRelatedUsers.setText(R.string.not_yet_set);
        }
        informRelatedUsers.invalidate();
    }


    private void initLists() {
        refreshResponsiblePersonsLists();
    }

    /**
     * Starts GetResponsiblePersons on the thread pool; its result is not handled in this fragment.
     */
    private void refreshResponsiblePersonsLists() {
        GetResponsiblePersons getResponsiblesPersons = new GetResponsiblePersons(getActivity());
        getResponsiblesPersons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void clearData() {
        ids = null;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onDetach() {
        super.onDetach();
        // Detaching drops the incident ids, so a detached page no longer holds them.
        clearData();
    }

    /**
     * getFragmentManager here is the manager this page sits in; with entries on its back stack the
     * previous page is restored, otherwise the dialog handles back itself, which closes it if it
     * is cancelable.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            ((IncidentCloseDialogFragment) getParentFragment()).getDialog().onBackPressed();
        }
    }


}
