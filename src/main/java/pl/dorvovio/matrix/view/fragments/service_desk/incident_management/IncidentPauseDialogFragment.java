/*
 * Hosts the incident pause form, either as a dialog or as a plain page, and keeps the state that
 * the form shares through static fields: the chosen reason, the reminder time and the list of
 * pause reasons. On creation it registers a receiver that stores a reasons list from a broadcast,
 * and it starts a GetReasons task for the on-hold state. Its view places an IncidentPauseFragment
 * in the container under a fixed tag. Cancelling finds the page by that tag and clears its data.
 * Destroying the dialog unregisters the receiver and resets the reminder time.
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
import pl.dorvovio.matrix.services.support.GetReasons;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;

public class IncidentPauseDialogFragment extends DialogFragment
{
	private View viewFragment = null;
	private Dialog dialog = null;
	private boolean asDialog = false;
	public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
	public static final String SUPPORT_MODEL = "supportModel";
	/**
	 * This field is static, so the child page shares it. Null means unset, and the page then fills
	 * in tomorrow's date.
	 */
	public static Long reminderDateLong;
	public static Reason reason;
	public static String INCIDENT_PAUSE_FRAGMENT = "IncidentPauseDialog";
	public static String INCIDENT_PAUSE_REASONS = "pause_reasons";
	public static String INCIDENT_PAUSE_REASONS_DOWNLOADED = "reasonsDownloaded";
	/**
	 * Either receiver can fill this list. Null means the reasons have not arrived yet.
	 */
	public static List<Reason> reasonsList = null;
	private SmoothProgressBar progress = null;
	private String[] ids = null;
	private BroadcastReceiver receiver = null;

	/**
	 * asDialog must not be null, because it is unboxed for putBoolean and would throw a
	 * NullPointerException.
	 */
	public static IncidentPauseDialogFragment getInstance(String[] model, Boolean asDialog)
	{
		IncidentPauseDialogFragment f = new IncidentPauseDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(SUPPORT_MODEL, model);
		args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
			ids = (String[]) getArguments().getSerializable(SUPPORT_MODEL);
		}

		// With the flag set, the fragment shows in a window with no title. Otherwise it uses the
		// normal style with a theme that has no title bar.
		if (asDialog)
		{
			setShowsDialog(asDialog);
			setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
		}
		else
		{
			setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
		}
		// Both steps run on every creation, so the reasons are fetched again each time the dialog
		// is built.
		registerReceiver();
		refreshReasonLists();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The ids reach the page through its constructor, not through its arguments, so they are
		// lost if the system recreates the page.
		IncidentPauseFragment incidentPauseFragment = new IncidentPauseFragment(ids);
		TextView doneButton = ((TextView) viewFragment.findViewById(R.id.done_button));
		doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
		progress = ((SmoothProgressBar) viewFragment.findViewById(R.id.progress));
		progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
		// The tag lets onCancel find this page again. The commit is asynchronous, so the page
		// builds its views after this method returns.
		ft.replace(R.id.container, incidentPauseFragment, INCIDENT_PAUSE_FRAGMENT);
		ft.commit();
		return viewFragment;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		Fragment f = getChildFragmentManager().findFragmentByTag(INCIDENT_PAUSE_FRAGMENT);
		if (f != null)
		{
			((IncidentPauseFragment)f).clearData();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		// Showing is skipped when a fragment with this tag is already in the manager, so repeated
		// calls do not stack a second dialog.
		if (manager.findFragmentByTag(tag) == null)
		{
			super.show(manager, tag);
		}
	}

	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(INCIDENT_PAUSE_FRAGMENT);
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Each broadcast replaces the shared list. A broadcast without the extra sets the
				// list back to null.
				reasonsList = (ArrayList<Reason>) intent.getSerializableExtra(INCIDENT_PAUSE_REASONS);
			}
		};
		// From API 33 the not-exported flag limits the receiver to broadcasts from this app. Older
		// versions instead require senders to hold the app's permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
		}
	}

	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(receiver);
		// Clearing the reminder time here makes the next dialog start again from the default
		// reminder date.
		reminderDateLong = null;
		super.onDestroy();
	}

	private void refreshReasonLists()
	{
		GetReasons getReasons = new GetReasons(getActivity(), SupportService.StateCode.ONHOLD);
		getReasons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void showProgress()
	{
		// This works only after onCreateView has set progress. The page calls it just before it
		// sends the pause request.
		progress.setVisibility(View.VISIBLE);
	}
}
