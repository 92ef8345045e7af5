/*
 * Second page of a multi-step incident-close wizard, shown inside a parent dialog fragment's child
 * fragment manager. It reads and writes the user's choices (category, close reason, error type,
 * affected asset and service, and their availabilities) through static fields on
 * IncidentCloseDialogFragment, and reads the lists to choose from through static fields on
 * IncidentManagementFragment. Each row opens a picker page that replaces this one in the parent's
 * container with a back-stack entry, so returning runs onResume again and refreshes the labels.
 * The next and back buttons belong to the parent's view and are shared by every page, so this page
 * rebinds their text and listeners. Close reasons may arrive later by broadcast: a receiver
 * registered in onCreateView opens the reason list when they land, and onDestroyView unregisters
 * it.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.cyravia.m42mobile.next.Manifest;

import java.util.ArrayList;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

/**
 * Lets the class keep a constructor with arguments, which lint otherwise reports as an error for
 * fragments.
 */
@SuppressLint("ValidFragment")
public class IncidentCloseSecondFragment extends Fragment {

    private LinearLayout categoryL;
    private TextView categoryTV;
    private LinearLayout closeReasonL;
    private TextView closeReasonTV;
    private LinearLayout errorTypeL;
    private TextView errorTypeTV;
    private LinearLayout actuallyAffectedAssetL;
    private TextView actuallyAffectedAssetTV;
    private LinearLayout availabilityOfAffectedAssetL;
    private TextView availabilityOfAffectedAssetTV;
    private LinearLayout actuallyAffectedServiceL;
    private TextView actuallyAffectedServiceTV;
    private LinearLayout availabilityOfAffectedServiceL;
    private TextView availabilityOfAffectedServiceTV;
    /**
     * The root of this page's own layout, kept from onCreateView.
     */
    private View viewFragment = null;
    /**
     * The back, next and back-label views are looked up in the parent fragment's view, not in this
     * page's layout. Other wizard pages use them too, so their listeners and text are set again on
     * this page.
     */
    private View backButton=null;
    private TextView nextButton=null;
    private TextView backButtonTv=null;

    /**
     * Overlay shown while a list is being waited for. It covers this page only.
     */
    private View loadingFrame=null;

    /**
     * Set when the close-reason row is tapped before any reasons exist. The broadcast receiver
     * acts only while this is true.
     */
    private boolean showReasonListFragment=false;

    /**
     * Incident ids handed on unchanged to the third page. They are dropped in onDetach.
     */
    private String[] ids=null;
    /**
     * Kept so onDestroyView can unregister the same instance it registered.
     */
    private BroadcastReceiver receiver=null;

    // Used by the system to recreate the page, without its ids; the parent dialog then
    // replaces it with a fresh first page.
    public IncidentCloseSecondFragment() { }

    /**
     * The ids are stored by reference and only passed on to the next page.
     */
    public IncidentCloseSecondFragment(String[] incidentIds) {
        ids=incidentIds;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_close_second, container, false);

        // The order matters: initControls uses the fields that inflateControls fills, and the
        // receiver is registered last.
        inflateControls(viewFragment);
        initControls();
        registerReceiver();
        return viewFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity() is null once the fragment is detached, and receiver is null if it was
        // already unregistered.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            // Clearing the field stops a second onDestroyView from unregistering again, which
            // throws IllegalArgumentException.
            receiver = null;
        }
    }

    private void inflateControls(View view) {
        View parent;
        // Relies on the parent fragment already having a view, because that view holds the shared
        // buttons.
        parent = getParentFragment().getView();
        nextButton =(TextView)parent.findViewById(R.id.done_button);
        backButtonTv =(TextView)parent.findViewById(R.id.back_button_text);
        backButton=(View) parent.findViewById(R.id.back);

        categoryL = (LinearLayout) view.findViewById(R.id.category);
        categoryTV = (TextView) view.findViewById(R.id.category_tv);

        closeReasonL= (LinearLayout) view.findViewById(R.id.close_reason);
        closeReasonTV = (TextView) view.findViewById(R.id.close_reason_tv);

        errorTypeL = (LinearLayout) view.findViewById(R.id.error_type);
        errorTypeTV = (TextView) view.findViewById(R.id.error_type_tv);

        actuallyAffectedAssetL = (LinearLayout) view.findViewById(R.id.actually_affected_asset);
        actuallyAffectedAssetTV = (TextView) view.findViewById(R.id.actually_affected_asset_tv);

        availabilityOfAffectedAssetL = (LinearLayout) view.findViewById(R.id.availability_of_affected_asset);
        availabilityOfAffectedAssetTV = (TextView) view.findViewById(R.id.availability_of_affected_asset_tv);

        actuallyAffectedServiceL = (LinearLayout) view.findViewById(R.id.actually_of_affected_service);
        actuallyAffectedServiceTV = (TextView) view.findViewById(R.id.actually_of_affected_service_tv);

        availabilityOfAffectedServiceL = (LinearLayout) view.findViewById(R.id.availability_of_affected_service);
        availabilityOfAffectedServiceTV = (TextView) view.findViewById(R.id.availability_of_affected_service_tv);


        loadingFrame= view.findViewById(R.id.progress_frame);

        ProgressBar pb=(ProgressBar)view.findViewById(R.id.circle_progress_frame);
        // Tints the spinner's indeterminate drawable with a theme colour from Tools. SRC_IN keeps
        // the drawable's shape and replaces its colour.
        pb.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(),75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors are gathered into one string so that a single snackbar shows them. Only a
                // missing category blocks the next step.
                boolean error=false;
                String errorText="";

                if(IncidentCloseDialogFragment.category==null){
                    error=true;
                    errorText+=getResources().getString(R.string.please_select_category);
                }

                if (error) {
                    // The keyboard is hidden first so it does not cover the snackbar.
                    Tools.hideKeyboard(getView());
                    Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT).show();
                }else {
                    // The back-stack entry is named "SecondFragment", so popping it returns to
                    // this page with its choices still in the shared statics.
                    IncidentCloseThirdFragment incidentCloseThirdFragment=new IncidentCloseThirdFragment(ids);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentCloseThirdFragment, "IncidentCloseThirdFragment");
                    ft.addToBackStack("SecondFragment");
                    ft.commit();
                }

            }
        });
        // The label is reset here because another page may have changed the shared button's text.
        backButtonTv.setText(getResources().getString(R.string.back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        categoryL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay is hidden again at once in both branches. If the category list has
                // not loaded yet, the tap opens nothing.
                loadingFrame.setVisibility(View.VISIBLE);
                if(IncidentManagementFragment.categoryList!=null){
                    loadingFrame.setVisibility(View.GONE);

                    IncidentCategoryFragment incidentCategoryFragment=new IncidentCategoryFragment(IncidentCategoryFragment.ExecutedFrom.CLOSE);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentCategoryFragment, "Category");
                    // An unnamed back-stack entry, so back returns here and onResume shows the
                    // category that was picked.
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    loadingFrame.setVisibility(View.GONE);
                }

            }
        });

        closeReasonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, the overlay stays visible when there are no reasons yet.
                // It goes away only when showReasonListFragment runs, either now or from the
                // receiver.
                loadingFrame.setVisibility(View.VISIBLE);
                if(IncidentCloseDialogFragment.reasonList!=null){
                    showReasonListFragment();
                }else {
                    // the list is shown once the reasons broadcast arrives
                    showReasonListFragment=true;
                }
            }
        });

        errorTypeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                // Same pattern as the category row: the picker gets the error-type list from
                // IncidentManagementFragment, and nothing opens while that list is null.
                if(IncidentManagementFragment.errorTypeList!=null){
                    loadingFrame.setVisibility(View.GONE);

                    IncidentCloseErrorTypeFragment incidentCloseErrorTypeFragment=new IncidentCloseErrorTypeFragment(IncidentManagementFragment.errorTypeList);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentCloseErrorTypeFragment, "ErrorTypes");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    loadingFrame.setVisibility(View.GONE);
                }
            }
        });

        actuallyAffectedAssetL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                // Opens the asset picker in ACTUALLY mode with the already loaded list of actually
                // affected assets.
                if(IncidentManagementFragment.actuallyAffectedAssets!=null){
                    loadingFrame.setVisibility(View.GONE);

                    IncidentAssetsFragment incidentAssetsFragment=new IncidentAssetsFragment(IncidentAssetsFragment.AssetsType.ACTUALLY, IncidentManagementFragment.actuallyAffectedAssets);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentAssetsFragment, "AffectedAssets");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    loadingFrame.setVisibility(View.GONE);
                }

            }
        });

        availabilityOfAffectedAssetL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                // The asset-availability and service-availability rows share one availabilities
                // list. Only the AvailabilityOf value tells the picker which choice to store.
                if(IncidentManagementFragment.availabilities!=null){
                    loadingFrame.setVisibility(View.GONE);

                    IncidentCloseAvailabilityFragment incidentCloseAvailabilityFragment=new IncidentCloseAvailabilityFragment(IncidentCloseAvailabilityFragment.AvailabilityOf.ASSETS ,IncidentManagementFragment.availabilities);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentCloseAvailabilityFragment, "Availability");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    loadingFrame.setVisibility(View.GONE);
                }
            }
        });

        actuallyAffectedServiceL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                // Opens the service picker in ACTUALLY mode. It is skipped while the list of
                // actually affected services is null.
                if(IncidentManagementFragment.actuallyAffectedServices!=null){
                    loadingFrame.setVisibility(View.GONE);

                    IncidentServicesFragment incidentServicesFragment=new IncidentServicesFragment(IncidentServicesFragment.ServiceType.ACTUALLY, IncidentManagementFragment.actuallyAffectedServices);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentServicesFragment, "AffectedService");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    loadingFrame.setVisibility(View.GONE);
                }


            }
        });

        availabilityOfAffectedServiceL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                // Same list as the asset-availability row, but in SERVICES mode, so the pick is
                // stored as the service availability.
                if(IncidentManagementFragment.availabilities!=null){
                    loadingFrame.setVisibility(View.GONE);

                    IncidentCloseAvailabilityFragment incidentCloseAvailabilityFragment=new IncidentCloseAvailabilityFragment(IncidentCloseAvailabilityFragment.AvailabilityOf.SERVICES ,IncidentManagementFragment.availabilities);
                    FragmentManager fm =getParentFragment().getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, incidentCloseAvailabilityFragment, "Availability");
                    ft.addToBackStack(null);
                    ft.commit();
                }else {
                    loadingFrame.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Called from the close-reason tap when the reasons already exist, or from the receiver after
     * they arrive. It hides the overlay and opens the reason picker over this page.
     */
    private void showReasonListFragment() {
        loadingFrame.setVisibility(View.GONE);
        IncidentReasonFragment incidentReasonFragment=new IncidentReasonFragment(IncidentReasonFragment.ExecutedFrom.CLOSE, IncidentCloseDialogFragment.reasonList);
        FragmentManager fm =getParentFragment().getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        ft.replace(R.id.container, incidentReasonFragment, "Reason");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Only the ids are cleared. The wizard's choices live in statics on the dialog fragment and
     * are not touched here.
     */
    public void clearData(){

        ids = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        clearData();
    }

    /**
     * getFragmentManager() here is the parent's child manager, so a pop removes the newest page or
     * picker. When the stack is empty, the back press goes to the hosting dialog instead.
     */
    public void onBackPressed(){
        if(getFragmentManager().getBackStackEntryCount()>0){
            getFragmentManager().popBackStack();
        }else{
            ((IncidentCloseDialogFragment)getParentFragment()).getDialog().onBackPressed();
        }

    }

    /**
     * Runs again after every picker is popped, so a new choice shows without any callback. Reason,
     * error type and both availabilities fall back to the first list entry and write that default
     * into the shared statics. For example, with no reason chosen and reasons [A, B], the label
     * shows A, reason becomes A, and later pages see A even if the picker was never opened.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Category gets no default, which is why the next button checks for it.
        if(IncidentCloseDialogFragment.category!=null)
            categoryTV.setText(IncidentCloseDialogFragment.category.getcATdisplayName());

        if(IncidentCloseDialogFragment.reason!=null) {
            closeReasonTV.setText(IncidentCloseDialogFragment.reason.getrEdisplayName());
        }else if(IncidentCloseDialogFragment.reasonList!=null && IncidentCloseDialogFragment.reasonList.size()>0){
            closeReasonTV.setText(IncidentCloseDialogFragment.reasonList.get(0).getrEdisplayName());
            IncidentCloseDialogFragment.reason=IncidentCloseDialogFragment.reasonList.get(0);
        }

        if(IncidentCloseDialogFragment.errorType!=null){
            errorTypeTV.setText(IncidentCloseDialogFragment.errorType.getDisplayString());
        }else if(IncidentManagementFragment.errorTypeList!=null && IncidentManagementFragment.errorTypeList.size()>0){
            errorTypeTV.setText(IncidentManagementFragment.errorTypeList.get(0).getDisplayString());
            IncidentCloseDialogFragment.errorType=IncidentManagementFragment.errorTypeList.get(0);
        }

        // Affected asset and affected service get no default, so their labels stay as laid out
        // until one is picked.
        if(IncidentCloseDialogFragment.affectedAsset!=null){
            actuallyAffectedAssetTV.setText(IncidentCloseDialogFragment.affectedAsset.getDisplayString());
        }

        if(IncidentCloseDialogFragment.availabilityOfAsset!=null){
            availabilityOfAffectedAssetTV.setText(IncidentCloseDialogFragment.availabilityOfAsset.getDisplayString());
        }else if(IncidentManagementFragment.availabilities!=null && IncidentManagementFragment.availabilities.size()>0){
            availabilityOfAffectedAssetTV.setText(IncidentManagementFragment.availabilities.get(0).getDisplayString());
            IncidentCloseDialogFragment.availabilityOfAsset =IncidentManagementFragment.availabilities.get(0);
        }

        if(IncidentCloseDialogFragment.affectedService!=null){
            actuallyAffectedServiceTV.setText(IncidentCloseDialogFragment.affectedService.getName());
        }

        if(IncidentCloseDialogFragment.availabilityOfService!=null){
            availabilityOfAffectedServiceTV.setText(IncidentCloseDialogFragment.availabilityOfService.getDisplayString());
        } else if(IncidentManagementFragment.availabilities!=null && IncidentManagementFragment.availabilities.size()>0){
            availabilityOfAffectedServiceTV.setText(IncidentManagementFragment.availabilities.get(0).getDisplayString());
            IncidentCloseDialogFragment.availabilityOfService =IncidentManagementFragment.availabilities.get(0);
        }

        // The shared next button is reset to "next" and recoloured each time this page resumes,
        // since other pages can relabel it.
        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setTextColor(Tools.getThemeColor(getContext(), 100));

    }

    /**
     * The filter listens for the action named by INCIDENT_CLOSE_REASONS. The same constant is the
     * key of the extra that carries the serializable reason list.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IncidentCloseDialogFragment.INCIDENT_CLOSE_REASONS);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive before the user asked for reasons are ignored. In that
                // case the reason list is not stored, so a later tap waits for another broadcast.
                if(showReasonListFragment) {
                    // Storing the list in the shared static lets later taps and onResume's default
                    // use it without waiting again.
                    IncidentCloseDialogFragment.reasonList = (ArrayList)intent.getSerializableExtra(IncidentCloseDialogFragment.INCIDENT_CLOSE_REASONS);
                    showReasonListFragment();
                }

            }
        };
        // From Android 13, a context-registered receiver must declare whether other apps may send
        // to it. This one declares it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older versions the receiver is registered with a required permission from the
            // app's Manifest class, so only senders holding it are delivered. A null handler runs
            // onReceive on the main thread.
            getActivity().registerReceiver(receiver, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

}
