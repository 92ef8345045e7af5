/*
 * Loads one incident by id and hosts an IncidentModifyDataFragment for it, either as a dialog or
 * as a plain fragment, chosen by the asDialog argument. getInstance stores the id and that flag.
 * onCreate opens a Realm, maps the incident into model and copies its current category, impact,
 * urgency, SLA, notification flag and reporter into public static fields. onCreateView puts the
 * child page into the container. onCreateDialog starts a background download of the impact and
 * urgency choices into the static lists, at most once per instance, and onDestroy closes the Realm
 * opened in onCreate.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import java.util.List;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.service_desk.Reported;
import pl.dorvovio.matrix.model.service_desk.ServiceLevelAgreement;
import pl.dorvovio.matrix.model.supportArea.AvailableDataForIncident;
import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.GetAvailableDataForIncident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class IncidentModifyDataDialogFragment extends DialogFragment {

    /**
     * Attributes
     */
    public static final String SUPPORT_MODEL                                        = "supportModel";
    public static final String AS_DIALOG_ATTRIBUTE                                  = "asDialog";
    /**
     * Data references
     */
    public static String INCIDENT_MODIFY_FRAGMENT = "IncidentModifyDialog";
    /**
     * Data
     */
    public static List<Impact> impactList = null;
    public static List<Urgency> urgencyList = null;
    
    public static String deadline = null;
    private View viewFragment = null;
    private Dialog dialog = null;
    private Incident model  = null;
    private boolean asDialog                    = false;
    /**
     * Set when a downloader is built, so a later onCreateDialog on the same instance starts no
     * second download. The flag is not saved, so a recreated instance starts with false and
     * downloads again.
     */
    private boolean downloadedOnce              = false;
    /**
     * UI
     */
    private SmoothProgressBar progress = null;
    private String id = null;
    /**
     * Global data
     */
    public static Category category = null;
    public static Impact impact = null;
    public static Urgency urgency = null;
    public static ServiceLevelAgreement sla = null;
    public static Boolean informResponsibleRolesOrUsers = null;
    public static Reported reported = null;
    private Realm realm;
    /**
     * Get instance of Incident Modify do tab
     */
    public static IncidentModifyDataDialogFragment getInstance(final String id, Boolean asDialog)
    {
        IncidentModifyDataDialogFragment f = new IncidentModifyDataDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SUPPORT_MODEL, id);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        this.dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        dialog.setCanceledOnTouchOutside(false);

        if(!downloadedOnce) {
            GetAvailableDataForIncident task = createDataDownloader();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return this.dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            this.asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            this.id = (String) getArguments().getSerializable(SUPPORT_MODEL);
            // This Realm instance is opened here and closed in onDestroy. If no arguments are
            // supplied, model stays null and initVariables throws.
            realm = Realm.getDefaultInstance();
            model = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", id).findFirst());
        }

        // With asDialog, the fragment shows as a dialog without a title; otherwise only the style
        // changes and showsDialog keeps its default.
        if(this.asDialog){
            this.setShowsDialog(this.asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        }else{
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
        /**
         * Prepare some data
         */
        initVariables();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewFragment =  inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        // The child gets the model mapped in onCreate, so onCreate must have found the incident by
        // then.
        IncidentModifyDataFragment incidentModifyFragment = new IncidentModifyDataFragment(model);
        TextView doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        progress = (SmoothProgressBar) viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        // replace swaps out whatever is in the container, and the transaction is committed without
        // being added to the back stack.
        ft.replace(R.id.container, incidentModifyFragment, INCIDENT_MODIFY_FRAGMENT);
        ft.commit();
        return this.viewFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag){
        // Shows only when the manager has no fragment under this tag, so repeated calls open a
        // single dialog.
        if(manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    /**
     * Prepared currently selected data
     */
    private void initVariables()
    {
        // Each selection wraps the incident's stored id and display name. Impact and urgency ids
        // go through String.valueOf, so a value of 2 is stored as the id "2".
        category = new Category();
        category.setcATitemID(model.getCategory());
        category.setcATdisplayName(model.getCategoryName());

        impact = new Impact();
        impact.setiMPitemID(String.valueOf(model.getImpact()));
        impact.setiMPdisplayName(model.getImpactString());

        urgency = new Urgency();
        urgency.setuRitemID(String.valueOf(model.getUrgency()));
        urgency.setuRdisplayName(model.getUrgencyString());

        sla = new ServiceLevelAgreement();
        sla.setId(model.getSla());
        sla.setDisplayString(model.getSlaName());

        // parseBoolean yields true only for "true" in any letter case; null or any other text
        // gives false.
        informResponsibleRolesOrUsers = Boolean.parseBoolean(model.getNotifyResponsible());

        reported = new Reported();
        reported.setId(model.getReportedPer());
        reported.setDisplayString(model.getReportedPerString());

    }
    /**
     * Create Async data downloader
     */
    private GetAvailableDataForIncident createDataDownloader()
    {
        // The flag is set when the task is built, before it runs, so a failed download is not
        // retried on this instance; errors only run the connection check.
        downloadedOnce = true;
        return new GetAvailableDataForIncident(
                this.getActivity(),
                new CallbackAsyncTask.Callback<AvailableDataForIncident>() {
                    @Override
                    public void onSuccess(AvailableDataForIncident result) {
                        // On success both lists are replaced wholesale; on error they keep
                        // whatever they held before.
                        urgencyList = result.getUrgencyList();
                        impactList = result.getImpactList();
                    }
                },
                new CallbackAsyncTask.ErrorListener<AvailableDataForIncident>() {
                    @Override
                    public void onError(CallbackAsyncTask.ErrorTask<AvailableDataForIncident> error) {
                        NetworkConnectionHelper.checkConnection(getActivity(), true);
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        // realm stays null when no arguments were given, hence the check; setting it to null keeps
        // a second onDestroy from closing it again.
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    public void showProgress() {
        // progress is found in onCreateView, so this may only be called once the view exists.
        progress.setVisibility(View.VISIBLE);
    }
}
