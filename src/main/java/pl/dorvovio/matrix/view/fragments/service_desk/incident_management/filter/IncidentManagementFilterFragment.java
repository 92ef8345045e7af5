/*
 * Lets the user edit the incident list's sort order and filters inside a parent dialog fragment,
 * keeping the working state in the shared DataContext.serviceDesk current filter settings.
 * onCreateView looks up controls (the show, back and save buttons come from the parent fragment's
 * view) and wires their listeners; onResume marks the fragment loaded and copies the shared
 * settings into the controls, and onPause writes the sort choice and both switches back. The show
 * button builds a Filter from those settings and broadcasts it under the action "filterList"; the
 * back button resets the settings and broadcasts an empty Filter. The state, user, urgency and
 * favourites rows swap a child fragment into the parent's container, and the creation-date pickers
 * are held at or before the moment the controls were set up.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.M42Checkbox;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.DateTimePickerFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.FilterDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentUrgencyFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentUsersFragment;

public class IncidentManagementFilterFragment extends Fragment {
    private CheckBox sortByDateCB;
    private RelativeLayout sortByDateL;
    private CustomTimePicker createDateAfterTimePicker;
    private CustomDatePicker createDateAfterDatePicker;
    private M42Checkbox sortByContactPersonCB;
    private M42Checkbox sortByEscalationCB;
    private M42SwitchButton showOnlyOpenIncident;
    private LinearLayout showOnlyMyIncidentL;
    private LinearLayout showOnlyOpenIncidentL;
    private LinearLayout filterByUrgencyL;
    private LinearLayout filterByUserL;
    private LinearLayout filterByStateL;
    private LinearLayout createDateAfterL;
    private RelativeLayout sortByEscalationL;
    private RelativeLayout sortByContactPersonL;
    private TextView filterByUrgency;
    private TextView filterByUser;
    private TextView filterByState;
    private TextView createDateAfter;
    private RelativeLayout favourites;
    private TextView saveButton;
    private View viewFragment = null;
    private TextView showButton;
    private View cancelButton;
    private TextView clearDateTime;
    private M42SwitchButton showOnlyMyIncident;
    /**
     * False from onCreateView until onResume, so date and time changes fired before then are not
     * written into the shared filter or the date label.
     */
    private boolean onResumeLoaded;
    /**
     * The chosen sort order; null means none has been picked, which fillControls shows as date
     * sorting while leaving the value itself null.
     */
    private Filter.SortBy sortBy;
    private ScrollView scrollView = null;
    private RelativeLayout dateTimePicker;

    public IncidentManagementFilterFragment() {

    }

    public static IncidentManagementFilterFragment newInstance() {
        return new IncidentManagementFilterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching (false), because the fragment machinery adds
        // the returned view to the container itself.
        viewFragment = inflater.inflate(R.layout.service_desk_incident_management_filter_options, container, false);

        onResumeLoaded = false;

        // inflateControls must run before initControls, which attaches listeners to the fields it
        // fills.
        inflateControls(viewFragment);

        initControls();

        return viewFragment;
    }

    private void inflateControls(View view) {
        // These three buttons live in the parent fragment's view, so this fragment must be hosted
        // as a child of a fragment whose view is already created and holds done_button, back and
        // save_button.
        showButton = (TextView) getParentFragment().getView().findViewById(R.id.done_button);
        cancelButton = getParentFragment().getView().findViewById(R.id.back);
        saveButton = (TextView) getParentFragment().getView().findViewById(R.id.save_button);
        saveButton.setTextColor(Tools.getThemeColor(getActivity(), 100));

        scrollView = (ScrollView) view.findViewById(R.id.container);
        favourites = (RelativeLayout) view.findViewById(R.id.favourites);

        // SortBy
        sortByDateCB = (CheckBox) view.findViewById(R.id.by_date_selector);
        sortByDateL = (RelativeLayout) view.findViewById(R.id.by_date);
        sortByEscalationCB = (M42Checkbox) view.findViewById(R.id.by_escalation_selector);
        sortByEscalationL = (RelativeLayout) view.findViewById(R.id.by_escalation);
        sortByContactPersonCB = (M42Checkbox) view.findViewById(R.id.by_contact_person_selector);
        sortByContactPersonL = (RelativeLayout) view.findViewById(R.id.by_contact_person);

        showOnlyOpenIncident = (M42SwitchButton) view.findViewById(R.id.show_only_open_incidents_switch);
        showOnlyOpenIncidentL = (LinearLayout) view.findViewById(R.id.show_only_open_incidents);

        showOnlyMyIncident = (M42SwitchButton) view.findViewById(R.id.show_only_my_incidents_switch);
        showOnlyMyIncidentL = (LinearLayout) view.findViewById(R.id.show_only_my_incidents);

        filterByState = (TextView) view.findViewById(R.id.by_state_tv);
        filterByStateL = (LinearLayout) view.findViewById(R.id.by_state);
        filterByUser = (TextView) view.findViewById(R.id.by_user_tv);
        filterByUserL = (LinearLayout) view.findViewById(R.id.by_user);
        filterByUrgency = (TextView) view.findViewById(R.id.by_urgency_tv);
        filterByUrgencyL = (LinearLayout) view.findViewById(R.id.by_urgency);

        createDateAfter = (TextView) view.findViewById(R.id.create_date_after_tv);
        createDateAfterL = (LinearLayout) view.findViewById(R.id.create_date_after);

        dateTimePicker = (RelativeLayout) view.findViewById(R.id.date_time_picker);

        clearDateTime = (TextView) view.findViewById(R.id.remove_date_time);
        createDateAfterDatePicker = (CustomDatePicker) view.findViewById(R.id.datePicker);
        createDateAfterTimePicker = (CustomTimePicker) view.findViewById(R.id.timePicker);
    }

    @SuppressWarnings("ConstantConditions")
    private void initControls() {
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Filter filter = new Filter();
                // Sort order is reread from the shared settings rather than taken from the field;
                // sortSwitch writes there on every click, so both hold the last selection.
                sortBy = DataContext.serviceDesk.getCurrentFilterSettings().getSortBy();

                filter.setSortBy(sortBy);
                filter.setShowOnlyOpenIncidents(showOnlyOpenIncident.isChecked());
                filter.setShowOnlyMyIncidents(showOnlyMyIncident.isChecked());
                // State, contact, urgency and creation date are copied only when set, so unset
                // ones keep whatever a new Filter starts with; the display names are not copied.
                if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByState() != null) {
                    filter.setFilterByState(DataContext.serviceDesk.getCurrentFilterSettings().getFilterByState());
                }
                if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByContact() != null) {
                    filter.setFilterByContact(DataContext.serviceDesk.getCurrentFilterSettings().getFilterByContact());
                }
                if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByUrgency() != null) {
                    filter.setFilterByUrgency(DataContext.serviceDesk.getCurrentFilterSettings().getFilterByUrgency());
                }

                if (DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter() != null)
                    filter.setCreateDateAfter(DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter());

                // The same string is used as the broadcast action and the extra key, matching
                // clearFilter, so a receiver handles both the show and the reset case the same
                // way.
                Intent intent = new Intent("filterList");
                intent.putExtra("filterList", filter);
                getActivity().sendBroadcast(intent);

                ((DialogFragment) getParentFragment()).getDialog().dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveData runs first so the shared settings hold the current switches and sort
                // before the favourite-save dialog, which receives this fragment, reads them.
                saveData();
                IncidentFilterFavouriteSaveDialog dialog = new IncidentFilterFavouriteSaveDialog(getActivity(), R.layout.support_comment_dialog, R.style.MyDialogTheme, IncidentManagementFilterFragment.this);

                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back discards every choice: the shared settings become a new Filter,
                // fillControls redraws from it, and an empty Filter is broadcast before the parent
                // dialog closes.
                DataContext.serviceDesk.setCurrentFilterSettings(new Filter());
                sortBy = null;

                fillControls();
                clearFilter();
                ((DialogFragment) getParentFragment()).getDialog().dismiss();
            }
        });

        favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites, state and urgency screens replace the parent's R.id.container
                // through its child fragment manager with a back-stack entry, so the back key
                // returns to this screen.
                IncidentFilterFavoritesFragment filterFavoritesFragment = new IncidentFilterFavoritesFragment();

                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();

                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out,
                        R.anim.right_in, R.anim.right_out);
                ft.replace(R.id.container, filterFavoritesFragment, "FilterFavorites");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        showOnlyOpenIncidentL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlyOpenIncident.isChecked();
                showOnlyOpenIncident.setChecked(!showOnlyOpenIncident.isChecked());
                // Toggling the open-only switch clears any state filter and its cached name and
                // shows "all" in the state row.
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByState(null);
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByStateName(null);
                filterByState.setText(getResources().getString(R.string.all));
            }
        });

        showOnlyMyIncidentL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOnlyMyIncident.setChecked(!showOnlyMyIncident.isChecked());
            }
        });

        // One listener serves all six sort views; sortSwitch tells them apart by view id, so each
        // row and its checkbox select the same sort order.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortSwitch(v.getId());
            }
        };

        sortByDateCB.setOnClickListener(listener);
        sortByDateL.setOnClickListener(listener);
        sortByEscalationCB.setOnClickListener(listener);
        sortByEscalationL.setOnClickListener(listener);
        sortByContactPersonCB.setOnClickListener(listener);
        sortByContactPersonL.setOnClickListener(listener);

        filterByStateL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state picker is offered these six states in this order.
                List<IncidentState> stateList = new ArrayList<>();
                stateList.add(IncidentState.NEW);
                stateList.add(IncidentState.INPROGRESS);
                stateList.add(IncidentState.ASSIGNED);
                stateList.add(IncidentState.ACCEPTED);
                stateList.add(IncidentState.ONHOLD);
                stateList.add(IncidentState.CLOSED);

                IncidentFilterStateFragment filterStateFragment = new IncidentFilterStateFragment(stateList);
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();

                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out,
                        R.anim.right_in, R.anim.right_out);
                ft.replace(R.id.container, filterStateFragment, "FilterState");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        filterByUserL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                IncidentUsersFragment fragment = new IncidentUsersFragment(IncidentUsersFragment.ExecutedFrom.FILTER);
                // This row looks the container up in the parent's view for its id, and names its
                // back-stack entry "FilterUser" where the other rows pass null.
                View container = getParentFragment().getView().findViewById(R.id.container);

                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out,
                        R.anim.right_in, R.anim.right_out);
                ft.replace(container.getId(), fragment, IncidentUsersFragment.FRAGMENT_TAG);
                ft.addToBackStack("FilterUser");
                ft.commit();
            }
        });

        filterByUrgencyL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The urgency list is a static field on FilterDialogFragment; while it is null,
                // tapping the row does nothing.
                if (FilterDialogFragment.urgencyList != null) {
                    IncidentUrgencyFragment urgencyFragment = new IncidentUrgencyFragment(IncidentUrgencyFragment.ExecutedFrom.FILTER, FilterDialogFragment.urgencyList);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();

                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out,
                            R.anim.right_in, R.anim.right_out);
                    ft.replace(R.id.container, urgencyFragment, "FilterUrgency");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        createDateAfterL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });

        // Time picker shows a 24-hour clock; the colour call takes a theme colour from Tools.
        createDateAfterTimePicker.setIs24HourView(true);
        createDateAfterTimePicker.setTextColor(getResources().getColor(R.color.m42_gray));
        createDateAfterTimePicker.setDividerColor(Tools.getThemeColor(getActivity(), 50));

        // Captured once here: the calendar gives the date picker its starting day, and
        // currentDateTime is the latest instant either picker may show for as long as this view
        // lives.
        Calendar c = Calendar.getInstance();
        final long currentDateTime = c.getTimeInMillis();

        createDateAfterTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                Long timeFromControls = Tools.getTimeStampFromControls(createDateAfterDatePicker, createDateAfterTimePicker);
                Calendar userDateTimeValue = Calendar.getInstance();

                // Clamp example: with currentDateTime at 14:30 today, moving the hour to 16 on
                // today's date reads later than that, so hour and minute are set back to 14:30; on
                // an earlier date any time passes.
                if (timeFromControls > currentDateTime) {
                    userDateTimeValue.setTimeInMillis(currentDateTime);

                    createDateAfterTimePicker.setCurrentHour(userDateTimeValue.get(Calendar.HOUR_OF_DAY));
                    createDateAfterTimePicker.setCurrentMinute(userDateTimeValue.get(Calendar.MINUTE));
                }

                // Once loaded, the value read back from both controls becomes the filter's
                // creation-date bound and is shown formatted in the row label.
                if (onResumeLoaded) {
                    DataContext.serviceDesk.getCurrentFilterSettings().setCreateDateAfter(Tools.getTimeStampFromControls(createDateAfterDatePicker, createDateAfterTimePicker));
                    createDateAfter.setText(Tools.getDateFromTimeStamp(String.valueOf(DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter())));
                }
            }
        });

        createDateAfterDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Long timeFromControls = Tools.getTimeStampFromControls(createDateAfterDatePicker, createDateAfterTimePicker);
                Calendar userDateTimeValue = Calendar.getInstance();

                // Moving the date past the captured day resets it to that day; if the time shown
                // still lies later (say 18:00 against 14:30), hour and minute are reset too, so
                // the combined value never exceeds currentDateTime.
                boolean updateDate = (timeFromControls > currentDateTime) ? true : false;

                if (updateDate) {
                    userDateTimeValue.setTimeInMillis(currentDateTime);
                    createDateAfterDatePicker.updateDate(userDateTimeValue.get(Calendar.YEAR), userDateTimeValue.get(Calendar.MONTH), userDateTimeValue.get(Calendar.DAY_OF_MONTH));
                    if (Tools.getTimeStampFromControls(createDateAfterDatePicker, createDateAfterTimePicker) > currentDateTime) {
                        createDateAfterTimePicker.setCurrentHour(userDateTimeValue.get(Calendar.HOUR_OF_DAY));
                        createDateAfterTimePicker.setCurrentMinute(userDateTimeValue.get(Calendar.MINUTE));
                    }
                }

                if (onResumeLoaded) {
                    DataContext.serviceDesk.getCurrentFilterSettings().setCreateDateAfter(Tools.getTimeStampFromControls(createDateAfterDatePicker, createDateAfterTimePicker));
                    createDateAfter.setText(Tools.getDateFromTimeStamp(String.valueOf(DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter())));
                }
            }
        });

        // Clearing sets the creation-date bound to null and reopens the picker, which on tablets
        // then shows the not-yet-set text.
        clearDateTime.setVisibility(View.VISIBLE);
        clearDateTime.setTextColor(Tools.getThemeColor(getActivity(), 100));
        clearDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataContext.serviceDesk.getCurrentFilterSettings().setCreateDateAfter(null);
                showDateTimePicker();
            }
        });
    }

    /**
     * Makes the three sort checkboxes act as one choice: a row and its checkbox share a case,
     * exactly one box ends up checked and the shared settings are updated at once. An id matching
     * no case leaves sortBy unchanged but still writes it.
     */
    @SuppressWarnings("ConstantConditions")
    private void sortSwitch(int clickedItemId) {
        switch (clickedItemId) {
            case R.id.by_date:
                sortByDateCB.setChecked(true);
                sortByEscalationCB.setChecked(false);
                sortByContactPersonCB.setChecked(false);
                sortBy = Filter.SortBy.DATE;
                break;
            case R.id.by_date_selector:
                sortByDateCB.setChecked(true);
                sortByEscalationCB.setChecked(false);
                sortByContactPersonCB.setChecked(false);
                sortBy = Filter.SortBy.DATE;
                break;
            case R.id.by_escalation:
                sortByDateCB.setChecked(false);
                sortByEscalationCB.setChecked(true);
                sortByContactPersonCB.setChecked(false);
                sortBy = Filter.SortBy.ESCALATION;
                break;
            case R.id.by_escalation_selector:
                sortByDateCB.setChecked(false);
                sortByEscalationCB.setChecked(true);
                sortByContactPersonCB.setChecked(false);
                sortBy = Filter.SortBy.ESCALATION;
                break;
            case R.id.by_contact_person:
                sortByDateCB.setChecked(false);
                sortByEscalationCB.setChecked(false);
                sortByContactPersonCB.setChecked(true);
                sortBy = Filter.SortBy.CONTACT_PERSON;
                break;
            case R.id.by_contact_person_selector:
                sortByDateCB.setChecked(false);
                sortByEscalationCB.setChecked(false);
                sortByContactPersonCB.setChecked(true);
                sortBy = Filter.SortBy.CONTACT_PERSON;
                break;
        }

        DataContext.serviceDesk.getCurrentFilterSettings().setSortBy(sortBy);
    }

    /**
     * The show and save buttons belong to the parent's view, so their label and visibility are set
     * again on every resume; onResumeLoaded is set before fillControls so date changes from here
     * on are stored.
     */
    @Override
    public void onResume() {
        showButton.setVisibility(View.VISIBLE);
        showButton.setText(getResources().getString(R.string.show));
        saveButton.setVisibility(View.VISIBLE);
        onResumeLoaded = true;
        fillControls();
        super.onResume();
    }

    /**
     * Copies the shared settings into the controls; urgency, state and user labels change only
     * when a value is present, otherwise they keep their current text.
     */
    private void fillControls() {
        sortBy = DataContext.serviceDesk.getCurrentFilterSettings().getSortBy();
        if (sortBy != null) {
            switch (sortBy) {
                case DATE:
                    sortByDateCB.setChecked(true);
                    sortByContactPersonCB.setChecked(false);
                    sortByEscalationCB.setChecked(false);
                    break;
                case ESCALATION:
                    sortByDateCB.setChecked(false);
                    sortByContactPersonCB.setChecked(false);
                    sortByEscalationCB.setChecked(true);
                    break;
                case CONTACT_PERSON:
                    sortByDateCB.setChecked(false);
                    sortByContactPersonCB.setChecked(true);
                    sortByEscalationCB.setChecked(false);
                    break;
            }
        } else {
            sortByDateCB.setChecked(true);
            sortByContactPersonCB.setChecked(false);
            sortByEscalationCB.setChecked(false);
        }

        showOnlyOpenIncident.setChecked(DataContext.serviceDesk.getCurrentFilterSettings().isShowOnlyOpenIncidents());
        showOnlyMyIncident.setChecked(DataContext.serviceDesk.getCurrentFilterSettings().isShowOnlyMyIncidents());

        if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByUrgencyName() != null) {
            filterByUrgency.setText(DataContext.serviceDesk.getCurrentFilterSettings().getFilterByUrgencyName());
        }

        if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByStateName() != null) {
            filterByState.setText(DataContext.serviceDesk.getCurrentFilterSettings().getFilterByStateName());
        } else if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByState() != null) {
            String stateName = IncidentFilterStateFragment.getStateName(getContext(), DataContext.serviceDesk.getCurrentFilterSettings().getFilterByState());
            if (stateName != null && !stateName.isEmpty()) {
                filterByState.setText(stateName);
                DataContext.serviceDesk.getCurrentFilterSettings().setFilterByStateName(stateName);
            }
        }

        if (DataContext.serviceDesk.getCurrentFilterSettings().getFilterByContactName() != null) {
            filterByUser.setText(DataContext.serviceDesk.getCurrentFilterSettings().getFilterByContactName());
        }

        if (DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter() != null)
            createDateAfter.setText(Tools.getDateFromTimeStamp(DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter().toString()));
        else
            createDateAfter.setText(R.string.not_yet_set);
    }

    @SuppressWarnings("ConstantConditions")
    private void showDateTimePicker() {

        // Tablets expand the inline picker below the row; other devices open
        // DateTimePickerFragment as a dialog.
        if (Tools.isTablet(getActivity())) {
            Tools.expandElementSwitch(viewFragment, createDateAfterL.getId(), dateTimePicker.getId());

            final int direction;

            // The row's tag must be a numeric string or parseInt throws; 0 scrolls the view to the
            // top, any other number to the bottom.
            if (Integer.parseInt(createDateAfterL.getTag().toString()) == 0) {
                direction = View.FOCUS_UP;
            } else {
                direction = View.FOCUS_DOWN;
            }

            Handler handler = new Handler();
            // The scroll is posted to run 250 ms later instead of at once, after this call has
            // returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(direction);
                }
            }, 250);

            if (DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter() == null)
                createDateAfter.setText(getResources().getString(R.string.not_yet_set));
            else
                createDateAfter.setText(Tools.getDateFromTimeStamp(DataContext.serviceDesk.getCurrentFilterSettings().getCreateDateAfter().toString()));

        } else {
            FragmentManager fm = getFragmentManager();
            final DateTimePickerFragment picker = DateTimePickerFragment.getInstance(true);
            // The dialog picker is limited to the current date, and its callback stores the chosen
            // time as the creation-date bound and shows it formatted.
            picker.setMaxCurrentDate(true);

            picker.setCallback(new DateTimePickerFragment.Callback() {

                @Override
                public void onFinished(Long time) {
                    DataContext.serviceDesk.getCurrentFilterSettings().setCreateDateAfter(time);
                    createDateAfter.setText(Tools.getDateFromTimeStamp(time.toString()));
                }
            });

            picker.show(fm, "dateTimePicker");

        }
    }

    /**
     * Broadcasts an empty Filter under the same action and extra key as the show button, so
     * receivers get the default filter.
     */
    private void clearFilter() {
        Intent intent = new Intent("filterList");
        intent.putExtra("filterList", new Filter());
        getActivity().sendBroadcast(intent);
    }

    /**
     * Every pause saves the sort choice and switches, including the pause after the back button
     * has reset the settings, so those fields are written into the new Filter.
     */
    @Override
    public void onPause() {
        saveData();
        super.onPause();
    }

    /**
     * Only the sort order and both switches are written here; the state, urgency, user and date
     * values are written directly by their own listeners or screens.
     */
    private void saveData() {
        DataContext.serviceDesk.getCurrentFilterSettings().setSortBy(sortBy);
        DataContext.serviceDesk.getCurrentFilterSettings().setShowOnlyOpenIncidents(showOnlyOpenIncident.isChecked());
        DataContext.serviceDesk.getCurrentFilterSettings().setShowOnlyMyIncidents(showOnlyMyIncident.isChecked());
    }
}
