/*
 * Hosts the incident time-tracking flow, either as a dialog or as an embedded fragment.
 * getInstance packs the incident ids and the mode into the arguments; onCreate reads them back and
 * picks the style. onCreateView inflates a frame and places an IncidentTrackTimeFragment in it
 * through the child fragment manager, where nested pages such as the activity list reach this host
 * via getParentFragment. The public static fields hold the selection shared between those pages.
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

import pl.dorvovio.matrix.model.service_desk.ActivityType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

public class IncidentTrackTimeDialogFragment extends DialogFragment{
	
	public static final String SUPPORT_MODEL = "supportModel";
	public static final String AS_DIALOG_ATTRIBUTE = "asDialog";

	private View viewFragment = null;	
	private Dialog dialog = null;
	/**
	 * Being static, this value is shared by every instance and is kept after the dialog closes
	 * until a page sets or clears it.
	 */
	public static ActivityType activityType;
	public static Long createDateLong;
	public static Long endDateLong;
	
	private boolean asDialog = false;
	
	private SmoothProgressBar progress = null;
	private String[] incidents = null;
	
	public static IncidentTrackTimeDialogFragment getInstance(String[] incidents, Boolean asDialog) {
		IncidentTrackTimeDialogFragment f = new IncidentTrackTimeDialogFragment();
		
		Bundle args = new Bundle();
		// A String[] is Serializable, which is why it can be stored here and cast back in
		// onCreate.
		args.putSerializable(SUPPORT_MODEL, incidents);
		args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.dialog = super.onCreateDialog(savedInstanceState);
		this.dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
		// Touching outside the dialog does not dismiss it, but cancelling still reaches onCancel.
		this.dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// With no arguments, asDialog stays false and incidents stays null, which is then handed
		// on to the child page.
		if(getArguments()!=null){
			this.asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
			this.incidents = (String[]) getArguments().getSerializable(SUPPORT_MODEL);
		}
		if(this.asDialog){
			setShowsDialog(asDialog);
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
		} else{
			setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);
				
		FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
		// The incident ids reach the first child page through its constructor rather than through
		// arguments.
		IncidentTrackTimeFragment incidentTrackTimeFragment = new IncidentTrackTimeFragment(this.incidents);
		
		TextView doneButton = (TextView) this.viewFragment.findViewById(R.id.done_button);
		doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
		
		progress = (SmoothProgressBar) this.viewFragment.findViewById(R.id.progress);
		progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
		
		ft.replace(android.support.design.R.id.container, incidentTrackTimeFragment, "incidentTrackTimeFragment");
		ft.commit();
		
		return this.viewFragment;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// On cancel, the child registered under this tag is cleared if one is found.
		Fragment f = getChildFragmentManager().findFragmentByTag("IncidentTrackTimeDialog"); 
		if(f!=null)
			((IncidentPauseFragment) f).clearData();
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Avoid showing the same dialog twice under one tag
		if(manager.findFragmentByTag(tag)==null){
			super.show(manager, tag);
		}
	}
	
	public void showProgress(){
		// Call this only after onCreateView has run, because progress is assigned there and is
		// null before.
		this.progress.setVisibility(View.VISIBLE);
	}
	
}
