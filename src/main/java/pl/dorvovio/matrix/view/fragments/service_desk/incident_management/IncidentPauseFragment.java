/*
 * Builds the pause form page shown inside IncidentPauseDialogFragment, with a reason, a reminder
 * date and time, a do-not-escalate switch and a comment. It reads and writes the dialog's static
 * fields for the reason, the reminder time and the reasons list. It also wires the done and back
 * buttons, which sit in the parent's layout. Done checks the reason and the comment and then
 * starts an IncidentPause task for the incident ids. The reason row opens an
 * IncidentReasonFragment, or waits for a broadcast if the list has not arrived. The page's
 * receiver lives exactly as long as its view.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Calendar;

import pl.dorvovio.matrix.model.supportArea.Reason;
import pl.dorvovio.matrix.services.service_desk.IncidentPause;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;

/**
 * The lint check is suppressed because the page takes its incidents through a constructor rather
 * than through arguments.
 */
@SuppressLint("ValidFragment")
public class IncidentPauseFragment extends Fragment
{
	private View viewFragment = null;
	private View backButton = null;

	private TextView doneButton = null;
	private RelativeLayout dateTimePicker;
	private LinearLayout reminderDate;
	private TextView reminderDateTv, reasonTv;
	private LinearLayout reasonLayout;
	private M42SwitchButton doNotEscalate;
	private MaterialEditText comment;
	private View loadingFrame = null;
	private CustomDatePicker datePicker;
	private CustomTimePicker timePicker;
	/**
	 * This flag is set when the user opens the reason list before the reasons have arrived. The
	 * receiver opens the list once they do.
	 */
	private boolean showReasonListFragment = false;
	/**
	 * The array is passed as the single argument of the pause task. clearData sets it to null.
	 */
	private String[] incidents = null;
	private BroadcastReceiver receiver = null;

	// Used by the system to recreate the page, without its incidents; the parent dialog then
	// replaces it with a fresh page.
	public IncidentPauseFragment() { }

	public IncidentPauseFragment(String[] incidents)
	{
		super();
		this.incidents = incidents;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_pause, container, false);
		inflateControls(viewFragment);
		initControls();
		registerReceiver();

		return viewFragment;
	}

	private void inflateControls(View view)
	{
		// The done and back buttons belong to the parent's layout, so the parent's view must
		// already exist when this runs.
		View parent = getParentFragment().getView();
		doneButton = (TextView) parent.findViewById(R.id.done_button);
		backButton = parent.findViewById(R.id.back);
		reminderDateTv = (TextView) view.findViewById(R.id.reminder_date_tv);
		reasonTv = (TextView) view.findViewById(R.id.reason_tv);
		doNotEscalate = (M42SwitchButton) view.findViewById(R.id.do_not_escalate_switch);
		comment = (MaterialEditText) view.findViewById(R.id.comment);
		comment.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
		Tools.setCursorColor(comment, Tools.getThemeColor(getContext(), 100));
		reminderDate = (LinearLayout) view.findViewById(R.id.reminder_date);
		dateTimePicker = (RelativeLayout) view.findViewById(R.id.date_time_picker);
		reasonLayout = (LinearLayout) view.findViewById(R.id.reason);
		datePicker = (CustomDatePicker) view.findViewById(R.id.datePicker);
		timePicker = (CustomTimePicker) view.findViewById(R.id.timePicker);
		loadingFrame = view.findViewById(R.id.progress_frame);
		ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
		circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
	}

	private void initControls()
	{
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Validation and sending happen only when checkConnection returns true.
				if (NetworkConnectionHelper.checkConnection(getActivity(), true))
				{
					boolean error = false;
					String errorText = "";
					// Both checks always run, so one message can list every missing field, joined
					// by a newline. For example, no reason plus an empty comment gives two lines,
					// and the snackbar allows two lines.
					if (IncidentPauseDialogFragment.reason == null)
					{
						error = true;
						errorText += IncidentPauseFragment.this.getResources().getString(R.string.please_select_reason);
					}
					if (comment.getText().length() == 0)
					{
						error = true;
						if (!errorText.isEmpty())
						{
							errorText += "\n";
						}
						errorText += IncidentPauseFragment.this.getResources().getString(R.string.please_enter_comment);
					}
					if (error)
					{
						Tools.hideKeyboard(getView());
						Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);
						((TextView) snackbar.getView().findViewById(com.cyravia.mcm.R.id.snackbar_text)).setMaxLines(2);
						snackbar.show();
					}
					else
					{
						// The button is disabled before the task starts, so a second tap cannot
						// send the pause again.
						doneButton.setEnabled(false);
						((IncidentPauseDialogFragment)getParentFragment()).showProgress();
						// The reason's item number must be a decimal integer string, otherwise
						// parseInt throws a NumberFormatException. The reminder time is whatever
						// the shared field holds at this moment.
						IncidentPause incidentPause = new IncidentPause(IncidentPauseFragment.this.getParentFragment(),
								Integer.parseInt(IncidentPauseDialogFragment.reason.getrEitemNumber()),
								comment.getText().toString(),
								doNotEscalate.isChecked(),
								IncidentPauseDialogFragment.reminderDateLong);
						// The ids array is wrapped in an outer array, so the task receives it as
						// its one varargs element instead of one parameter per id.
						incidentPause.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,new String[][]{incidents});
					}
				}

			}
		});

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((DialogFragment)getParentFragment()).getDialog().dismiss();
			}
		});

		// The field is static, so a time picked earlier in the same dialog is kept. Only a null
		// value, for example after the dialog's onDestroy, falls back to tomorrow.
		if (IncidentPauseDialogFragment.reminderDateLong == null)
		{
			IncidentPauseDialogFragment.reminderDateLong = Tools.getTomorrowDate();
		}

		reminderDateTv.setText(Tools.getDateFromTimeStamp(IncidentPauseDialogFragment.reminderDateLong.toString()));

		reminderDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On tablets the inline date and time pickers on this page expand. On phones a
				// separate DateTimePickerFragment opens.
				if (Tools.isTablet(getActivity()))
				{
					Tools.expandElementSwitch(viewFragment, reminderDate.getId(), dateTimePicker.getId());
				}
				else
				{
					FragmentManager fm = getFragmentManager();
					// The minimum date is now with seconds and milliseconds set to zero, so
					// 14:30:42.517 becomes 14:30:00.000 and the current minute stays selectable.
					Calendar calender = Calendar.getInstance();
					calender.set(Calendar.SECOND, 0);
					calender.set(Calendar.MILLISECOND, 0);
					DateTimePickerFragment picker = DateTimePickerFragment.getInstance(true);
					picker.setMinDate(calender.getTimeInMillis());
					picker.setCallback(new DateTimePickerFragment.Callback()
					{
						@Override
						public void onFinished(Long time)
						{
							// The picked time goes straight into the shared field that the done
							// handler reads.
							IncidentPauseDialogFragment.reminderDateLong = time;
							reminderDateTv.setText(Tools.getDateFromTimeStamp(time.toString()));
						}
					});
					picker.show(fm, "dateTimePicker");
				}
			}
		});
		reasonLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The loading frame stays visible until showReasonListFragment hides it, which may
				// happen only when the reasons broadcast arrives.
				loadingFrame.setVisibility(View.VISIBLE);
				if (IncidentPauseDialogFragment.reasonsList != null)
				{
					showReasonListFragment();
				}
				else
				{
					// reasons are still loading; the receiver opens the list when they arrive
					showReasonListFragment = true;
				}
			}
		});
		int themeColor50 = Tools.getThemeColor(getActivity(), 50);
		timePicker.setIs24HourView(true);
		timePicker.setTextColor(getResources().getColor(com.cyravia.mcm.R.color.m42_gray));
		timePicker.setDividerColor(themeColor50);
		// This calendar is read once, for the date picker's starting day.
		Calendar c = Calendar.getInstance();
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				// Both picker listeners use now, cut to the minute, as the lower bound. For
				// example, with now at 14:30 and the controls reading 14:10 today, the pickers are
				// moved to 14:30 today and the shared reminder is not changed in this call. A time
				// at or after 14:30 is stored and shown.
				Calendar userDateTimeValue = Calendar.getInstance();
				userDateTimeValue.set(Calendar.SECOND, 0);
				userDateTimeValue.set(Calendar.MILLISECOND, 0);
				long currentDateTime = userDateTimeValue.getTimeInMillis();
				Long timeFromControls = Tools.getTimeStampFromControls(datePicker, timePicker);
				if (timeFromControls < currentDateTime)
				{
					userDateTimeValue.setTimeInMillis(currentDateTime);
					timePicker.setCurrentHour(userDateTimeValue.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(userDateTimeValue.get(Calendar.MINUTE));
					datePicker.updateDate(userDateTimeValue.get(Calendar.YEAR), userDateTimeValue.get(Calendar.MONTH), userDateTimeValue.get(Calendar.DAY_OF_MONTH));
				}
				else
				{
					IncidentPauseDialogFragment.reminderDateLong = Tools.getTimeStampFromControls(datePicker, timePicker);
					reminderDateTv.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentPauseDialogFragment.reminderDateLong)));
				}
			}
		});
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				Calendar userDateTimeValue = Calendar.getInstance();
				userDateTimeValue.set(Calendar.SECOND, 0);
				userDateTimeValue.set(Calendar.MILLISECOND, 0);
				long currentDateTime = userDateTimeValue.getTimeInMillis();
				Long timeFromControls = Tools.getTimeStampFromControls(datePicker, timePicker);
				if (timeFromControls < currentDateTime)
				{
					userDateTimeValue.setTimeInMillis(currentDateTime);
					timePicker.setCurrentHour(userDateTimeValue.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(userDateTimeValue.get(Calendar.MINUTE));
					datePicker.updateDate(userDateTimeValue.get(Calendar.YEAR), userDateTimeValue.get(Calendar.MONTH), userDateTimeValue.get(Calendar.DAY_OF_MONTH));
				}
				else
				{
					IncidentPauseDialogFragment.reminderDateLong = Tools.getTimeStampFromControls(datePicker, timePicker);
					reminderDateTv.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentPauseDialogFragment.reminderDateLong)));
				}
			}
		});
	}

	private void showReasonListFragment()
	{
		loadingFrame.setVisibility(View.GONE);
		// This removes the top entry, if any, from the back stack of the parent's child manager
		// before the new page is added.
		getParentFragment().getChildFragmentManager().popBackStack();
		FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		IncidentReasonFragment reasonFragment = new IncidentReasonFragment(IncidentReasonFragment.ExecutedFrom.PAUSE,
				IncidentPauseDialogFragment.reasonsList);
		View container = getParentFragment().getView().findViewById(R.id.container);
		ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
		// The reason page replaces this one in the parent's container and is recorded under
		// "PauseMain". Going back therefore returns here, and onResume shows the chosen reason.
		ft.replace(container.getId(), reasonFragment, "Reason");
		ft.addToBackStack("PauseMain");
		ft.commit();
	}

	@Override
	public void onResume()
	{
		// The done button lives in the parent's layout, so its label is set again each time this
		// page resumes.
		doneButton.setText(getResources().getString(R.string.done));
		if (IncidentPauseDialogFragment.reason != null)
		{
			// When the shared field holds a reason, its display name is shown, for example after
			// returning from the reason list.
			reasonTv.setText(IncidentPauseDialogFragment.reason.getrEdisplayName());
		}

		super.onResume();
	}

	/**
	 * Called by the dialog on cancel and by this page's onDetach. It uses reasonTv, so it needs
	 * the controls to have been looked up already.
	 */
	public void clearData()
	{
		IncidentPauseDialogFragment.reason = null;
		incidents = null;
		reasonTv.setText(getResources().getString(R.string.not_yet_set));
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		clearData();
	}

	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(IncidentPauseDialogFragment.INCIDENT_PAUSE_REASONS);
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The list is stored and opened only when the user is waiting for it. Otherwise
				// this receiver ignores the broadcast.
				if (showReasonListFragment)
				{
					IncidentPauseDialogFragment.reasonsList = (ArrayList<Reason>) intent.getSerializableExtra(IncidentPauseDialogFragment.INCIDENT_PAUSE_REASONS);
					showReasonListFragment();
				}
			}
		};
		// From API 33 the not-exported flag is used. Older versions register with the app's
		// permission, so senders must hold it.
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
	public void onDestroyView()
	{
		// Unregistering here pairs with the registration in onCreateView, so the receiver cannot
		// open the reason list after the view is gone.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
