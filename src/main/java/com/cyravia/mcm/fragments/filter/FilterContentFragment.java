/*
 * Main page of the filter screen. Three radio rows choose the sort order written into the shared
 * Filter. Two summary rows show the current item-type and date filters and, when tapped, ask the
 * ContentChangeListener to open the matching detail page. setFilter must be called before the view
 * is created, because fillControls reads the Filter right away, and setListener must be called
 * before a summary row is tapped. Row clicks and radio check events both go through setSortType,
 * and taps repeated within MINIMUM_CLICK_INTERVAL milliseconds are dropped.
 */
package com.cyravia.mcm.fragments.filter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.utils.Tools;

import java.util.Map;

public class FilterContentFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Constants telling the listener which filter page to show
     */
    public static int LAST_MODIFIED_DATE_FRAGMENT = 1;
    public static int FILE_TYPE_FRAGMENT = 2;
    /**
     * Milliseconds that must pass after an accepted click before onClick accepts another.
     */
    public static final int MINIMUM_CLICK_INTERVAL = 650;
    private ContentChangeListener listener;
    private View sortByAZWrapper;
    private View sortByFileTypeWrapper;
    private View sortByLastModDateWrapper;
    private AppCompatRadioButton sortByAZ;
    private AppCompatRadioButton sortByFileType;
    private AppCompatRadioButton sortByLastModDate;
    private View filterByFileTypeWrapper;
    private View filterByLastModDateWrapper;
    private Filter filter;
    private boolean clicked;

    private TextView filterByFileTypeTV;
    private TextView filterByLastModDateTV;

    /**
     * elapsedRealtime of the last accepted click; starting at 0 lets the first click through.
     */
    private long mLastClickTime = 0;

    public static FilterContentFragment newInstance() {
        FilterContentFragment fragment = new FilterContentFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.filter_sources_fragment, container, false);
        inflateControls(viewFragment);
        initControls();
        return viewFragment;
    }

    private void inflateControls(View viewFragment) {
        sortByAZWrapper = viewFragment.findViewById(R.id.by_alpha);
        sortByFileTypeWrapper = viewFragment.findViewById(R.id.by_file_type);
        sortByLastModDateWrapper = viewFragment.findViewById(R.id.by_last_date);

        // Unchecked radios are drawn black and checked ones in a theme color from Tools; both tint
        // branches below use this list.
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

        sortByAZ = (AppCompatRadioButton) viewFragment.findViewById(R.id.by_alpha_selector);
        sortByFileType = (AppCompatRadioButton) viewFragment.findViewById(R.id.by_file_type_selector);
        sortByLastModDate = (AppCompatRadioButton) viewFragment.findViewById(R.id.by_last_date_selector);

        // setButtonTintList exists on the platform from API 21 (Lollipop); older devices use the
        // AppCompat support tint instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sortByAZ.setButtonTintList(colorStateList);
            sortByFileType.setButtonTintList(colorStateList);
            sortByLastModDate.setButtonTintList(colorStateList);
        } else {
            sortByAZ.setSupportButtonTintList(colorStateList);
            sortByFileType.setSupportButtonTintList(colorStateList);
            sortByLastModDate.setSupportButtonTintList(colorStateList);
        }

        filterByFileTypeWrapper = viewFragment.findViewById(R.id.by_file_type_wrapper);
        filterByLastModDateWrapper = viewFragment.findViewById(R.id.modified_date_after);

        filterByFileTypeTV = (TextView) viewFragment.findViewById(R.id.by_file_type_tv);
        filterByLastModDateTV = (TextView) viewFragment.findViewById(R.id.modified_date_after_tv);
    }

    private void initControls() {
        addRippleEffect(this.sortByAZWrapper);
        addRippleEffect(this.sortByFileTypeWrapper);
        addRippleEffect(this.sortByLastModDateWrapper);
        addRippleEffect(this.filterByFileTypeWrapper);
        addRippleEffect(this.filterByLastModDateWrapper);

        // The rows and their radio buttons both route to setSortType, so tapping either selects
        // the same sort.
        this.sortByAZWrapper.setOnClickListener(this);
        this.sortByFileTypeWrapper.setOnClickListener(this);
        this.sortByLastModDateWrapper.setOnClickListener(this);
        this.sortByAZ.setOnCheckedChangeListener(this);
        this.sortByFileType.setOnCheckedChangeListener(this);
        this.sortByLastModDate.setOnCheckedChangeListener(this);
        this.filterByFileTypeWrapper.setOnClickListener(this);
        this.filterByLastModDateWrapper.setOnClickListener(this);

        // Runs after the listeners are attached, so the setChecked calls in setSortType also fire
        // onCheckedChanged, which only re-applies the same sort.
        fillControls();
    }

    /**
     * Copies the Filter's current sort, item type and date range into the controls. The Filter
     * must already be set, or getSortBy throws a NullPointerException.
     */
    public void fillControls() {
        clicked = false;
        setSortType(filter.getSortBy());
        this.filterByFileTypeTV.setText(prepareFileTypeText());
        this.filterByLastModDateTV.setText(prepareDateText());
    }

    /**
     * Item types 0, 1 and 2 map to the all, files and folders labels. Any other value means a
     * format filter: the first format marked true is shown, an empty format name is shown as the
     * empty_format label, and "" is returned if none is marked. For example, fileTypes {PDF:false,
     * DOC:true} shows DOC.
     */
    private String prepareFileTypeText() {
        int itemType = filter.getItemType();
        String txt;
        if (itemType == 0) {
            txt = getActivity().getResources().getString(R.string.all);
        } else if (itemType == 2) {
            txt = getActivity().getResources().getString(R.string.folders);
        } else if (itemType == 1) {
            txt = getActivity().getResources().getString(R.string.files);
        } else {
            for (Map.Entry<String, Boolean> e : filter.getFileTypes().entrySet()) {
                if (e.getValue()) {
                    txt = e.getKey().isEmpty() ? getResources().getString(R.string.empty_format) : e.getKey();
                    return txt;
                }
            }
            txt = "";
        }
        return txt;
    }

    /**
     * -1 marks an unset bound. Both bounds set gives "from - to", one set gives the after or
     * before label with that date, and neither gives the any-date label. Each date keeps only the
     * text before the first comma of the formatted timestamp.
     */
    private String prepareDateText() {
        String txt;
        Long dateFrom = filter.getDateFrom();
        Long dateTo = filter.getDateTo();
        if (dateFrom != -1 && dateTo != -1) {
            txt = Tools.getDateFromTimeStamp(dateFrom.toString()).split(",")[0];
            txt += " - ";
            txt += Tools.getDateFromTimeStamp(dateTo.toString()).split(",")[0];
        } else if (dateFrom != -1) {
            txt = getActivity().getResources().getString(R.string.after) + " " + Tools.getDateFromTimeStamp(dateFrom.toString()).split(",")[0];
        } else if (dateTo != -1) {
            txt = getActivity().getResources().getString(R.string.before) + " " + Tools.getDateFromTimeStamp(dateTo.toString()).split(",")[0];
        } else {
            txt = getActivity().getResources().getString(R.string.any_date);
        }
        return txt;
    }

    /**
     * Wraps the view in a MaterialRippleLayout with a grey overlay at 20% alpha that also shows on
     * hover.
     */
    private void addRippleEffect(View view) {
        MaterialRippleLayout.on(view)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();
    }

    @Override
    public void onClick(View v) {
        // Debounce: with the last accepted click at 10000 ms, a click at 10400 is ignored (400 <
        // 650) and one at 10700 is accepted. Ignored clicks do not move mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MINIMUM_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Sort codes are 1 alphabetical, 2 file type and 3 last-modified date. The two summary
        // rows instead request a detail page, so listener must be set by then.
        if (v.getId() == R.id.by_alpha) {
            this.setSortType(1);
        } else if (v.getId() == R.id.by_file_type) {
            this.setSortType(2);
        } else if (v.getId() == R.id.by_last_date) {
            this.setSortType(3);
        } else if (v.getId() == R.id.by_file_type_wrapper) {
            listener.onChange(FILE_TYPE_FRAGMENT);
        } else if (v.getId() == R.id.modified_date_after) {
            listener.onChange(LAST_MODIFIED_DATE_FRAGMENT);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uncheck events are ignored, so only the newly checked radio drives the sort.
        if (isChecked) {
            if (buttonView.getId() == R.id.by_alpha_selector) {
                this.setSortType(1);
            } else if (buttonView.getId() == R.id.by_file_type_selector) {
                this.setSortType(2);
            } else if (buttonView.getId() == R.id.by_last_date_selector) {
                this.setSortType(3);
            }
        }
    }

    /**
     * Checks the chosen radio, clears the other two by hand, then stores the code in the Filter; a
     * code other than 1, 2 or 3 changes nothing. The setChecked calls fire onCheckedChanged again,
     * but CompoundButton only notifies on a real state change and uncheck events are ignored, so
     * the re-entry stops after one nested call.
     */
    private void setSortType(int sortType) {
        if (sortType == 1) {
            this.sortByAZ.setChecked(true);
            this.sortByLastModDate.setChecked(false);
            this.sortByFileType.setChecked(false);
            this.filter.setSortBy(1);
        } else if (sortType == 2) {
            this.sortByAZ.setChecked(false);
            this.sortByLastModDate.setChecked(false);
            this.sortByFileType.setChecked(true);
            this.filter.setSortBy(2);
        } else if (sortType == 3) {
            this.sortByAZ.setChecked(false);
            this.sortByLastModDate.setChecked(true);
            this.sortByFileType.setChecked(false);
            this.filter.setSortBy(3);
        }
    }

    public void setListener(ContentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Interface for requesting another filter page
     */
    public interface ContentChangeListener {
        /**
         * fragmentNumber is LAST_MODIFIED_DATE_FRAGMENT or FILE_TYPE_FRAGMENT.
         */
        public void onChange(int fragmentNumber);
    }

    /**
     * Kept by reference, so sort changes made here are written straight into the caller's Filter
     * object.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

}
