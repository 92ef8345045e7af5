/*
 * Page of a track-time dialog where the user picks a start and end time, an activity type and a
 * comment for a set of incidents, then queues an IncidentTrackTime task to record the time. The
 * selections live in static fields of IncidentTrackTimeDialogFragment (createDateLong,
 * endDateLong, activityType). The picker callbacks, updateDuration, the done handler and onResume
 * all read and write these same values, and clearData resets them when this fragment detaches. The
 * done and back buttons are found in the parent dialog's view, so the parent must be an
 * IncidentTrackTimeDialogFragment whose view already exists when onCreateView runs. On tablets the
 * dates and pickers are inline panels that slide open through expandSwitcher; on phones each date
 * opens a DateTimePickerFragment instead.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;

import pl.dorvovio.matrix.services.service_desk.IncidentTrackTime;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

/**
 * ValidFragment is suppressed so the constructor that takes arguments is allowed; the incidents
 * are kept in a field, not in the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class IncidentTrackTimeFragment extends Fragment {
    private View viewFragment = null;
    private View backButton = null;
    private TextView doneButton = null;
    private MaterialEditText comment;
    private LinearLayout activityLayout;
    private TextView activityTv;
    private RelativeLayout dateTimePicker;
    private View startDate;
    private View endDate;
    private TextView startDateTV;
    private TextView endDateTV;
    private LinearLayout duration;
    private TextView durationTV;
    /**
     * Natural heights of the pickers panel and the dates panel, measured in inflateControls before
     * each is collapsed to zero height; expandSwitcher animates back up to these values.
     */
    private int pickersHeight;
    private int datesHeight;
    private LinearLayout datesWrapper;
    private View loadingFrame = null;
    CustomDatePicker datePicker;
    CustomTimePicker timePicker;
    /**
     * Passed as the execute parameters of the IncidentTrackTime task when time is submitted; set
     * to null by clearData.
     */
    String[] incidents = null;

    // Used by the system to recreate the page, without its incidents; the parent dialog then
    // replaces it with a fresh page.
    public IncidentTrackTimeFragment() { }

    /**
     * Stores the incidents only in this field, so they exist only on an instance built with this
     * constructor.
     */
    public IncidentTrackTimeFragment(String[] incidents) {
        this.incidents = incidents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_track_time, container, false);
        Log_OC.i("time_log", "inflate");
        // Init Fragment level's variable(s)
        inflateControls(viewFragment);
        Log_OC.i("time_log", "init controls");
        // Must run after inflateControls, because it attaches listeners to the views and parent
        // buttons found there.
        initControls();

        return viewFragment;
    }

    private void inflateControls(View view) {
        // Requires the parent fragment's view to exist; the done and back buttons belong to it, so
        // the listeners set below live on views owned by the parent.
        View parent = getParentFragment().getView();
        doneButton = (TextView) parent.findViewById(R.id.done_button);
        backButton = parent.findViewById(R.id.back);

        activityLayout = (LinearLayout) view.findViewById(R.id.activity);
        activityTv = (TextView) view.findViewById(R.id.activity_tv);
        comment = (MaterialEditText) view.findViewById(R.id.comment);
        Tools.setCursorColor(comment, Tools.getThemeColor(getContext(), 50));
        dateTimePicker = (RelativeLayout) view.findViewById(R.id.pickers);
        // Measure the natural height first, then set the height to 0 so the pickers start
        // collapsed; pickersHeight is the height expandSwitcher animates back to.
        pickersHeight = getLayoutHeight(dateTimePicker);
        dateTimePicker.getLayoutParams().height = 0;
        datesWrapper = (LinearLayout) view.findViewById(com.cyravia.mcm.R.id.dates);

        // Same measure-then-collapse step for the dates panel, which the duration row toggles.
        datesHeight = getLayoutHeight(datesWrapper);
        datesWrapper.getLayoutParams().height = 0;

        duration = (LinearLayout) view.findViewById(R.id.duration);
        // Tag 0 marks each switch row as closed; expandSwitcher reads it and writes "1" or "0"
        // back.
        duration.setTag(0);
        durationTV = (TextView) view.findViewById(R.id.duration_tv);
        startDate = view.findViewById(R.id.start_date_wrapper);
        startDate.setTag(0);
        startDateTV = (TextView) view.findViewById(R.id.start_date_tv);
        // The selector colors the text with the theme color while the row is selected, which the
        // tablet click handlers use to mark the date being edited.
        startDateTV.setTextColor(getTVSelector());
        endDate = view.findViewById(R.id.end_date_wrapper);
        endDate.setTag(0);
        endDateTV = (TextView) view.findViewById(R.id.end_date_tv);
        endDateTV.setTextColor(getTVSelector());
        datePicker = (CustomDatePicker) view.findViewById(R.id.datePicker);
        timePicker = (CustomTimePicker) view.findViewById(R.id.timePicker);

        loadingFrame = view.findViewById(R.id.progress_frame);
        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls() {
        int themeColor = Tools.getThemeColor(getActivity(), 100);
        // Holds the time at setup; its date seeds the tablet date picker and its time is the
        // fallback end-date label.
        final Calendar c = Calendar.getInstance();
        comment.setPrimaryColor(themeColor);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is validated or sent unless checkConnection reports a connection.
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    boolean error = false;
                    String errorText = "";
                    int minutes = 0;

                    if (IncidentTrackTimeDialogFragment.createDateLong != null && IncidentTrackTimeDialogFragment.endDateLong != null) {
                        // Whole minutes between the two dates, truncated: a 90-second span gives
                        // 1, a 59-second span gives 0 and is rejected just below.
                        minutes = (int) ((IncidentTrackTimeDialogFragment.endDateLong - IncidentTrackTimeDialogFragment.createDateLong) / (1000 * 60));
                        if (minutes == 0) {
                            if (error)
                                errorText = errorText + "\n";
                            error = true;
                            errorText = errorText + getResources().getString(R.string.duration_must_be_greater);
                        }
                    } else {
                        error = true;
                        errorText = errorText + getResources().getString(R.string.please_select_dates);
                    }

                    if (IncidentTrackTimeDialogFragment.activityType == null) {
                        // A newline is added first when a date error is already present, so both
                        // messages appear in one snackbar.
                        if (error)
                            errorText = errorText + "\n";
                        error = true;
                        errorText = errorText + getResources().getString(R.string.please_select_activity);
                    }

                    if (error) {
                        Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);
                        TextView textView = (TextView) snackbar.getView().findViewById(com.cyravia.mcm.R.id.snackbar_text);
                        // Three lines leave room for the two messages that can be combined above.
                        textView.setMaxLines(3);
                        snackbar.show();
                    } else {
                        // Done is disabled so it cannot be tapped again while the task runs, and
                        // the parent shows its progress indicator.
                        doneButton.setEnabled(false);
                        ((IncidentTrackTimeDialogFragment) getParentFragment()).showProgress();
                        // The task gets the parent dialog, the minute count, both timestamps, the
                        // activity value and the comment; the incidents array is its parameter
                        // list, and it runs on the shared thread pool instead of the default
                        // serial executor.
                        new IncidentTrackTime((DialogFragment) getParentFragment(), minutes, IncidentTrackTimeDialogFragment.createDateLong, IncidentTrackTimeDialogFragment.endDateLong, IncidentTrackTimeDialogFragment.activityType.getValue(), comment.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, incidents);
                        // The confirmation is shown as soon as the task is queued, and it is
                        // attached to the activity's content view rather than to this page's view.
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.tracktime_added, Snackbar.LENGTH_SHORT);
                        TextView textView = (TextView) snackbar.getView().findViewById(com.cyravia.mcm.R.id.snackbar_text);
                        textView.setMaxLines(3);
                        snackbar.show();
                    }
                }
            }
        });

        // Back dismisses the whole parent dialog, not just this page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment) getParentFragment()).getDialog().dismiss();
            }
        });

        duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dates panel and clears both date highlights. If the pickers are open
                // it closes them: setting the start tag to 1 makes expandSwitcher take its
                // collapse branch, and the end tag is reset to closed.
                expandSwitcher(viewFragment, R.id.duration, com.cyravia.mcm.R.id.dates, datesHeight);
                startDateTV.setSelected(false);
                endDateTV.setSelected(false);
                if (dateTimePicker.getLayoutParams().height > 0) {
                    startDate.setTag(1);
                    expandSwitcher(viewFragment, R.id.start_date_wrapper, R.id.pickers, pickersHeight);
                    endDate.setTag(0);
                }
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a tablet this selects the start row and toggles the inline pickers for it.
                // The end tag is cleared first, so a switch from end to start sends expandSwitcher
                // down its open branch and the pickers stay open for the start date.
                if (Tools.isTablet(getActivity())) {
                    endDate.setTag(0);
                    endDateTV.setSelected(false);
                    startDateTV.setSelected(true);
                    expandSwitcher(viewFragment, R.id.start_date_wrapper, R.id.pickers, pickersHeight);
                } else {
                    // On a phone a dialog picker opens, bounded above by the current end date; its
                    // callback stores the start, refreshes the label and recomputes the duration.
                    FragmentManager fm = getFragmentManager();

                    DateTimePickerFragment picker = DateTimePickerFragment.getInstance(true);
                    picker.setMaxDate(IncidentTrackTimeDialogFragment.endDateLong);
                    picker.setCallback(new DateTimePickerFragment.Callback() {
                        @Override
                        public void onFinished(Long time) {
                            IncidentTrackTimeDialogFragment.createDateLong = time;
                            startDateTV.setText(Tools.getDateFromTimeStamp(time.toString()));
                            updateDuration();
                        }
                    });
                    picker.show(fm, "dateTimePicker");
                }
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isTablet(getActivity())) {
                    startDate.setTag(0);
                    startDateTV.setSelected(false);
                    endDateTV.setSelected(true);
                    expandSwitcher(viewFragment, R.id.end_date_wrapper, R.id.pickers, pickersHeight);
                } else {
                    FragmentManager fm = getFragmentManager();

                    DateTimePickerFragment picker = DateTimePickerFragment.getInstance(true);
                    // The end picker is bounded below by the start date, which is still null if no
                    // start has been chosen.
                    picker.setMinDate(IncidentTrackTimeDialogFragment.createDateLong);
                    picker.setCallback(new DateTimePickerFragment.Callback() {
                        @Override
                        public void onFinished(Long time) {
                            IncidentTrackTimeDialogFragment.endDateLong = time;
                            endDateTV.setText(Tools.getDateFromTimeStamp(time.toString()));
                            updateDuration();
                        }
                    });
                    picker.show(fm, "dateTimePicker");
                }
            }
        });

        // The inline pickers get their listeners and settings only on tablets.
        if (Tools.isTablet(getActivity())) {
            timePicker.setIs24HourView(true);
            timePicker.setDividerColor(themeColor);
            timePicker.setTextColor(getResources().getColor(com.cyravia.mcm.R.color.m42_gray));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    // Current time with seconds and milliseconds zeroed, used as the upper limit
                    // for an end date.
                    Calendar calender = Calendar.getInstance();
                    Long pickedTime = Tools.getTimeStampFromControls(datePicker, timePicker);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND, 0);
                    long currentDateTime = calender.getTimeInMillis();
                    // End mode holds only while the end row's tag is the string "1", which
                    // expandSwitcher sets when it opens the pickers for the end date; otherwise
                    // the pickers edit the start date.
                    if (endDate.getTag().equals("1")) {
                        // An end later than now is pulled back to now by resetting both pickers
                        // instead of being stored.
                        if (pickedTime > currentDateTime) {
                            calender.setTimeInMillis(currentDateTime);
                            timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                            timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                            datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                        } else {
                            // if end date < start date, reset the pickers to the start date
                            if (IncidentTrackTimeDialogFragment.createDateLong != null && IncidentTrackTimeDialogFragment.createDateLong > pickedTime) {
                                calender.setTimeInMillis(IncidentTrackTimeDialogFragment.createDateLong);
                                timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                                timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                                datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                            } else {
                                IncidentTrackTimeDialogFragment.endDateLong = pickedTime;
                                endDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(pickedTime)));
                                updateDuration();
                            }
                        }
                    } else {
                        // A start must be at least one minute before the end. With the end at
                        // 10:30, picking 10:30 resets the pickers to 10:29, while picking 10:29 is
                        // stored.
                        if (pickedTime != null && IncidentTrackTimeDialogFragment.endDateLong != null && pickedTime > (IncidentTrackTimeDialogFragment.endDateLong - (1000 * 60))) {
                            calender.setTimeInMillis(IncidentTrackTimeDialogFragment.endDateLong - (1000 * 60));
                            timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                            timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                            datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                        } else {
                            IncidentTrackTimeDialogFragment.createDateLong = pickedTime;
                            startDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentTrackTimeDialogFragment.createDateLong)));
                            updateDuration();
                        }
                    }
                }
            });

            // Starts the date picker on today's date; its listener applies the same end rules as
            // the time listener.
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar calender = Calendar.getInstance();
                    Long pickedTime = Tools.getTimeStampFromControls(datePicker, timePicker);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND, 0);
                    long currentDateTime = calender.getTimeInMillis();
                    if (endDate.getTag().equals("1")) {
                        if (pickedTime > currentDateTime) {
                            calender.setTimeInMillis(currentDateTime);
                            timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                            timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                            datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                        } else {
                            // if end date < start date, reset the pickers to the start date
                            if (IncidentTrackTimeDialogFragment.createDateLong != null && IncidentTrackTimeDialogFragment.createDateLong > pickedTime) {
                                calender.setTimeInMillis(IncidentTrackTimeDialogFragment.createDateLong);
                                timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                                timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                                datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                            } else {
                                IncidentTrackTimeDialogFragment.endDateLong = pickedTime;
                                endDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(pickedTime)));
                                updateDuration();
                            }
                        }
                    } else {
                        // In start mode a date change is clamped to the end date itself, not to
                        // one minute before it as in the time listener.
                        if (pickedTime > IncidentTrackTimeDialogFragment.endDateLong) {
                            calender.setTimeInMillis(IncidentTrackTimeDialogFragment.endDateLong);
                            timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                            timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                            datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                        } else {
                            IncidentTrackTimeDialogFragment.createDateLong = pickedTime;
                            startDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentTrackTimeDialogFragment.createDateLong)));
                            updateDuration();
                        }
                    }
                }
            });
        }

        // The end date defaults to the time the picker controls show, so a duration can be
        // computed as soon as a start is chosen.
        if (IncidentTrackTimeDialogFragment.endDateLong == null)
            IncidentTrackTimeDialogFragment.endDateLong = Tools.getTimeStampFromControls(datePicker, timePicker);
        endDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentTrackTimeDialogFragment.endDateLong)));

        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                // The loading frame is hidden again at once; the activity type list is only opened
                // once it is available.
                if (IncidentManagementFragment.activityTypeList != null) {
                    // Pops the parent's latest back-stack entry, then swaps the activity-type page
                    // into the parent's container with slide animations. The swap is added to the
                    // back stack so back returns to this page.
                    getParentFragment().getChildFragmentManager().popBackStack();
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    IncidentTrackTimeActivityFragment activityFragment = new IncidentTrackTimeActivityFragment(IncidentManagementFragment.activityTypeList);
                    View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(container.getId(), activityFragment, "Activity");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // Show the previously selected start date, if any
        if (IncidentTrackTimeDialogFragment.createDateLong != null)
            startDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentTrackTimeDialogFragment.createDateLong)));

        // Show the selected end date, or the current time if none is set
        if (IncidentTrackTimeDialogFragment.endDateLong != null)
            endDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentTrackTimeDialogFragment.endDateLong)));
        else
            endDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(c.getTimeInMillis())));
        // Fills the duration label at once when both dates are already known.
        updateDuration();
    }

    /**
     * Splits the span into days, hours and minutes and drops leftover seconds. For example
     * 93,780,000 ms is 93,780 s: that gives 1 day with 7,380 s left, then 2 hours and 3 minutes.
     * If either date is null the label keeps its old text.
     */
    private void updateDuration() {
        if (IncidentTrackTimeDialogFragment.endDateLong != null && IncidentTrackTimeDialogFragment.createDateLong != null) {
            long duration = (IncidentTrackTimeDialogFragment.endDateLong - IncidentTrackTimeDialogFragment.createDateLong) / 1000;
            int days = (int) (duration / 86400);
            duration = duration - (days * 24 * 3600);
            int hours = (int) (duration / 3600);
            int minutes = (int) (((duration - (hours * 3600)) / 60));

            durationTV.setText(days + " " + getResources().getString(R.string.days) + " " + hours
                    + " " + getResources().getString(R.string.hours) + " " + minutes + " " + getResources().getString(R.string.minutes));
        }
    }

    @Override
    public void onResume() {
        // The done button belongs to the parent's view, so its label is set each time this page
        // resumes.
        doneButton.setText(getResources().getString(R.string.done));
        // Shows the activity type already held in the shared static field, if there is one.
        if (IncidentTrackTimeDialogFragment.activityType != null) {
            activityTv.setText(IncidentTrackTimeDialogFragment.activityType.getDisplayString());
        }
        super.onResume();
    }

    /**
     * Resets the shared static selections, this page's incidents and the activity label. It runs
     * from onDetach, so the shared fields are null again once this fragment is detached.
     */
    public void clearData() {
        IncidentTrackTimeDialogFragment.activityType = null;
        IncidentTrackTimeDialogFragment.createDateLong = null;
        IncidentTrackTimeDialogFragment.endDateLong = null;
        incidents = null;
        activityTv.setText(getResources().getString(R.string.not_yet_set));
    }

    /**
     * Toggles a panel using the tag of the row that controls it. Tag 1 means open, so the panel's
     * height animates to 0 and the panel is hidden at the end; any other tag makes it visible and
     * animates it up to heightOriginal. The tag is written back as a string, and parseInt on
     * toString reads it the same way as the int tags set elsewhere.
     */
    private void expandSwitcher(final View root, final int switchButton, int elementToShowHide, final int heightOriginal) {
        View switcher = root.findViewById(switchButton);
        int tag = Integer.parseInt(switcher.getTag().toString());
        final View wrapper = root.findViewById(elementToShowHide);

        if (tag == 1) {
            ValueAnimator animator = slideAnimator(wrapper, heightOriginal, 0);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The panel is hidden only after the slide ends, so the collapse stays visible
                    // while it runs.
                    wrapper.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
            switcher.setTag("0");
        } else {
            wrapper.setVisibility(View.VISIBLE);
            // If the panel is already open for another row its height is not 0, so it is left as
            // it is and only the tag changes, with no animation.
            if (wrapper.getLayoutParams().height == 0) {
                slideAnimator(wrapper, 0, heightOriginal).start();
            }
            switcher.setTag("1");
        }
    }

    /**
     * Returns an animator that has not been started; each frame writes the animated int into the
     * view's height and reapplies the layout params so the view is laid out again at that height.
     */
    private ValueAnimator slideAnimator(final View element, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = element.getLayoutParams();
                layoutParams.height = value;
                element.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Measures the group's natural height with the width at most the screen width and the height
     * unconstrained; callers use it before forcing the height to 0.
     */
    public int getLayoutHeight(ViewGroup linearLayout) {
        int deviceWidth;

        WindowManager wm = (WindowManager) linearLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13; older devices read the width with getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        linearLayout.measure(widthMeasureSpec, heightMeasureSpec);
        return linearLayout.getMeasuredHeight();
    }

    private ColorStateList getTVSelector() {
        int colorSelected = Tools.getThemeColor(getActivity(), 100);
        int colorOthers = getResources().getColor(R.color.gray);

        // States are matched in order and the first match wins: selected, focused or pressed use
        // the theme color, and any other enabled state uses gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                colorSelected,
                colorSelected,
                colorSelected,
                colorOthers
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Clears the shared selections on detach, so a later track-time page does not start with this
     * page's dates, activity or incidents.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clearData();
    }
}
