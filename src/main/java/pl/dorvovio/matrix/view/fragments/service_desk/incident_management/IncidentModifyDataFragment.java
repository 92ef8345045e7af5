/*
 * Shows the editable fields of one incident as a page inside a parent dialog fragment and sends
 * the edits to the server. Title and description come from the incident passed in; category,
 * impact, urgency, SLA, reporter, the inform-responsible flag and the resubmission deadline live
 * in static fields of IncidentModifyDataDialogFragment, which the list pages opened from here
 * write into and onResume repaints. The parent's done button checks title and description, then
 * builds an IncidentModifyData task from the incident and those static fields and runs it on the
 * thread pool. The header buttons and the child fragment manager used for navigation belong to the
 * parent, so this page only works as that dialog's child.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.service_desk.IncidentModifyData;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

/**
 * The lint suppression allows the constructor that takes an incident; the incident is kept only in
 * a field, not in an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class IncidentModifyDataFragment extends Fragment {

    // widgets
    private MaterialEditText titleEt;
    private MaterialEditText descriptionEt;
    private TextView categoryTv;
    private LinearLayout categoryL;
    private TextView impactTv;
    private LinearLayout impactL;
    private TextView urgencyTv;
    private LinearLayout urgencyL;
    private TextView slaTv;
    private LinearLayout slaL;
    private TextView informResponsibleTv;
    private M42SwitchButton informResponsibleSw;
    private TextView reportedByTv;
    private LinearLayout reportedByL;
    private TextView resubmissionTv;
    private LinearLayout resubmission;
    private RelativeLayout dateTimePicker;
    private CustomDatePicker datePicker;
    private CustomTimePicker timePicker;
    private TextView removeDateTime;


    // other
    private View viewFragment = null;
    private View backButton = null;
    private TextView doneButton = null;
    private ScrollView scrollView = null;
    private View loadingFrame = null;

    /**
     * Incident being edited; it supplies the ids sent with the request and the initial subject and
     * description, and clearData sets it to null when the page detaches.
     */
    private Incident model = null;

    // constructors

    // Used by the system to recreate the page, without its incident; the parent dialog then
    // replaces it with a fresh page.
    public IncidentModifyDataFragment() { }

    /**
     * Keeps the incident for updateControls and the done handler; nothing here copies it.
     */
    public IncidentModifyDataFragment(Incident model) {
        super();
        this.model = model;
    }

    // functions


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, because the fragment manager attaches the
        // returned view itself.
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_modify_data, container, false);

        // Order matters: initControls and updateControls use the views that inflateControls looks
        // up.
        inflateControls(viewFragment);
        initControls();
        updateControls();
        return viewFragment;
    }


    private void inflateControls(View v) {

        // The parent fragment's view must already exist, because the done and back buttons are
        // taken from it rather than from this page's layout; a null parent view would throw here.
        View view = getParentFragment().getView();

        // header
        doneButton = (TextView) view.findViewById(R.id.done_button);
        backButton = (View) view.findViewById(R.id.back);

        // content

        scrollView = (ScrollView) v.findViewById(android.support.design.R.id.container);
        titleEt = (MaterialEditText) v.findViewById(R.id.incident_title_et);
        titleEt.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(titleEt, Tools.getThemeColor(getContext(), 50));

        descriptionEt = (MaterialEditText) v.findViewById(R.id.incident_description_et);
        Tools.setCursorColor(descriptionEt, Tools.getThemeColor(getContext(), 50));
        descriptionEt.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));

        categoryTv = (TextView) v.findViewById(R.id.incident_category_tv);
        categoryL = (LinearLayout) v.findViewById(R.id.incident_category);

        impactTv = (TextView) v.findViewById(R.id.incident_impact_tv);
        impactL = (LinearLayout) v.findViewById(R.id.incident_impact);

        urgencyTv = (TextView) v.findViewById(R.id.incident_urgency_tv);
        urgencyL = (LinearLayout) v.findViewById(R.id.incident_urgency);

        slaTv = (TextView) v.findViewById(R.id.incident_sla_tv);
        slaL = (LinearLayout) v.findViewById(R.id.incident_sla);

        informResponsibleTv = (TextView) v.findViewById(R.id.inform_responsible_roles_or_users_text);
        informResponsibleSw = (M42SwitchButton) v.findViewById(R.id.inform_responsible_roles_or_users_switch_switch);

        reportedByTv = (TextView) v.findViewById(R.id.reported_by_tv);
        reportedByL = (LinearLayout) v.findViewById(R.id.reported_by);

        resubmissionTv = (TextView) v.findViewById(R.id.resubmission_tv);
        resubmission = (LinearLayout) v.findViewById(R.id.resubmission);
        dateTimePicker = (RelativeLayout) v.findViewById(R.id.date_time_picker);
        datePicker = (CustomDatePicker) v.findViewById(R.id.datePicker);
        timePicker = (CustomTimePicker) v.findViewById(R.id.timePicker);
        removeDateTime = (TextView) v.findViewById(R.id.remove_date_time);

        // The progress overlay is toggled by the row taps below; its spinner is tinted with a
        // theme shade.
        loadingFrame = v.findViewById(R.id.progress_frame);
        ProgressBar circleProgress = (ProgressBar) v.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

    }

    private void initControls() {

        // Submits the edit: checks connectivity, checks that subject and body are filled, then
        // either shows the problems in a snackbar or starts the update task.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkConnection reports no connection the tap does nothing further here.
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    boolean error = false;
                    String errorText = "";
                    // Missing messages are joined with a newline; with both fields empty the text
                    // is the subject message, a line break, then the body message.
                    if (titleEt.getText().toString().isEmpty()) {
                        error = true;
                        errorText += getResources().getString(R.string.please_enter_subject);
                    }
                    if (descriptionEt.getText().toString().isEmpty()) {
                        error = true;
                        if (!errorText.isEmpty())
                            errorText += "\n";
                        errorText += getResources().getString(R.string.please_enter_body);
                    }
                    if (error) {
                        Tools.hideKeyboard(getView());
                        final Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);
                        final View snackbarView = snackbar.getView();
                        // Two lines let both messages show when subject and body are both empty.
                        TextView textView = (TextView) snackbarView.findViewById(com.cyravia.mcm.R.id.snackbar_text);
                        textView.setMaxLines(2);
                        snackbar.show();
                    } else {
                        // The incident must be set here; it comes only from the incident
                        // constructor and is cleared on detach.
                        String incidentId = model.getId();
                        String incidentObjectId = model.getObjectId();
                        String subject = titleEt.getText().toString();
                        String description = descriptionEt.getText().toString();
                        // Category, impact, urgency and reporter are read without null checks, so
                        // they must already hold a value when done is tapped; only SLA may be
                        // absent and is then sent as null.
                        String categoryId = IncidentModifyDataDialogFragment.category.getcATitemID();
                        String impactId = IncidentModifyDataDialogFragment.impact.getiMPitemNumber();
                        String urgencyId = IncidentModifyDataDialogFragment.urgency.getuRitemNumber();
                        String slaId = null;
                        if (IncidentModifyDataDialogFragment.sla != null)
                            slaId = IncidentModifyDataDialogFragment.sla.getId();
                        String notifyResponsible;
                        // The switch is sent as the string "1" when on and "0" when off.
                        if (informResponsibleSw.isChecked())
                            notifyResponsible = "1";
                        else
                            notifyResponsible = "0";
                        String entryBy = IncidentModifyDataDialogFragment.reported.getValue();
                        // Deadline is a millisecond timestamp as a decimal string set by the
                        // pickers, or null when none was chosen or it was removed.
                        String deadline = IncidentModifyDataDialogFragment.deadline;

                        // Disabling the button before starting the task keeps a second tap from
                        // starting another request while this one runs.
                        doneButton.setEnabled(false);
                        ((IncidentModifyDataDialogFragment)getParentFragment()).showProgress();

                        IncidentModifyData modifyData = new IncidentModifyData(getParentFragment(), incidentId, incidentObjectId,
                                subject, categoryId, description, urgencyId, impactId, slaId, notifyResponsible, entryBy, deadline);
                        // The thread pool executor lets this task run alongside other AsyncTasks
                        // instead of queuing behind them on the serial default.
                        modifyData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        });

        // Back dismisses the whole parent dialog rather than returning to an earlier page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogFragment)getParentFragment()).getDialog().dismiss();
            }
        });

        // Leaving either text field hides the soft keyboard.
        titleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    Tools.hideKeyboard(v);
            }
        });

        descriptionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    Tools.hideKeyboard(v);
            }
        });

        // Opens the category list page. Each row handler follows the same pattern: if its list is
        // loaded, a page replaces the container in the parent's child fragment manager and is
        // added to the back stack, so back returns here and onResume shows the new selection.
        categoryL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading frame is shown first and hidden again before the list check; if the
                // list is still null no screen is opened.
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentManagementFragment.categoryList != null) {
                    IncidentCategoryFragment incidentCategoryFragment = new IncidentCategoryFragment(IncidentCategoryFragment.ExecutedFrom.MODIFY_DATA);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    // The tag names the page in the parent's child fragment manager; each list
                    // page uses its own tag.
                    ft.replace(android.support.design.R.id.container, incidentCategoryFragment, "Category");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // The impact list comes from the dialog fragment, while the category, SLA and reporter
        // lists come from IncidentManagementFragment.
        impactL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentModifyDataDialogFragment.impactList != null) {
                    IncidentModifyDataImpactFragment incidentModifyDataImpactFragment = new IncidentModifyDataImpactFragment(IncidentModifyDataDialogFragment.impactList);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentModifyDataImpactFragment, "Impact");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // IncidentUrgencyFragment is told it was opened from the modify page, so its choice goes
        // to the modify dialog's state.
        urgencyL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentModifyDataDialogFragment.urgencyList != null) {
                    IncidentUrgencyFragment incidentModifyDataUrgencyFragment = new IncidentUrgencyFragment(IncidentUrgencyFragment.ExecutedFrom.MODIFY_DATA, IncidentModifyDataDialogFragment.urgencyList);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentModifyDataUrgencyFragment, "Urgency");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // Opens the SLA list page when the SLA list is loaded.
        slaL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentManagementFragment.slaList != null) {
                    IncidentModifyDataSlaFragment incidentModifyDataSlaFragment = new IncidentModifyDataSlaFragment(IncidentManagementFragment.slaList);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentModifyDataSlaFragment, "Sla");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });


        // Phones get the shorter label for the inform-responsible switch; tablets keep the
        // layout's text.
        if (!Tools.isTablet(getActivity()))
            informResponsibleTv.setText(getResources().getString(R.string.inform_responsible_roles_short));

        // Opens the reporter list page when the reporter list is loaded.
        reportedByL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFrame.setVisibility(View.VISIBLE);
                loadingFrame.setVisibility(View.GONE);
                if (IncidentManagementFragment.reportedList != null) {
                    IncidentModifyDataReportedFragment incidentModifyDataReportedFragment = new IncidentModifyDataReportedFragment(IncidentManagementFragment.reportedList);
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, incidentModifyDataReportedFragment, "Reported");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });


        // Tapping the resubmission row opens or closes the date and time picker.
        resubmission.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });

        // resubmission date picker init

        int themeColor50 = Tools.getThemeColor(getActivity(), 50);
        timePicker.setIs24HourView(true);
        timePicker.setTextColor(getResources().getColor(com.cyravia.mcm.R.color.m42_gray));
        timePicker.setDividerColor(themeColor50);
        // The current time is read once, when the controls are set up; both picker listeners use
        // it as the earliest allowed deadline for as long as this view lives.
        Calendar c = Calendar.getInstance();
        long currentDateTime = c.getTimeInMillis();

        // A time that would make the combined date and time earlier than the setup moment is reset
        // to that moment's hour and minute. Example: set up at 14:30 today, choosing 13:00 today
        // gives 14:30, while 13:00 tomorrow is kept.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Long timeFromControls = Tools.getTimeStampFromControls(datePicker, timePicker);
                Calendar userDateTimeValue = Calendar.getInstance();
                if (timeFromControls < currentDateTime) {
                    userDateTimeValue.setTimeInMillis(currentDateTime);
                    timePicker.setCurrentHour(userDateTimeValue.get(Calendar.HOUR_OF_DAY));
                    timePicker.setCurrentMinute(userDateTimeValue.get(Calendar.MINUTE));
                }
                // The deadline is recomputed after any reset, so the stored value and the label
                // always show the adjusted time.
                IncidentModifyDataDialogFragment.deadline = Tools.getTimeStampFromControls(datePicker, timePicker).toString();
                resubmissionTv.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentModifyDataDialogFragment.deadline)));
            }
        });
        // The date picker starts on today's date; its listener applies the same floor as the time
        // listener.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Long timeFromControls = Tools.getTimeStampFromControls(datePicker, timePicker);
                Calendar userDateTimeValue = Calendar.getInstance();
                boolean updateDate = false;
                // Same floor as the time listener: a date that would put the combined date and
                // time before the moment the pickers were set up is replaced with that day, and a
                // time still before that moment is set to it.
                if (timeFromControls < currentDateTime) {
                    updateDate = true;
                }
                if (updateDate) {
                    userDateTimeValue.setTimeInMillis(currentDateTime);
                    // Example: set up on the 10th at 14:30, picking the 9th moves the date back to
                    // the 10th; if the time then reads 09:00 it becomes 14:30, if it reads 16:00
                    // it stays.
                    datePicker.updateDate(userDateTimeValue.get(Calendar.YEAR), userDateTimeValue.get(Calendar.MONTH), userDateTimeValue.get(Calendar.DAY_OF_MONTH));
                    if (Tools.getTimeStampFromControls(datePicker, timePicker) < currentDateTime) {
                        timePicker.setCurrentHour(userDateTimeValue.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(userDateTimeValue.get(Calendar.MINUTE));
                    }
                }
                IncidentModifyDataDialogFragment.deadline = Tools.getTimeStampFromControls(datePicker, timePicker).toString();
                resubmissionTv.setText(Tools.getDateFromTimeStamp(String.valueOf(IncidentModifyDataDialogFragment.deadline)));
            }
        });
        // The remove link is always visible and tinted with the theme colour.
        removeDateTime.setVisibility(View.VISIBLE);
        removeDateTime.setTextColor(Tools.getThemeColor(getActivity(), 100));
        // Clearing sets the label to not yet set and the deadline to null, so a following done
        // sends no deadline; the picker is then toggled as with a row tap.
        removeDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resubmissionTv.setText(getResources().getString(R.string.not_yet_set));
                IncidentModifyDataDialogFragment.deadline = null;
                showDateTimePicker();
            }
        });
    }

    @Override
    public void onPause() {
        // The switch state is saved before the page leaves for a list page, because the view is
        // rebuilt when the back stack returns here.
        IncidentModifyDataDialogFragment.informResponsibleRolesOrUsers = informResponsibleSw.isChecked();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The parent's done button text is set each time this page returns, since the pages opened
        // from here share that header.
        doneButton.setText(getResources().getString(R.string.done));
        // Repaints every selection from the dialog's static state, which the list pages may have
        // changed while this page was replaced; each empty choice shows not yet set.
        if (IncidentModifyDataDialogFragment.category != null)
            categoryTv.setText(IncidentModifyDataDialogFragment.category.getcATdisplayName());
        else
            categoryTv.setText(getResources().getString(R.string.not_yet_set));
        if (IncidentModifyDataDialogFragment.impact != null)
            impactTv.setText(IncidentModifyDataDialogFragment.impact.getiMPdisplayName());
        else
            impactTv.setText(getResources().getString(R.string.not_yet_set));
        if (IncidentModifyDataDialogFragment.urgency != null)
            urgencyTv.setText(IncidentModifyDataDialogFragment.urgency.getuRdisplayName());
        else
            urgencyTv.setText(getResources().getString(R.string.not_yet_set));
        // An SLA whose display string is empty is also shown as not yet set.
        if (IncidentModifyDataDialogFragment.sla != null && !IncidentModifyDataDialogFragment.sla.getDisplayString().isEmpty())
            slaTv.setText(IncidentModifyDataDialogFragment.sla.getDisplayString());
        else
            slaTv.setText(getResources().getString(R.string.not_yet_set));
        if (IncidentModifyDataDialogFragment.reported != null)
            reportedByTv.setText(IncidentModifyDataDialogFragment.reported.getDisplayString());
        else
            reportedByTv.setText(getResources().getString(R.string.not_yet_set));

        // Restores the switch state saved in onPause.
        informResponsibleSw.setChecked(IncidentModifyDataDialogFragment.informResponsibleRolesOrUsers);

        super.onResume();
    }

    /**
     * Resets the pause dialog's reason and drops the incident reference; called from onDetach.
     */
    public void clearData() {
        IncidentPauseDialogFragment.reason = null;
        model = null;
    }

    @Override
    public void onDetach() {
        // After detaching, model is null, so a later updateControls on this instance would leave
        // the form unfilled.
        super.onDetach();
        clearData();
    }

    /**
     * Fills the form once after inflation, and only when an incident was given: subject and
     * description from the incident, the other rows from the dialog's static selections.
     */
    private void updateControls() {
        if(model != null) {

            titleEt.setText(model.getSubject());
            descriptionEt.setText(model.getDescription());
            if (IncidentModifyDataDialogFragment.category != null)
                categoryTv.setText(IncidentModifyDataDialogFragment.category.getcATdisplayName());
            else
                categoryTv.setText(getResources().getString(R.string.not_yet_set));
            if (IncidentModifyDataDialogFragment.impact != null)
                impactTv.setText(IncidentModifyDataDialogFragment.impact.getiMPdisplayName());
            else
                impactTv.setText(getResources().getString(R.string.not_yet_set));
            if (IncidentModifyDataDialogFragment.urgency != null)
                urgencyTv.setText(IncidentModifyDataDialogFragment.urgency.getuRdisplayName());
            else
                urgencyTv.setText(getResources().getString(R.string.not_yet_set));
            if (IncidentModifyDataDialogFragment.sla != null)
                slaTv.setText(IncidentModifyDataDialogFragment.sla.getDisplayString());
            else
                slaTv.setText(getResources().getString(R.string.not_yet_set));

            // Inform responsible roles or users
            informResponsibleSw.setChecked(IncidentModifyDataDialogFragment.informResponsibleRolesOrUsers);

            // Reported by
            if (IncidentModifyDataDialogFragment.reported != null)
                reportedByTv.setText(IncidentModifyDataDialogFragment.reported.getDisplayString());
            else
                reportedByTv.setText(getResources().getString(R.string.not_yet_set));

        }
    }


    private void showDateTimePicker() {
        // Toggles the picker container under the resubmission row; the row's tag is read
        // afterwards and must be an integer string, or parseInt throws.
        Tools.expandElementSwitch(viewFragment, resubmission.getId(), dateTimePicker.getId());
        // scroll towards the toggled picker once the animation has run
        int direction;
        // A tag of 0 scrolls to the top; any other value scrolls to the bottom where the open
        // picker sits.
        if(Integer.parseInt(resubmission.getTag().toString()) == 0)
            direction = View.FOCUS_UP;
        else
            direction = View.FOCUS_DOWN;
        final int i = direction;
        Handler handler = new Handler();
        // The scroll waits 250 ms so it runs after the expand or collapse has laid out, and the
        // final direction is captured for the runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(i);
            }
        }, 250);
    }


}
