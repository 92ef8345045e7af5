/*
 * Lets the user pick a date and then a time in two panes of one dialog, and returns the result as
 * epoch milliseconds through a Callback. onCreateView wires the views in a fixed order: findViews
 * fills the fields, fillViews styles them and attaches the pane-switching and OK handlers, and
 * setupPickers computes the starting moment, clamps it to optional bounds and installs change
 * listeners. The field dateTimeStamp is shared by all of these: the listeners overwrite it with
 * each accepted pick, the label mirrors it, and the OK button hands it to the callback. Bounds and
 * the callback come through setters after construction, not through the arguments.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;

import java.util.Calendar;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;

public class DateTimePickerFragment extends DialogFragment {
    /**
     * Argument keys; a missing TIME_ATTRIBUTE reads back as 0, which setupPickers treats as the
     * current moment.
     */
    public final static String TIME_ATTRIBUTE = "time";
    public final static String AS_DIALOG_ATTRIBUTE = "asDialog";
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    private CustomDatePicker datePicker;
    private CustomTimePicker timePicker;
    private View datePickerButton;
    private View timePickerButton;
    private View dateIndicator;
    private View timeIndicator;
    private View nextButton;
    private TextView date;
    private View okButton;
    /**
     * Current selection in epoch ms; set in setupPickers and afterwards only by picks that pass
     * every bound check.
     */
    private Long dateTimeStamp;
    private Callback callback;
    /**
     * When true, picks later than the start of the current minute are pulled back to it; only the
     * change listeners apply this rule, not the initial setup.
     */
    private boolean maxCurrentDate;
    /**
     * Optional lower bound in epoch ms; null disables it. It is read at setup and again on every
     * pick.
     */
    private Long minDate;

    /**
     * Without a time argument, onCreate reads 0 and the picker starts at the current moment.
     */
    public static DateTimePickerFragment getInstance(Boolean asDialog) {
        DateTimePickerFragment f = new DateTimePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    /**
     * time is unboxed by putLong, so passing null throws a NullPointerException here.
     */
    public static DateTimePickerFragment getInstance(Long time, Boolean asDialog) {
        DateTimePickerFragment f = new DateTimePickerFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        args.putLong(TIME_ATTRIBUTE, time);
        f.setArguments(args);
        return f;
    }

    /**
     * Optional upper bound in epoch ms; null means no upper limit.
     */
    private Long maxDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            // getLong returns 0 when the key is absent.
            dateTimeStamp = getArguments().getLong(TIME_ATTRIBUTE);
        }
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.data_time_picker_dialog, container, false);
        // The three setup steps must keep this order, because fillViews and setupPickers use the
        // fields that findViews assigns.
        findViews(viewFragment);
        fillViews();
        setupPickers();
        return viewFragment;
    }

    private void setupPickers() {

        // The calendar starts at now; a stamp of 0 keeps it there and adopts now as the selection,
        // while any other stamp moves the calendar to it.
        Calendar c = Calendar.getInstance();

        if(dateTimeStamp == 0) {
            dateTimeStamp = c.getTimeInMillis();
        } else {
            c.setTimeInMillis(dateTimeStamp);
        }

        // Both bound checks compare against the unclamped stamp, and min is applied after max.
        // With min 100 and max 200, a stamp of 250 becomes 200 and a stamp of 50 becomes 100.
        if (maxDate != null && dateTimeStamp > maxDate) {
            c.setTimeInMillis(maxDate);
        }

        if (minDate != null && minDate > dateTimeStamp) {
            c.setTimeInMillis(minDate);
        }

        // The clamped value becomes the selection, and the label shows it before any listener is
        // attached.
        dateTimeStamp = c.getTimeInMillis();

        updateDate(dateTimeStamp);

        // Both listeners run the same checks on the moment built from the two pickers. Only the
        // first rule that fails acts, in this order: the current-minute cap, then minDate, then
        // maxDate. A failing pick moves the pickers back to that limit without touching
        // dateTimeStamp; a passing pick is stored and shown.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Calendar calender = Calendar.getInstance();
                Long pickedTime = Tools.getTimeStampFromControls(datePicker, timePicker);
                // Zeroing seconds and milliseconds makes the cap the start of the current minute;
                // at 10:15:42 a pick of 10:16 is pulled back to 10:15.
                calender.set(Calendar.SECOND, 0);
                calender.set(Calendar.MILLISECOND, 0);
                long currentDateTime = calender.getTimeInMillis();

                if (maxCurrentDate && pickedTime > currentDateTime) {
                    calender.setTimeInMillis(currentDateTime);
                    timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                    datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                } else if (minDate != null && minDate > pickedTime) {
                    calender.setTimeInMillis(minDate);
                    timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                    datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                } else if (maxDate != null && maxDate < pickedTime) {
                        calender.setTimeInMillis(maxDate);
                        timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                        datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                } else {
                    dateTimeStamp = pickedTime;
                    updateDate(dateTimeStamp);
                }
            }
        });

        // init sets the date pane to the clamped calendar day and registers the listener in one
        // call.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calender = Calendar.getInstance();
                Long pickedTime = Tools.getTimeStampFromControls(datePicker, timePicker);
                calender.set(Calendar.SECOND, 0);
                calender.set(Calendar.MILLISECOND, 0);
                long currentDateTime = calender.getTimeInMillis();

                if (maxCurrentDate && pickedTime > currentDateTime) {
                        calender.setTimeInMillis(currentDateTime);
                        timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                        datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                } else if (minDate != null && minDate > pickedTime) {
                    calender.setTimeInMillis(minDate);
                    timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                    datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                } else if (maxDate != null && maxDate < pickedTime) {
                    calender.setTimeInMillis(maxDate);
                    timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
                    datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                } else {
                    dateTimeStamp = pickedTime;
                    updateDate(dateTimeStamp);
                }
            }
        });
    }

    /**
     * Converts the millis to their decimal string for Tools.getDateFromTimeStamp and shows the
     * result in the header label.
     */
    private void updateDate(long time) {
        date.setText(Tools.getDateFromTimeStamp(String.valueOf(time)));
    }

    private void fillViews() {

        int themeColor = Tools.getThemeColor(getActivity(), 100);

        timePicker.setIs24HourView(true);
        timePicker.setDividerColor(themeColor);
        timePicker.setTextColor(getResources().getColor(R.color.m42_gray));

        // The tab handlers switch panes on touch and return false, so the event is not consumed
        // and other handlers on the view still receive it.
        datePickerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                datePickerClick();
                return false;
            }
        });

        timePickerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                timePickerClick();
                return false;
            }
        });

        // Next moves from the date pane to the time pane, the only pane that shows OK.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerClick();
            }
        });

        // Hands the last accepted selection to the callback and closes; setCallback must have been
        // called before this tap, or callback is null.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFinished(dateTimeStamp);
                dismiss();
            }
        });
    }

    /**
     * The date pane shows Next and hides OK, so a selection can be confirmed only from the time
     * pane.
     */
    private void datePickerClick() {
        dateIndicator.setVisibility(View.VISIBLE);
        timeIndicator.setVisibility(View.GONE);
        datePicker.setVisibility(View.VISIBLE);
        timePicker.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }

    private void timePickerClick() {
        dateIndicator.setVisibility(View.GONE);
        timeIndicator.setVisibility(View.VISIBLE);
        timePicker.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Tints Next and both tab indicators with the theme colour while looking them up.
     */
    private void findViews(View viewFragment) {
        datePicker = (CustomDatePicker) viewFragment.findViewById(R.id.datePicker);
        timePicker = (CustomTimePicker) viewFragment.findViewById(R.id.timePicker);
        nextButton = viewFragment.findViewById(R.id.button_next);
        nextButton.setBackgroundColor(Tools.getThemeColor(getContext(), 100));
        okButton = viewFragment.findViewById(R.id.button_ok);
        date = (TextView) viewFragment.findViewById(R.id.tv_date);
        datePickerButton = viewFragment.findViewById(R.id.date_picker_button);
        timePickerButton = viewFragment.findViewById(R.id.time_picker_button);
        dateIndicator = viewFragment.findViewById(R.id.date_picker_indicator);
        dateIndicator.setBackgroundColor(Tools.getThemeColor(getContext(), 100));
        timeIndicator = viewFragment.findViewById(R.id.time_picker_indicator);
        timeIndicator.setBackgroundColor(Tools.getThemeColor(getContext(), 100));
    }

    /**
     * Skips showing when a fragment with this tag is already attached, so no second copy is added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Long getMinDate() {
        return minDate;
    }

    /**
     * Bounds set after onCreateView still affect the listeners, which read these fields on each
     * pick, but they do not re-clamp the current selection.
     */
    public void setMinDate(Long minDate) {
        this.minDate = minDate;
    }

    public Long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Long maxDate) {
        this.maxDate = maxDate;
    }

    public boolean isMaxCurrentDate() {
        return maxCurrentDate;
    }

    public void setMaxCurrentDate(boolean maxCurrentDate) {
        this.maxCurrentDate = maxCurrentDate;
    }

    /**
     * Receives the chosen moment in epoch milliseconds when OK is tapped.
     */
    public interface Callback {
        void onFinished(Long timeStamp);
    }

}
