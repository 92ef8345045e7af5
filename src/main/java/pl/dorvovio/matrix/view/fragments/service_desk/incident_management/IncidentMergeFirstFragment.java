/*
 * Runs the first page of the incident merge dialog, which is hosted in a parent DialogFragment.
 * The user picks the incident to merge with, chooses whether the merged incidents are closed or
 * paused, picks a reason and, when pausing, a reminder date. Every choice is kept in static fields
 * of IncidentMergeDialogFragment, which the picker pages write and onResume reads back after Back
 * returns here. The page borrows the parent's Next and Cancel buttons. Reason lists may still be
 * loading when tapped, so a pending flag plus a broadcast receiver (registered in onCreateView,
 * unregistered in onDestroy) open the list once its broadcast arrives.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import java.util.Calendar;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;

/**
 * The lint check is suppressed because the constructor in use takes the incident list as an
 * argument; the system recreates the page without it, and the parent dialog then replaces it with
 * a fresh page.
 */
@SuppressLint("ValidFragment")

public class IncidentMergeFirstFragment extends Fragment {

    private View viewFragment = null;
    private View backButton = null;
    private TextView nextButton = null;
    private TextView backButtonTv = null;
    private View loadingFrame = null;
    /**
     * Pending request for a reason list. A reason row sets it when the list is still null, and the
     * receiver clears it when it opens the list.
     */
    private boolean showReasonListFragment = false;
    private boolean firstLoad = false;
    /**
     * Handed on to the incident picker and the second page. It is null when the no-argument
     * constructor was used, and onDetach sets it to null.
     */
    private String[] incidents = null;
    /**
     * Kept across view recreations, so registerReceiver can unregister the previous instance and
     * onDestroy can unregister the current one.
     */
    private BroadcastReceiver receiver = null;

    private TextView incidentsTv = null;
    private LinearLayout incidentsLayout = null;

    private CheckBox close_checkbox = null;
    private LinearLayout closeIncidentLayout = null;
    private LinearLayout closeReasonLayout = null;
    private TextView closeReasonTv = null;

    private CheckBox pause_checkbox = null;
    private LinearLayout pauseIncidentLayout = null;
    private LinearLayout pauseReasonLayout = null;
    private TextView pauseReasonTv = null;

    private LinearLayout pauseReminderDateLayout = null;
    private TextView pauseReminderDateTv = null;

    private RelativeLayout dateTimePicker = null;
    private CustomDatePicker datePicker = null;
    private CustomTimePicker timePicker = null;

    public IncidentMergeFirstFragment() { }

    /**
     * Stores the caller's array reference as given. The no-argument constructor leaves the array
     * null.
     */
    public IncidentMergeFirstFragment(String[] incidents) {
        this.incidents = incidents;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment manager attaches the
        // returned view itself.
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_merge_first, container, false);
        inflateControls(viewFragment);
        initControls();
        registerReceiver();
        firstLoad = true;
        return viewFragment;
    }

    private void inflateControls(View view) {
        // The Next and Cancel controls belong to the parent's layout, not this page, so the
        // parent's view must already exist here. Their labels are also overwritten, because the
        // later pages reuse the same buttons.
        View parent = getParentFragment().getView();

        nextButton = (TextView) parent.findViewById(R.id.done_button);
        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setTextColor(Tools.getThemeColor(getContext(), 100));

        backButton = parent.findViewById(R.id.back);
        backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));

        incidentsTv = (TextView) view.findViewById(R.id.incidents_tv);
        incidentsLayout = (LinearLayout) view.findViewById(R.id.incidents);

        closeReasonTv = (TextView) view.findViewById(R.id.close_reason_tv);
        closeReasonLayout = (LinearLayout) view.findViewById(R.id.close_reason);
        close_checkbox = (CheckBox) view.findViewById(R.id.close_checkbox);
        closeIncidentLayout = (LinearLayout) view.findViewById(R.id.close_incident);

        pause_checkbox = (CheckBox) view.findViewById(R.id.pause_checkbox);
        pauseIncidentLayout = (LinearLayout) view.findViewById(R.id.pause_incident);
        pauseReasonLayout = (LinearLayout) view.findViewById(R.id.pause_reason);
        pauseReasonTv = (TextView) view.findViewById(R.id.pause_reason_tv);
        pauseReminderDateLayout = (LinearLayout) view.findViewById(R.id.pause_reminder_date);
        pauseReminderDateTv = (TextView) view.findViewById(R.id.pause_reminder_date_tv);

        dateTimePicker = (RelativeLayout) view.findViewById(R.id.date_time_picker);
        datePicker = (CustomDatePicker) view.findViewById(R.id.datePicker);
        timePicker = (CustomTimePicker) view.findViewById(R.id.timePicker);

        loadingFrame = view.findViewById(R.id.progress_frame);
        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        // SRC_IN keeps the spinner drawable's shape and alpha but replaces its colour with the
        // theme colour.
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run, so both messages can appear together. With no incident and no
                // reason chosen, the text becomes the incident message, a newline, then the reason
                // message, and setMaxLines(2) below lets both lines show.
                boolean error = false;
                String errorText = "";
                if (IncidentMergeDialogFragment.incidentWithMerge == null) {
                    error = true;
                    errorText += getResources().getString(R.string.please_select_incident);
                }
                if (IncidentMergeDialogFragment.reason == null) {
                    error = true;
                    if (!errorText.isEmpty()) {
                        errorText += "\n";
                    }
                    errorText += getResources().getString(R.string.please_select_reason);
                }
                if (error) {
                    Tools.hideKeyboard(getView());
                    Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(2);
                    snackbar.show();
                } else {
                    // The second page replaces this one in the parent's container and is added to
                    // the back stack. Back therefore returns here and onResume refreshes the
                    // labels from the static state.
                    IncidentMergeSecondFragment secondFragment = new IncidentMergeSecondFragment(incidents);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.container, secondFragment, "IncidentMergeSecondFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        backButtonTv.setText(getResources().getString(R.string.cancel));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment) getParentFragment()).getDialog().dismiss();

                IncidentMergeDialogFragment.reason = null;
                IncidentMergeDialogFragment.incidentWithMerge = null;
            }
        });

        incidentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncidentMergeIncidentFragment incidentFragment = new IncidentMergeIncidentFragment(incidents);
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                // The first two animations play when the picker enters and this page leaves. The
                // last two play when Back pops the picker.
                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                ft.replace(R.id.container, incidentFragment, "Incident");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        close_checkbox.setBackground(getSelector());
        // Close is the initial mode, matching closeMergedActivites being set true only by the
        // close row.
        close_checkbox.setChecked(true);
        closeIncidentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two modes are kept mutually exclusive. Choosing close hides the pause rows
                // and resets their label, and it clears the reason and reminder date because a
                // reason belongs to one mode's list.
                close_checkbox.setChecked(true);
                closeReasonLayout.setVisibility(View.VISIBLE);
                pause_checkbox.setChecked(false);
                pauseReasonLayout.setVisibility(View.GONE);
                pauseReminderDateLayout.setVisibility(View.GONE);
                pauseReasonTv.setText(getResources().getString(R.string.not_yet_set));

                IncidentMergeDialogFragment.closeMergedActivites = true;
                IncidentMergeDialogFragment.reason = null;
                IncidentMergeDialogFragment.reminderDateLong = null;
                pauseReminderDateLayout.setTag("1");

                // The reminder row's tag and the switch helper are applied to the reminder row and
                // the inline picker.
                Tools.expandElementSwitch(viewFragment, pauseReminderDateLayout.getId(), dateTimePicker.getId());
            }
        });

        pause_checkbox.setBackground(getSelector());
        pause_checkbox.setChecked(false);
        pauseIncidentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause_checkbox.setChecked(true);
                pauseReasonLayout.setVisibility(View.VISIBLE);
                pauseReminderDateLayout.setVisibility(View.VISIBLE);
                // Pausing always starts from tomorrow's date, replacing any earlier reminder. The
                // label is only updated when the helper returns a value.
                IncidentMergeDialogFragment.reminderDateLong = Tools.getTomorrowDate();
                if (IncidentMergeDialogFragment.reminderDateLong != null) {
                    pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentMergeDialogFragment.reminderDateLong)));
                }
                close_checkbox.setChecked(false);
                closeReasonLayout.setVisibility(View.GONE);
                closeReasonTv.setText(getResources().getString(R.string.not_yet_set));

                IncidentMergeDialogFragment.closeMergedActivites = false;
                // Clears the reason chosen under close, because pause reasons come from a
                // different list.
                IncidentMergeDialogFragment.reason = null;
            }
        });

        closeReasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading frame stays up until a list is shown. If the close list is already
                // loaded, it opens at once and the show method hides the frame. Otherwise the
                // shared pending flag is set and the receiver opens the list when it arrives.
                loadingFrame.setVisibility(View.VISIBLE);
                if (IncidentMergeDialogFragment.closeReasonList != null) {
                    showCloseReasonListFragment();
                } else {
                    showReasonListFragment = true;
                }
            }
        });

        pauseReasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                // Same deferral as the close row. The receiver checks which checkbox is checked,
                // so a close-list broadcast never opens the list while pause is selected, and the
                // reverse also holds.
                if (IncidentMergeDialogFragment.pauseReasonList != null) {
                    showPauseReasonListFragment();
                } else {
                    showReasonListFragment = true;
                }
            }
        });

        pauseReminderDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tablets the inline date and time picker in this layout is toggled. On phones
                // a DateTimePickerFragment dialog is shown, and its callback writes the chosen
                // time into the static field and the label.
                if (Tools.isTablet(getActivity())) {
                    Tools.expandElementSwitch(viewFragment, pauseReminderDateLayout.getId(), dateTimePicker.getId());
                } else {
                    FragmentManager fm = getFragmentManager();
                    DateTimePickerFragment picker = DateTimePickerFragment.getInstance(true);
                    picker.setCallback(new DateTimePickerFragment.Callback() {
                        @Override
                        public void onFinished(Long time) {
                            IncidentMergeDialogFragment.reminderDateLong = time;
                            pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(time.toString()));
                        }
                    });
                    picker.show(fm, "dateTimePicker");
                }
            }
        });

        // Theme colour used for the inline time picker's dividers.
        final int themeColor = Tools.getThemeColor(getActivity(), 50);

        // The Calendar starts at the current time, or at a stored reminder if one exists. Only its
        // date fields seed the inline date picker.
        Calendar c = Calendar.getInstance();
        if (IncidentMergeDialogFragment.reminderDateLong != null) {
            c.setTimeInMillis(IncidentMergeDialogFragment.reminderDateLong);
            pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(IncidentMergeDialogFragment.reminderDateLong.toString()));
        }
        // The inline pickers are wired only on tablets, because phones use the dialog instead.
        if (Tools.isTablet(getActivity())) {
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Each date change rebuilds the timestamp from both controls, so the stored
                    // value always combines the current date and time selections.
                    IncidentMergeDialogFragment.reminderDateLong = Tools.getTimeStampFromControls(datePicker, timePicker);
                    pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(IncidentMergeDialogFragment.reminderDateLong.toString()));
                }
            });
            timePicker.setIs24HourView(true);
            timePicker.setTextColor(getResources().getColor(R.color.m42_gray));
            timePicker.setDividerColor(themeColor);
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Time changes are handled the same way as date changes, so whichever control
                    // moved last, the stored timestamp reflects both.
                    IncidentMergeDialogFragment.reminderDateLong = Tools.getTimeStampFromControls(datePicker, timePicker);
                    pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(IncidentMergeDialogFragment.reminderDateLong.toString()));
                }
            });
        }
    }

    /**
     * Hides the loading frame, then replaces this page with the reason list built from the pause
     * reasons. It uses the same tag, animations and back-stack entry as the close variant below,
     * which differs only in the list it passes.
     */
    private void showPauseReasonListFragment() {
        loadingFrame.setVisibility(View.GONE);
        IncidentReasonFragment incidentReasonFragment = new IncidentReasonFragment(IncidentReasonFragment.ExecutedFrom.MERGE, IncidentMergeDialogFragment.pauseReasonList);
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        ft.replace(R.id.container, incidentReasonFragment, "Reason");
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showCloseReasonListFragment() {
        loadingFrame.setVisibility(View.GONE);
        IncidentReasonFragment incidentReasonFragment = new IncidentReasonFragment(IncidentReasonFragment.ExecutedFrom.MERGE, IncidentMergeDialogFragment.closeReasonList);
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        ft.replace(R.id.container, incidentReasonFragment, "Reason");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after Back returns from the incident or reason page, so the labels are rebuilt from
        // the static selections. The incident label is the ticket number and subject joined by " -
        // ", then trimmed.
        if (IncidentMergeDialogFragment.incidentWithMerge != null) {
            incidentsTv.setText((IncidentMergeDialogFragment.incidentWithMerge.getTicketNumber() + " - " + IncidentMergeDialogFragment.incidentWithMerge.getSubject()).trim());
        } else {
            incidentsTv.setText(getResources().getString(R.string.not_yet_set));
        }
        if (IncidentMergeDialogFragment.reason != null) {
            // The checked checkbox decides which reason row shows the selected reason. The other
            // mode's rows are hidden.
            if (close_checkbox.isChecked()) {
                closeReasonLayout.setVisibility(View.VISIBLE);
                closeReasonTv.setText(IncidentMergeDialogFragment.reason.getrEdisplayName().trim());
                pauseReasonLayout.setVisibility(View.GONE);
                pauseReminderDateLayout.setVisibility(View.GONE);
            } else {
                pauseReasonLayout.setVisibility(View.VISIBLE);
                pauseReminderDateLayout.setVisibility(View.VISIBLE);
                pauseReasonTv.setText(IncidentMergeDialogFragment.reason.getrEdisplayName().trim());
                // Falls back to tomorrow's date for the label when no reminder is stored. The
                // static field itself is not set in that case.
                if (IncidentMergeDialogFragment.reminderDateLong != null) {
                    pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentMergeDialogFragment.reminderDateLong)));
                } else {
                    pauseReminderDateTv.setText(Tools.getDateFromTimeStamp(Tools.getTomorrowDate().toString()));
                }
                closeReasonLayout.setVisibility(View.GONE);
            }
        } else {
            // With no reason chosen, the page returns to close mode and both reason labels read
            // "not yet set". Row visibility is left as it is.
            close_checkbox.setChecked(true);
            pause_checkbox.setChecked(false);
            closeReasonTv.setText(getResources().getString(R.string.not_yet_set));
            pauseReasonTv.setText(getResources().getString(R.string.not_yet_set));
        }
    }

    /**
     * Drops the incidents reference. It runs from onDetach.
     */
    public void clearData() {
        incidents = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearData();
        restoreDefaults();
    }

    /**
     * The checked state is a theme-coloured oval with the checkbox_selected image drawn over it,
     * and the unchecked state is the checkbox_empty image. Each call builds new drawables, so each
     * checkbox gets its own instance and its own state.
     */
    public StateListDrawable getSelector() {
        int color = Tools.getThemeColor(getActivity(), 100);
        ShapeDrawable oval = getOval(color);

        Drawable[] layers = new Drawable[2];
        layers[0] = oval;
        layers[1] = getResources().getDrawable(R.drawable.checkbox_selected);

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        states.addState(new int[]{-android.R.attr.state_checked}, getResources().getDrawable(R.drawable.checkbox_empty));

        return states;
    }

    private ShapeDrawable getOval(int color) {
        // The oval takes its size from the bounds of the layer that holds it, and its paint
        // supplies the fill colour.
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        return oval;
    }

    private void restoreDefaults() {
        incidentsTv.setText(getResources().getString(R.string.not_yet_set));
        pauseReasonTv.setText(getResources().getString(R.string.not_yet_set));
        closeReasonTv.setText(getResources().getString(R.string.not_yet_set));
        pauseReminderDateTv.setText(getResources().getString(R.string.not_yet_set));
    }

    private void registerReceiver() {
        // A back-stack pop recreates the view but keeps this instance, so onCreateView runs again.
        // The earlier receiver is unregistered here, so only one receiver is ever registered.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(IncidentMergeDialogFragment.INCIDENT_MERGE_CLOSE_REASONS);
        filter.addAction(IncidentMergeDialogFragment.INCIDENT_MERGE_PAUSE_REASONS);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action opens its list only when a request is pending and the matching mode
                // is still selected. Clearing the flag first keeps a repeated broadcast from
                // opening the list twice.
                if (intent.getAction().equals(IncidentMergeDialogFragment.INCIDENT_MERGE_CLOSE_REASONS)) {
                    if (showReasonListFragment && close_checkbox.isChecked()) {
                        showReasonListFragment = false;
                        showCloseReasonListFragment();
                    }
                } else if (intent.getAction().equals(IncidentMergeDialogFragment.INCIDENT_MERGE_PAUSE_REASONS)) {
                    if (showReasonListFragment && pause_checkbox.isChecked()) {
                        showReasonListFragment = false;
                        showPauseReasonListFragment();
                    }
                }
            }
        };

        // From Android 13 on, a runtime-registered receiver must declare whether it is exported,
        // and RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Earlier versions
        // instead require the sender to hold the app's DYNAMIC_RECEIVER_NOT_EXPORTED permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onCreateView. The receiver outlives view recreations
        // and is released only when this page itself is destroyed.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
