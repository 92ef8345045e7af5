/*
 * Shows the page for editing an incident's user data inside a parent dialog fragment, whose header
 * holds the shared done and back buttons. Picked values live in static fields of
 * IncidentModifyUserDataDialogFragment. Each row click swaps this page for a picker on the
 * parent's child back stack, a picker such as the notification list writes its choice into those
 * fields, and onResume copies the fields back into the labels when this page returns. Done checks
 * that the required user and notification are set, gathers the chosen ids and runs
 * IncidentModifyUser on the thread pool. The parent's view must already exist when onCreateView
 * runs, because the header buttons are looked up in it.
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
import com.brivivel.android.lib.common.utils.Log_OC;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.IncidentModifyUser;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

/**
 * The ValidFragment lint check is silenced because the incident arrives through a constructor that
 * takes an argument, which the framework cannot call when it recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class IncidentModifyUserDataFragment extends Fragment {

    private View viewFragment = null;

    private LinearLayout user = null;
    private TextView userTv = null;

    /**
     * The only value edited directly on this page; its text is copied into the dialog's static
     * reachableAt field when done is pressed.
     */
    private MaterialEditText reachableAtEt = null;


    private LinearLayout emailOnStatus = null;
    private TextView emailOnStatusTv = null;

    private LinearLayout reportedAsset = null;
    private TextView reportedAssetTv = null;

    private LinearLayout reportedService = null;
    private TextView reportedServiceTv = null;

    private LinearLayout affectedAsset = null;
    private TextView affectedAssetTv = null;

    private LinearLayout affectedService = null;
    private TextView affectedServiceTv = null;


    /**
     * Header controls found in the parent fragment's view rather than this page's; other pages of
     * the same dialog attach their own listeners to them, so they must be bound again whenever
     * this page's view is rebuilt.
     */
    private View backButton = null;
    private TextView backButtonTv = null;
    private TextView doneButton = null;
    /**
     * Overlay in this page's own layout; its spinner is tinted in inflateControls.
     */
    private View loadingFrame = null;

    /**
     * Incident being edited; it supplies the id and object id for the request and is set to null
     * by clearData when the fragment detaches.
     */
    private Incident model = null;


    /**
     * Public no-argument constructor the framework needs to recreate the fragment; an instance
     * built this way has no incident.
     */
    public IncidentModifyUserDataFragment() { }

    /**
     * The incident is passed through the constructor instead of arguments, so a fragment recreated
     * by the system will not get it back; the parent dialog replaces that one with a fresh page.
     */
    public IncidentModifyUserDataFragment(Incident model)
    {
        super();
        this.model = model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is inflated without attaching, because the fragment manager adds it to the
        // container itself; controls must be looked up before initControls binds their listeners.
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_modify_user,container,false);
        inflateControls(viewFragment);
        initControls();
        return viewFragment;


    }

    /**
     * Looks up controls in two places: the header buttons from the parent fragment's view, and the
     * form rows from the view just inflated for this page. The back label is forced to cancel
     * here, because on this page that button dismisses the whole dialog instead of going back one
     * page.
     */
    private void inflateControls(View view)
    {
        View parent = getParentFragment().getView();

        doneButton = (TextView) parent.findViewById(R.id.done_button);
        backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));
        backButton = parent.findViewById(R.id.back);


        userTv = (TextView) view.findViewById(R.id.user_tv);
        user = (LinearLayout) view.findViewById(R.id.user);

        reachableAtEt = (MaterialEditText) view.findViewById(R.id.reachable_at_et);
        reachableAtEt.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));

        emailOnStatusTv = (TextView) view.findViewById(R.id.email_on_status_change_tv);
        Tools.setCursorColor(reachableAtEt,Tools.getThemeColor(getContext(),50));

        emailOnStatus = (LinearLayout) view.findViewById(R.id.email_on_status_change);


        reportedAssetTv = (TextView) view.findViewById(R.id.reported_asset_tv);
        reportedAsset = (LinearLayout) view.findViewById(R.id.reported_asset);

        reportedServiceTv = (TextView) view.findViewById(R.id.reported_service_tv);
        reportedService = (LinearLayout) view.findViewById(R.id.reported_service);

        affectedAssetTv = (TextView) view.findViewById(R.id.affected_asset_tv);
        affectedAsset = (LinearLayout) view.findViewById(R.id.affected_asset);

        affectedServiceTv = (TextView) view.findViewById(R.id.affected_service_tv);
        affectedService = (LinearLayout) view.findViewById(R.id.affected_service);

        loadingFrame = view.findViewById(R.id.progress_frame);
        // SRC_IN keeps the spinner's shape and replaces its colour with the theme colour.
        ProgressBar circleProgress = (ProgressBar)view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);


    }

    /**
     * Binds every listener on this page. It runs from onCreateView, and replace destroys this
     * page's view while popping the back stack builds it again. Each return from a picker
     * therefore rebinds the shared header buttons to this page's actions.
     */
    private void initControls()
    {

        //DONE BUTTON ACTION
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkConnection reports no connection, the click does nothing else.
                if (NetworkConnectionHelper.checkConnection(getActivity(),true)) {
                    // Both missing messages are collected before anything is shown. With no user
                    // and no notification, errorText becomes the user message, a newline, then the
                    // notification message, and the snackbar below allows two lines so both
                    // appear.
                    boolean error = false;
                    String errorText = "";
                    if (IncidentModifyUserDataDialogFragment.userForIncident == null) {
                        error = true;
                        errorText += getResources().getString(R.string.please_select_user);
                    }
                    if (IncidentModifyUserDataDialogFragment.notification == null) {
                        error = true;
                        if (!errorText.isEmpty())
                            errorText += "\n";
                        errorText += getResources().getString(R.string.please_select_email_status_change);
                    }
                    if (error) {
                        Tools.hideKeyboard(getView());
                        Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);

                        TextView textView = (TextView) snackbar.getView().findViewById(com.cyravia.mcm.R.id.snackbar_text);
                        textView.setMaxLines(2);  // show multiple line
                        snackbar.show();
                    }else{

                        //STARTING REQUEST
                        String incidentId = model.getId();
                        String incidentObjectId = model.getObjectId();
                        String userId = IncidentModifyUserDataDialogFragment.userForIncident.getId();
                        // The four asset and service ids are optional: each stays null when
                        // nothing was picked for it, and that null goes into the request as it is.
                        String reportedAssetId = null;
                        if (IncidentModifyUserDataDialogFragment.reportedAssets != null) {
                            reportedAssetId = IncidentModifyUserDataDialogFragment.reportedAssets.getId();
                        }
                        String reportedServiceId = null;
                        if (IncidentModifyUserDataDialogFragment.reportedService != null)
                        {
                            reportedServiceId = IncidentModifyUserDataDialogFragment.reportedService.getId();
                        }
                        String affectedAssetId = null;
                        if (IncidentModifyUserDataDialogFragment.affectedAssets != null) {
                            affectedAssetId = IncidentModifyUserDataDialogFragment.affectedAssets.getId();
                        }
                        String affactedServiceId = null;
                        if (IncidentModifyUserDataDialogFragment.affectedService != null) {
                            affactedServiceId = IncidentModifyUserDataDialogFragment.affectedService.getId();
                        }
                        String notificationId = null;
                        // notification is known to be non-null here because of the check above,
                        // but the value it holds may still be null.
                        if (IncidentModifyUserDataDialogFragment.notification.getValue() != null) {
                            notificationId = IncidentModifyUserDataDialogFragment.notification.getValue();
                        }
                        //Reachable at modification checking
                        if (!reachableAtEt.getText().toString().equals(IncidentModifyUserDataDialogFragment.reachableAt))
                        {
                            IncidentModifyUserDataDialogFragment.reachableAt = reachableAtEt.getText().toString();
                        }
                        // After the check above, the static field always equals the typed text.
                        // reachable is therefore what the user sees, and the field keeps that text
                        // if this page is shown again.
                        String reachable = IncidentModifyUserDataDialogFragment.reachableAt;
                        //Deactivation done button
                        doneButton.setEnabled(false);

                        //showing progress
                        ((IncidentModifyUserDataDialogFragment) getParentFragment()).showProgress();

                        Log_OC.i("requestOrResponse","Wysyłane: Asset: "+reportedAssetId+", " +
                                ", Service: "+reportedServiceId+", " +
                                ", AffectedAsset: "+affectedAssetId+", " +
                                ", AffectedServiceId: "+affactedServiceId);
                        // The request receives the parent fragment, not this page.
                        // THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
                        // queuing behind them on the default serial executor.
                        IncidentModifyUser modifyUser = new IncidentModifyUser(getParentFragment(),
                                incidentId,
                                incidentObjectId,
                                userId,
                                reportedAssetId,
                                reportedServiceId,
                                affectedAssetId,
                                affactedServiceId,
                                notificationId,
                                reachable);
                        modifyUser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    }
                }
            }
        });


        //BACK BUTTON ACTION
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the whole dialog, not just this page, which matches the cancel label
                // set in inflateControls; the cast requires the parent to be a DialogFragment.
                DialogFragment parentRoot = (DialogFragment) getParentFragment();
                parentRoot.getDialog().dismiss();
            }
        });

        //USER FIELD CLICK
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user picker in the parent's container. Its back stack entry is named
                // ModifyUserMain, while the other pickers add unnamed entries; popping it brings
                // this page back through onCreateView and onResume.
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                IncidentUsersFragment incidentUsersFragment = new IncidentUsersFragment(IncidentUsersFragment.ExecutedFrom.MODIFY_USER);
                View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
                // The four animations are, in order, enter, exit, and the pair used when the entry
                // is popped off the back stack.
                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                ft.replace(container.getId(), incidentUsersFragment, IncidentUsersFragment.FRAGMENT_TAG);
                ft.addToBackStack("ModifyUserMain");
                ft.commit();
            }
        });


        reachableAtEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden as soon as the field loses focus, so it does not stay
                // open over the rows below.
                if (!hasFocus) {
                    Tools.hideKeyboard(v);
                }
            }
        });


        emailOnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading frame is shown first and hidden again at once; when the list is
                // still null nothing opens, so the click has no other effect.
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                // The notification picker opens only once IncidentManagementFragment has loaded
                // its list. The picker stores the choice in the dialog's static notification
                // field, and onResume shows it when this page returns.
                if (IncidentManagementFragment.notificationList != null) {
                    IncidentModifyUserNotificationFragment notificationFragment = new IncidentModifyUserNotificationFragment(IncidentManagementFragment.notificationList);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, notificationFragment,"Notifications");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });


        reportedAsset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                // The reported and affected asset pickers share the same loaded asset list; they
                // differ only in the AssetsType passed and in the transaction tag.
                if (IncidentManagementFragment.actuallyAffectedAssets != null) {

                    IncidentAssetsFragment incidentAssetsFragment = new IncidentAssetsFragment(IncidentAssetsFragment.AssetsType.REPORTED,IncidentManagementFragment.actuallyAffectedAssets);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentAssetsFragment,"ReportedAssets");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        reportedService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                // The reported and affected service pickers likewise share one service list and
                // differ only in ServiceType and tag.
                if (IncidentManagementFragment.actuallyAffectedServices != null) {
                    IncidentServicesFragment incidentServicesFragment = new IncidentServicesFragment(IncidentServicesFragment.ServiceType.REPORTED,IncidentManagementFragment.actuallyAffectedServices);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentServicesFragment,"ReportedService");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        affectedAsset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentManagementFragment.actuallyAffectedAssets != null) {
                    // Same as the reported asset row, but with AssetsType.AFFECTED.
                    IncidentAssetsFragment incidentAssetsFragment = new IncidentAssetsFragment(IncidentAssetsFragment.AssetsType.AFFECTED,IncidentManagementFragment.actuallyAffectedAssets);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentAssetsFragment,"AffectedAssets");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });



        affectedService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentManagementFragment.actuallyAffectedServices != null) {

                    // Same as the reported service row, but with ServiceType.AFFECTED.
                    IncidentServicesFragment incidentServicesFragment = new IncidentServicesFragment(IncidentServicesFragment.ServiceType.AFFECTED,IncidentManagementFragment.actuallyAffectedServices);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentServicesFragment,"AffectedService");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });



    }

    /**
     * Refreshes every label from the dialog's static choices, because a picker may change them
     * while this page is off screen. Each row shows the chosen name or display string, and falls
     * back to not yet set when the choice is null or its text is empty.
     */
    @Override
    public void onResume()
    {
        // The header button is shared with the pickers, so its text is set back to done each time
        // this page shows.
        doneButton.setText(getResources().getString(R.string.done));
        if (IncidentModifyUserDataDialogFragment.userForIncident != null && !IncidentModifyUserDataDialogFragment.userForIncident.getDisplayName().isEmpty())
        {
            userTv.setText(IncidentModifyUserDataDialogFragment.userForIncident.getDisplayName());
        }else{
            userTv.setText(getResources().getString(R.string.not_yet_set));
        }

        if (IncidentModifyUserDataDialogFragment.notification != null && !IncidentModifyUserDataDialogFragment.notification.getDisplayString().isEmpty())
        {
            emailOnStatusTv.setText(IncidentModifyUserDataDialogFragment.notification.getDisplayString());
        }
        else{
            emailOnStatusTv.setText(getResources().getString(R.string.not_yet_set));
        }

        if (IncidentModifyUserDataDialogFragment.affectedService != null && !IncidentModifyUserDataDialogFragment.affectedService.getName().isEmpty())
        {
            affectedServiceTv.setText(IncidentModifyUserDataDialogFragment.affectedService.getName());

        }
        else{
            affectedServiceTv.setText(getResources().getString(R.string.not_yet_set));
        }

        if (IncidentModifyUserDataDialogFragment.reportedService != null && !IncidentModifyUserDataDialogFragment.reportedService.getName().isEmpty())
        {
            reportedServiceTv.setText(IncidentModifyUserDataDialogFragment.reportedService.getName());

        }
        else{
            reportedServiceTv.setText(getResources().getString(R.string.not_yet_set));
        }


        if (IncidentModifyUserDataDialogFragment.affectedAssets != null && !IncidentModifyUserDataDialogFragment.affectedAssets.getDisplayString().isEmpty())
        {
            affectedAssetTv.setText(IncidentModifyUserDataDialogFragment.affectedAssets.getDisplayString());

        }
        else{
            affectedAssetTv.setText(getResources().getString(R.string.not_yet_set));
        }
        if (IncidentModifyUserDataDialogFragment.reportedAssets != null && !IncidentModifyUserDataDialogFragment.reportedAssets.getDisplayString().isEmpty())
        {
            reportedAssetTv.setText(IncidentModifyUserDataDialogFragment.reportedAssets.getDisplayString());

        }
        else{
            reportedAssetTv.setText(getResources().getString(R.string.not_yet_set));
        }

        // The edit text is overwritten only when a non-empty value is stored; otherwise whatever
        // it already holds is left as it is.
        if (IncidentModifyUserDataDialogFragment.reachableAt != null && !IncidentModifyUserDataDialogFragment.reachableAt.isEmpty())
        {
            reachableAtEt.setText(IncidentModifyUserDataDialogFragment.reachableAt.toString());
        }

        super.onResume();
    }


    /**
     * Clears the pause dialog's static reason together with this page's incident; the static
     * choices of IncidentModifyUserDataDialogFragment are not touched here.
     */
    public void clearData(){
        //data clearing
        IncidentPauseDialogFragment.reason = null;
        model= null;
    }


    /**
     * Runs clearData after the framework's own detach handling, so the incident reference is
     * dropped once the page leaves its parent.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clearData();
    }
}
