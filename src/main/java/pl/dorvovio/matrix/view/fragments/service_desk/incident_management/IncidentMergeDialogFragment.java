/*
 * Hosts the incident-merge flow, either as a titleless dialog or with a no-title-bar style, by
 * placing IncidentMergeFirstFragment, built from the incident ids in the arguments, into its child
 * container. State chosen during the merge lives in public static fields that outlive any
 * instance. When the view is created, it registers a receiver for two broadcast actions and then
 * starts two background reason lookups, one for the on-hold state and one for the closed state.
 * The receiver stores each reason list that arrives in the matching static field. onDestroy
 * unregisters the receiver and resets only the reminder date.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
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
import com.cyravia.m42mobile.next.Manifest;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.Reason;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.GetReasons;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

/**
 * {@link DialogFragment} used as wrapper for {@link IncidentMergeFirstFragment}
 * 
 * @see SupportService
 */
public class IncidentMergeDialogFragment extends DialogFragment{

    /**
     * Argument keys written by getInstance and read back in onCreate.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    public static final String SUPPORT_MODEL = "supportModel";
    /**
     * Each of these strings serves both as a broadcast action and as the extra key holding the
     * reason list.
     */
    public static String INCIDENT_MERGE_CLOSE_REASONS = "close_reasons";
    public static String INCIDENT_MERGE_PAUSE_REASONS = "pause_reasons";
    
    /**
     * These are static, so every instance shares them and they keep their values after the dialog
     * closes; only reminderDateLong is reset, in onDestroy.
     */
    public static Incident incidentWithMerge = null;
    public static Long reminderDateLong = null;
    public static Reason reason = null;
    public static boolean closeMergedActivites = true;
    public static List<Reason> closeReasonList = null;
    public static List<Reason> pauseReasonList = null;
    
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    private String [] incidents = null;
    private SmoothProgressBar progress = null;
    private BroadcastReceiver receiver = null;

    /**
     * Method that creates instance of incident merge dialog fragment
     * @param incidents incidents to merge
     * @param asDialog whether the fragment is shown as dialog
     * @return  new instance of {@link IncidentMergeDialogFragment}
     */
    public static IncidentMergeDialogFragment getInstance(String[] incidents, Boolean asDialog){
        // Stores the ids as a Serializable String array together with the dialog flag; onCreate
        // unpacks both, so the fragment gets them back when the system recreates it from its
        // arguments.
        IncidentMergeDialogFragment f = new IncidentMergeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(SUPPORT_MODEL, incidents);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // Touching outside does not close the dialog; cancelling it, for example with the back
        // key, still reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, asDialog stays false and incidents stays null, and that null is then
        // passed to the first page.
        if (getArguments() != null) {
            this.asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            this.incidents = (String[]) getArguments().getSerializable(SUPPORT_MODEL);
        }
        // The flag decides both whether a dialog window is used and which style applies.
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
        
        // Replacing rather than adding means a recreated view gets one fresh first page; the tag
        // is the one that onCancel looks up.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        IncidentMergeFirstFragment incidentMergeFirstFragment = new IncidentMergeFirstFragment(incidents);
        ft.replace(android.support.design.R.id.container, incidentMergeFirstFragment, "IncidentMergeFirstFragment");
        ft.commit();
        
        TextView doneButton = (TextView)viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        progress = (SmoothProgressBar)viewFragment.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        
        // The receiver is registered before the two lookups start, so broadcasts with these
        // actions that are sent once the lookups run are caught.
        registerReceiver();
        refreshPauseReasonLists();
        refreshCloseReasonLists();
        return viewFragment;
    }
    

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Looks up the first page by its tag and has it clear its data, but only if that page is
        // still held by the child manager.
        Fragment f = getChildFragmentManager().findFragmentByTag("IncidentMergeFirstFragment");
        if(f!=null){
            ((IncidentMergeFirstFragment)f).clearData();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when the manager already holds a fragment under this tag, so calling show
        // twice does not stack two dialogs.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        final TextView backButtonTv = (TextView) viewFragment.findViewById(R.id.back_button_text);
        // Runs on every resume, so the label is set again whenever the dialog returns to the
        // foreground.
        backButtonTv.setText(getResources().getString(R.string.cancel));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
        // The other static fields keep their values for the next merge.
        reminderDateLong = null;
    }
    
    private void refreshPauseReasonLists(){
        GetReasons getReasons = new GetReasons(getActivity(), SupportService.StateCode.ONHOLD);
        // Runs on the thread pool rather than the default serial executor, so the on-hold and
        // closed lookups can proceed in parallel.
        getReasons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void refreshCloseReasonLists(){
        GetReasons getReasons = new GetReasons(getActivity(), SupportService.StateCode.CLOSED);
        getReasons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(INCIDENT_MERGE_CLOSE_REASONS);
        filter.addAction(INCIDENT_MERGE_PAUSE_REASONS);
        
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The two checks are independent. An intent with either action copies its list,
                // and an intent without the extra sets that field to null.
                if(intent.getAction().equals(INCIDENT_MERGE_CLOSE_REASONS)){
                       closeReasonList = (ArrayList<Reason>) intent.getSerializableExtra(INCIDENT_MERGE_CLOSE_REASONS);
                }
                if(intent.getAction().equals(INCIDENT_MERGE_PAUSE_REASONS)){
                    pauseReasonList = (ArrayList<Reason>) intent.getSerializableExtra(INCIDENT_MERGE_PAUSE_REASONS);
             }
            }
        };
        // On Android 13 and later the receiver is registered as not exported; earlier versions
        // instead require senders to hold the app's own permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }
    
    /**
     * Method that shows smooth progress bar
     */
    public void showProgress(){
        // Only shows the bar; nothing in this class hides it again.
        progress.setVisibility(View.VISIBLE);
    }
    
    
}
