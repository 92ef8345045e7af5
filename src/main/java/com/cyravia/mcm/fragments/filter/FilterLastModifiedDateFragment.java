/*
 * Edits the date range of the shared Filter, where -1 at either end means that end is open. The
 * radio row and both pickers start from the Filter's current values when the view is built. A
 * picked day writes its end of the range at once and unchecks the row, while tapping the row sets
 * both ends back to -1. setFilter must be called before the view is created, because onCreateView
 * reads the Filter straight away.
 */
package com.cyravia.mcm.fragments.filter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.TextWithRadioButton;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.utils.Tools;

import java.util.Calendar;

/**
 * Filter page for the last-modified date: any date, or the first and the last day of the range.
 * A day chosen in a picker sets that end of the range; any date opens both ends again (-1).
 */
public class FilterLastModifiedDateFragment extends Fragment implements TextWithRadioButton.ClickListener, DatePicker.OnDateChangedListener {

    private TextWithRadioButton anyDate;
    private DatePicker dateFromPicker;
    private DatePicker dateToPicker;

    private Filter filter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.filter_last_modified_date_fragment, container, false);
        anyDate = (TextWithRadioButton) viewFragment.findViewById(R.id.date_any);
        dateFromPicker = (DatePicker) viewFragment.findViewById(R.id.date_from_picker);
        dateToPicker = (DatePicker) viewFragment.findViewById(R.id.date_to_picker);

        // States are matched in order: the first set (not checked) gives black, the second
        // (checked) gives the theme color.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        Color.BLACK,
                        Tools.getThemeColor(getContext(), 50)
                }
        );
        anyDate.setRatioColor(colorStateList);
        anyDate.addClickListener(this);
        // The row starts checked only when both ends are open; one bound set is enough to leave it
        // unchecked.
        anyDate.setChecked(filter.getDateFrom() == -1 && filter.getDateTo() == -1);
        MaterialRippleLayout.on(anyDate)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();

        initPicker(dateFromPicker, filter.getDateFrom());
        initPicker(dateToPicker, filter.getDateTo());
        return viewFragment;
    }

    /**
     * Shows the day of the stored end, or today when that end is open.
     */
    private void initPicker(DatePicker picker, long date) {
        Calendar calendar = Calendar.getInstance();
        // With -1 the Calendar keeps the current time, so the picker starts on today.
        if (date != -1) {
            calendar.setTimeInMillis(date);
        }
        // Passing this as the listener sends every later change of either picker to onDateChanged.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * The range takes in the whole of both days: from the start of the first to the end of the last.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so set() below lands on midnight at the start of the day
        // in the default time zone.
        calendar.clear();
        // Pickers are told apart by identity; any view other than the from picker is taken as the
        // to picker.
        if (view == dateFromPicker) {
            calendar.set(year, monthOfYear, dayOfMonth);
            filter.setDateFrom(calendar.getTimeInMillis());
        } else {
            // The lenient Calendar rolls a day past the month's end: 31 Jan plus one day gives 1
            // Feb 00:00, and minus one millisecond gives 31 Jan 23:59:59.999, the last instant of
            // the chosen day.
            calendar.set(year, monthOfYear, dayOfMonth + 1);
            filter.setDateTo(calendar.getTimeInMillis() - 1);
        }
        anyDate.setChecked(false);
    }

    @Override
    public void onClick(String text, int id) {
        // Text and id are not used, so any click on the row opens both ends; the pickers keep
        // showing their last days.
        filter.setDateFrom(-1);
        filter.setDateTo(-1);
    }
}
