/*
 * Builds a new incident from the agent's form and sends it. The page shows values held by
 * NewIncidentDialogFragment. It opens each picker as a replacing child of the parent dialog with a
 * back-stack entry, and redraws everything whenever onResume brings it back. Pick lists come from
 * IncidentManagementFragment's static lists and from a GetAvailableDataForIncident download, whose
 * urgencies, categories and impacts also fill the template's missing defaults. createIncident
 * validates the template and turns the fields into one JSONObject. It sends that on the serial
 * executor and, on success, uploads attachments, broadcasts refreshes and closes the dialog.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.android.lib.common.utils.AnalyticsWrapper;
import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.supportArea.AvailableDataForIncident;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.AddAttachmentTask;
import pl.dorvovio.matrix.services.support.CreateNewTaskAsynchTask;
import pl.dorvovio.matrix.services.support.GetAvailableDataForIncident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportContactChoicer;

/**
 * The agent's form for a new incident, shown inside NewIncidentDialogFragment. Every value lives
 * in NewIncidentDialogFragment's static fields, which the picker screens opened from here write
 * to; this page shows them again in redraw() and sends the incident on done.
 */
public class NewIncidentStepFirstFragment extends Fragment {

    private View viewFragment = null;
    private TextView doneButton = null;
    private View backButton = null;
    private SmoothProgressBar progress = null;
    private View loadingFrame = null;

    private TextView quickCallTv = null;
    private TextView callDescriptionTv = null;
    private TextView aboutTv = null;
    private MaterialEditText reachableAtEt = null;
    private TextView notificationTv = null;
    private TextView reportedTv = null;
    private TextView reportedAssetTv = null;
    private TextView reportedServiceTv = null;
    private TextView affectedAssetTv = null;
    private TextView affectedServiceTv = null;
    private TextView slaTv = null;
    private TextView deadlineTv = null;
    private M42SwitchButton informResponsibleSw = null;

    /**
     * Blocks a second create while one is running. It is set only once the request body is built
     * and is cleared in both the success and the error callback; validation failures never set it.
     */
    private boolean clicked = false;
    /**
     * The latest incident-data download, kept so that downloadIncidentData can refuse to start
     * another while this one is unfinished.
     */
    private GetAvailableDataForIncident task = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_new_incident, container, false);
        // Controls must be found before initControls, which attaches listeners to them and seeds
        // the reachable-at field and the switch.
        inflateControls(viewFragment);
        initControls();

        // The pick lists of the form (SLA, reported per, assets, ...) are the incident list's.
        if (IncidentManagementFragment.reportedList == null || IncidentManagementFragment.slaList == null
                || IncidentManagementFragment.notificationList == null) {
            // Started only while one of these three lists is null; the asset and service lists are
            // checked later, when their picker is opened.
            IncidentManagementFragment.downloadLists(getActivity(), null);
        }
        // Category, impact and urgency come with the incident data of the call description.
        if (NewIncidentDialogFragment.categoryList == null || NewIncidentDialogFragment.impactList == null
                || NewIncidentDialogFragment.urgencyList == null) {
            // Passes no follow-up action, so nothing opens when the data arrives; the call only
            // fills the lists and the template defaults.
            downloadIncidentData(null);
        }
        return viewFragment;
    }

    private void inflateControls(View view) {
        // Done, back and the progress bar belong to the parent dialog's layout.
        View parent = getParentFragment().getView();
        // Requires a parent fragment whose view already exists, so this fragment is usable only as
        // a child of the dialog.
        doneButton = (TextView) parent.findViewById(R.id.done_button);
        backButton = parent.findViewById(R.id.back);
        progress = (SmoothProgressBar) parent.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));

        quickCallTv = (TextView) view.findViewById(R.id.quick_call_tv);
        callDescriptionTv = (TextView) view.findViewById(R.id.call_discription_tv);
        aboutTv = (TextView) view.findViewById(R.id.about_tv);
        reachableAtEt = (MaterialEditText) view.findViewById(R.id.reachable_at_et);
        reachableAtEt.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(reachableAtEt, Tools.getThemeColor(getContext(), 50));
        notificationTv = (TextView) view.findViewById(R.id.email_on_status_change_tv);
        reportedTv = (TextView) view.findViewById(R.id.reported_by_tv);
        reportedAssetTv = (TextView) view.findViewById(R.id.reported_asset_tv);
        reportedServiceTv = (TextView) view.findViewById(R.id.reported_service_tv);
        affectedAssetTv = (TextView) view.findViewById(R.id.affected_asset_tv);
        affectedServiceTv = (TextView) view.findViewById(R.id.affected_service_tv);
        slaTv = (TextView) view.findViewById(R.id.incident_sla_tv);
        deadlineTv = (TextView) view.findViewById(R.id.resubmission_tv);
        informResponsibleSw = (M42SwitchButton) view.findViewById(R.id.inform_responsible_roles_or_users_switch_switch);

        // Covers the form while downloadIncidentData runs, and both of its callbacks hide it
        // again.
        loadingFrame = view.findViewById(R.id.progress_frame);
        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        // SRC_IN tints the spinner's drawable with the theme colour while keeping its shape.
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
    }

    private void initControls() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createIncident();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        viewFragment.findViewById(R.id.quick_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked template is matched against the categories, impacts and urgencies, so
                // those must be there first.
                if (incidentDataLoaded()) {
                    openQuickCalls();
                } else {
                    // The Runnable is dropped when a download is already running, because
                    // downloadIncidentData then returns at once; the tap only waits, and the agent
                    // must tap again.
                    downloadIncidentData(new Runnable() {
                        @Override
                        public void run() {
                            openQuickCalls();
                        }
                    });
                }
            }
        });

        viewFragment.findViewById(R.id.call_discription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (incidentDataLoaded()) {
                    openCallDescription();
                } else {
                    downloadIncidentData(new Runnable() {
                        @Override
                        public void run() {
                            openCallDescription();
                        }
                    });
                }
            }
        });

        viewFragment.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportContactChoicer fragment = new SupportContactChoicer();
                // The choicer writes NewIncidentDialogFragment.contact and redraws this form.
                fragment.setSupportIncident(false);
                showChild(fragment, "ContactChoicer");
            }
        });

        // Seeded before the watcher is added, so this initial setText does not write the field
        // back.
        reachableAtEt.setText(NewIncidentDialogFragment.reachableAt);
        reachableAtEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit goes straight to the static field, so the text outlives this view
                // while a picker replaces it and reappears on redraw.
                NewIncidentDialogFragment.reachableAt = s.toString();
            }
        });

        viewFragment.findViewById(R.id.email_on_status_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification picker needs the downloaded list; until it exists, the tap asks
                // for the lists again instead.
                if (IncidentManagementFragment.notificationList != null) {
                    IncidentModifyUserNotificationFragment fragment = new IncidentModifyUserNotificationFragment(IncidentManagementFragment.notificationList);
                    fragment.setSupportIncident(false);
                    showChild(fragment, "Notifications");
                } else {
                    listNotLoaded();
                }
            }
        });

        viewFragment.findViewById(R.id.reported_by).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported-per picker receives the cached list and setNewIncident(true);
                // without the list, the tap asks for the lists again and shows please_wait.
                if (IncidentManagementFragment.reportedList != null) {
                    IncidentModifyDataReportedFragment fragment = new IncidentModifyDataReportedFragment(IncidentManagementFragment.reportedList);
                    fragment.setNewIncident(true);
                    showChild(fragment, "Reported");
                } else {
                    listNotLoaded();
                }
            }
        });

        viewFragment.findViewById(R.id.reported_asset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAssets(IncidentAssetsFragment.AssetsType.REPORTED, "ReportedAssets");
            }
        });

        viewFragment.findViewById(R.id.affected_asset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAssets(IncidentAssetsFragment.AssetsType.AFFECTED, "AffectedAssets");
            }
        });

        viewFragment.findViewById(R.id.reported_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServices(IncidentServicesFragment.ServiceType.REPORTED, "ReportedService");
            }
        });

        viewFragment.findViewById(R.id.affected_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openServices(IncidentServicesFragment.ServiceType.AFFECTED, "AffectedService");
            }
        });

        viewFragment.findViewById(R.id.incident_sla).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IncidentManagementFragment.slaList != null) {
                    IncidentModifyDataSlaFragment fragment = new IncidentModifyDataSlaFragment(IncidentManagementFragment.slaList);
                    fragment.setNewIncident(true);
                    showChild(fragment, "Sla");
                } else {
                    listNotLoaded();
                }
            }
        });

        viewFragment.findViewById(R.id.resubmission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeadlinePicker();
            }
        });

        // A null setting counts as on, so a fresh form starts checked; createIncident applies the
        // same rule when it sends the flag.
        informResponsibleSw.setChecked(NewIncidentDialogFragment.informResponsibleRolesOrUsers == null
                || NewIncidentDialogFragment.informResponsibleRolesOrUsers);
        informResponsibleSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NewIncidentDialogFragment.informResponsibleRolesOrUsers = isChecked;
            }
        });
    }

    /**
     * Runs each time the form comes back from a picker's back-stack entry. The parent's shared
     * title is reset to cancel, the done label is restored, and all values are redrawn from the
     * static fields.
     */
    @Override
    public void onResume() {
        ((TextView) getParentFragment().getView().findViewById(R.id.back_button_text)).setText(R.string.cancel);
        doneButton.setText(getResources().getString(R.string.done));
        redraw();
        super.onResume();
    }

    /**
     * An empty list counts as not loaded, so a download that returned nothing leads to another
     * download on the next tap.
     */
    private boolean incidentDataLoaded() {
        return NewIncidentDialogFragment.categoryList != null && !NewIncidentDialogFragment.categoryList.isEmpty()
                && NewIncidentDialogFragment.impactList != null && !NewIncidentDialogFragment.impactList.isEmpty()
                && NewIncidentDialogFragment.urgencyList != null && !NewIncidentDialogFragment.urgencyList.isEmpty();
    }

    /**
     * Loads urgencies, categories and impacts; the first of each becomes the template's default
     * where it has none. then runs once they are there.
     */
    private void downloadIncidentData(final Runnable then) {
        // Returns while the previous download is pending or running; the new then is lost, and
        // only the running task's own follow-up still runs.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        loadingFrame.setVisibility(View.VISIBLE);
        task = new GetAvailableDataForIncident(getActivity(), new CallbackAsyncTask.Callback<AvailableDataForIncident>() {
            @Override
            public void onSuccess(AvailableDataForIncident result) {
                // Stored before applyListDefaults, which reads these static lists to fill the
                // template.
                NewIncidentDialogFragment.urgencyList = result.getUrgencyList();
                NewIncidentDialogFragment.categoryList = result.getCategoryList();
                NewIncidentDialogFragment.impactList = result.getImpactList();
                applyListDefaults(NewIncidentDialogFragment.template);
                if (loadingFrame != null)
                    loadingFrame.setVisibility(View.GONE);
                // isAdded skips the follow-up when the fragment was removed during the download.
                // The second incidentDataLoaded check keeps an empty result from opening a screen
                // that needs these lists.
                if (then != null && isAdded() && incidentDataLoaded())
                    then.run();
            }
        }, new CallbackAsyncTask.ErrorListener<AvailableDataForIncident>() {
            @Override
            public void onError(CallbackAsyncTask.ErrorTask<AvailableDataForIncident> error) {
                // On failure the lists stay as they were and then is not run; the connection check
                // is the only feedback.
                if (loadingFrame != null)
                    loadingFrame.setVisibility(View.GONE);
                NetworkConnectionHelper.checkConnection(getActivity(), true);
            }
        });
        // Uses the thread pool rather than the serial executor that the create request uses, so
        // the two never queue behind each other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills only missing values with the first list entry, so choices already made stay. Example:
     * a template with a category but no impact gets impactList.get(0) as impact and keeps its
     * category. If a list is null or empty, its value stays null, and createIncident then rejects
     * the form.
     */
    private static void applyListDefaults(IncidentTemplate template) {
        if (template.getCategory() == null && NewIncidentDialogFragment.categoryList != null && !NewIncidentDialogFragment.categoryList.isEmpty())
            template.setCategory(NewIncidentDialogFragment.categoryList.get(0));
        if (template.getImpact() == null && NewIncidentDialogFragment.impactList != null && !NewIncidentDialogFragment.impactList.isEmpty())
            template.setImpact(NewIncidentDialogFragment.impactList.get(0));
        if (template.getUrgenty() == null && NewIncidentDialogFragment.urgencyList != null && !NewIncidentDialogFragment.urgencyList.isEmpty())
            template.setUrgenty(NewIncidentDialogFragment.urgencyList.get(0));
    }

    private void listNotLoaded() {
        // The list arrives from the lookup tasks; a tap before that asks for it again.
        IncidentManagementFragment.downloadLists(getActivity(), null);
        // The snackbar only asks the agent to wait; nothing opens by itself once the lists arrive,
        // so the row must be tapped again.
        Snackbar.make(getView(), getResources().getString(R.string.please_wait), Snackbar.LENGTH_SHORT).show();
    }

    private void showChild(Fragment fragment, String tag) {
        // The picker replaces this page inside the parent's child container. addToBackStack lets
        // back pop it, which resumes and redraws this page. The four animations are enter, exit,
        // pop-enter and pop-exit, in that order.
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        ft.replace(android.support.design.R.id.container, fragment, tag);
        ft.addToBackStack("Main");
        ft.commit();
    }

    private void openQuickCalls() {
        showChild(new ServiceDeskQuickCallFragment(IncidentManagementFragment.incidentTemplates), "quickCall");
    }

    private void openCallDescription() {
        // Defaults go in before the template is put into the arguments, so the description screen
        // starts with a category, impact and urgency wherever the lists allow it.
        applyListDefaults(NewIncidentDialogFragment.template);
        ServiceDeskCallDescription fragment = new ServiceDeskCallDescription(this);
        Bundle args = new Bundle();
        args.putSerializable(ServiceDeskCallDescription.TEMPLATE_ITEM, NewIncidentDialogFragment.template);
        fragment.setArguments(args);
        showChild(fragment, "CallDescription");
    }

    private void openAssets(IncidentAssetsFragment.AssetsType type, String tag) {
        // Reported and affected assets share the one actuallyAffectedAssets list and differ only
        // in type; while that list is null, the tap asks for the lists again instead.
        if (IncidentManagementFragment.actuallyAffectedAssets != null) {
            IncidentAssetsFragment fragment = new IncidentAssetsFragment(type, IncidentManagementFragment.actuallyAffectedAssets);
            fragment.setNewIncident(true);
            showChild(fragment, tag);
        } else {
            listNotLoaded();
        }
    }

    private void openServices(IncidentServicesFragment.ServiceType type, String tag) {
        if (IncidentManagementFragment.actuallyAffectedServices != null) {
            IncidentServicesFragment fragment = new IncidentServicesFragment(type, IncidentManagementFragment.actuallyAffectedServices);
            fragment.setNewIncident(true);
            showChild(fragment, tag);
        } else {
            listNotLoaded();
        }
    }

    private void showDeadlinePicker() {
        Long current = null;
        // The deadline is kept as the decimal string of the picked Long, as written in onFinished
        // below; Long.valueOf parses it back to preselect the picker.
        if (NewIncidentDialogFragment.deadline != null) {
            current = Long.valueOf(NewIncidentDialogFragment.deadline);
        }
        FragmentManager fm = getFragmentManager();
        DateTimePickerFragment picker = current != null
                ? DateTimePickerFragment.getInstance(current, Boolean.TRUE)
                : DateTimePickerFragment.getInstance(Boolean.TRUE);
        // A deadline lies in the future.
        picker.setMinDate(System.currentTimeMillis());
        picker.setCallback(new DateTimePickerFragment.Callback() {
            @Override
            public void onFinished(Long time) {
                // Stored as the Long's decimal string; only the deadline row is updated, not the
                // whole form.
                NewIncidentDialogFragment.deadline = time.toString();
                if (deadlineTv != null)
                    deadlineTv.setText(Tools.getDateFromTimeStamp(NewIncidentDialogFragment.deadline));
            }
        });
        picker.show(fm, "dateTimePicker");
    }

    /**
     * Shows the form's values again; the contact choicer calls it after a user was picked.
     */
    public void redraw() {
        // Before onCreateView the views are null, so an early call from the contact choicer does
        // nothing.
        if (aboutTv == null) {
            return;
        }
        // With no chosen contact, or one without an id, the current user's name is shown, which
        // matches the user that createIncident sends.
        if (NewIncidentDialogFragment.contact == null || NewIncidentDialogFragment.contact.getId() == null) {
            aboutTv.setText(AccountsService.setCurrentUser().getName());
        } else {
            aboutTv.setText(NewIncidentDialogFragment.contact.getDisplayName());
        }

        // Both the template and lastQuickCallName must be non-null here; redraw only reads them.
        IncidentTemplate template = NewIncidentDialogFragment.template;
        // The template's name shows only while a chosen quick call is still the description;
        // removing the quick call keeps what was written.
        if (!NewIncidentDialogFragment.lastQuickCallName.isEmpty() && !template.getID().equals("0")
                && NewIncidentDialogFragment.lastQuickCallName.equals(template.getDisplayName())) {
            // Example: after the quick call "Printer" is picked, lastQuickCallName and the display
            // name are both "Printer", so this row shows it. If the subject is then typed as
            // "Printer jam", this row switches back to choose_from_template and the description
            // row shows "Printer jam".
            quickCallTv.setText(template.getDisplayName());
        } else {
            quickCallTv.setText(getResources().getString(R.string.choose_from_template));
        }
        // The description row shows the subject, whether it came from a quick call or was typed.
        if (template.getDisplayName() != null && !template.getDisplayName().isEmpty()) {
            callDescriptionTv.setText(template.getDisplayName());
        } else {
            callDescriptionTv.setText(R.string.enter_text);
        }

        // Each row falls back to not_yet_set through setValue when its static field is null.
        setValue(notificationTv, NewIncidentDialogFragment.notification == null ? null : NewIncidentDialogFragment.notification.getDisplayString());
        setValue(reportedTv, NewIncidentDialogFragment.reported == null ? null : NewIncidentDialogFragment.reported.getDisplayString());
        setValue(reportedAssetTv, NewIncidentDialogFragment.reportedAssets == null ? null : NewIncidentDialogFragment.reportedAssets.getDisplayString());
        setValue(affectedAssetTv, NewIncidentDialogFragment.affectedAssets == null ? null : NewIncidentDialogFragment.affectedAssets.getDisplayString());
        setValue(reportedServiceTv, NewIncidentDialogFragment.reportedService == null ? null : NewIncidentDialogFragment.reportedService.getName());
        setValue(affectedServiceTv, NewIncidentDialogFragment.affectedService == null ? null : NewIncidentDialogFragment.affectedService.getName());
        setValue(slaTv, NewIncidentDialogFragment.sla == null ? null : NewIncidentDialogFragment.sla.getDisplayString());
        setValue(deadlineTv, NewIncidentDialogFragment.deadline == null ? null : Tools.getDateFromTimeStamp(NewIncidentDialogFragment.deadline));
    }

    /**
     * Null, empty and whitespace-only values all show not_yet_set; for example, a service named "
     * " appears as unset.
     */
    private void setValue(TextView view, String value) {
        if (value != null && !value.trim().isEmpty())
            view.setText(value);
        else
            view.setText(getResources().getString(R.string.not_yet_set));
    }

    /**
     * Maps an empty id to null. JSONObject.put with a null value removes the key, so an empty id
     * leaves the field out of the request.
     */
    private static String idOf(String id) {
        return id == null || id.isEmpty() ? null : id;
    }

    /**
     * The steps run in a fixed order: duplicate guard, connection, subject and body, list
     * defaults, request body, and only then the clicked flag and the task.
     */
    private void createIncident() {
        if (clicked) {
            return;
        }
        if (!NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            return;
        }
        IncidentTemplate template = NewIncidentDialogFragment.template;
        // Both subject and body must contain more than whitespace; if either is missing, the
        // method stops here without touching clicked.
        if (template.getBody() == null || template.getDisplayName() == null
                || template.getBody().trim().isEmpty() || template.getDisplayName().trim().isEmpty()) {
            Tools.hideKeyboard(getView());
            Snackbar.make(getView(), getResources().getString(R.string.fill_call_discreption), Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Defaults are applied once more here, since the lists may have arrived after the
        // description screen was last opened.
        applyListDefaults(template);
        if (template.getUrgenty() == null || template.getImpact() == null || template.getCategory() == null) {
            // The call description has not got its lists yet.
            downloadIncidentData(null);
            Snackbar.make(getView(), getResources().getString(R.string.please_select_category), Snackbar.LENGTH_SHORT).show();
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("Subject", template.getDisplayName().trim());
            obj.put("Description", template.getBody().trim());
            // The request carries the positions and the item id of the chosen entries, not their
            // display texts.
            obj.put("Urgency", template.getUrgenty().getuRposition());
            obj.put("Impact", template.getImpact().getiMPposition());
            obj.put("Category", template.getCategory().getcATitemID());
            // The template is named only while the subject is still the template's own.
            if (!template.getID().equals("0") && template.getSummary().equals(template.getDisplayName()))
                obj.put("Template", template.getID());
            // The chosen contact is sent as User; otherwise the logged-in user's id is sent, the
            // same fallback that redraw shows by name.
            if (NewIncidentDialogFragment.contact != null && NewIncidentDialogFragment.contact.getId() != null)
                obj.put("User", NewIncidentDialogFragment.contact.getId());
            else
                obj.put("User", AccountsService.setCurrentUser().getUserId());
            // State and Priority are fixed strings, the same for every new incident.
            obj.put("State", "200");
            obj.put("Priority", "-1");
            // The optional fields follow: each key is added only when its value was picked, and
            // idOf drops empty ids.
            if (NewIncidentDialogFragment.reported != null)
                obj.put("ReportedPer", NewIncidentDialogFragment.reported.getValue());
            if (NewIncidentDialogFragment.reportedAssets != null)
                obj.put("Asset", idOf(NewIncidentDialogFragment.reportedAssets.getId()));
            if (NewIncidentDialogFragment.reportedService != null)
                obj.put("Service", idOf(NewIncidentDialogFragment.reportedService.getId()));
            if (NewIncidentDialogFragment.affectedAssets != null)
                obj.put("AffectedAsset", idOf(NewIncidentDialogFragment.affectedAssets.getId()));
            if (NewIncidentDialogFragment.affectedService != null)
                obj.put("AffectedService", idOf(NewIncidentDialogFragment.affectedService.getId()));
            if (NewIncidentDialogFragment.sla != null)
                obj.put("SLA", idOf(NewIncidentDialogFragment.sla.getId()));
            if (NewIncidentDialogFragment.notification != null)
                obj.put("NotificationMode", NewIncidentDialogFragment.notification.getValue());
            // Read from the field itself rather than the static copy, trimmed, and left out when
            // empty.
            String reachableAt = reachableAtEt.getText().toString().trim();
            if (!reachableAt.isEmpty())
                obj.put("ReachableAt", reachableAt);
            if (NewIncidentDialogFragment.deadline != null)
                obj.put("Deadline", NewIncidentDialogFragment.deadline);
            // The server takes the flag as "1" or "0", as in the modify data request.
            boolean inform = NewIncidentDialogFragment.informResponsibleRolesOrUsers == null
                    || NewIncidentDialogFragment.informResponsibleRolesOrUsers;
            obj.put("NotifyResponsible", inform ? "1" : "0");
        } catch (JSONException e) {
            return;
        }

        clicked = true;
        progress.setVisibility(View.VISIBLE);
        Tools.hideKeyboard(getView());
        CreateNewTaskAsynchTask createTask = new CreateNewTaskAsynchTask(getActivity(), new CallbackAsyncTask.Callback<Incident>() {
            @Override
            public void onSuccess(Incident result) {
                // CreateNewTaskAsynchTask has stored the incident; the attachments need its id.
                if (NewIncidentDialogFragment.attachments != null && !NewIncidentDialogFragment.attachments.isEmpty()) {
                    AddAttachmentTask attachmentTask = new AddAttachmentTask(ActivityMediator.getInstance().getActivity(),
                            result.getObjectId(), NewIncidentDialogFragment.attachments);
                    // Started but not awaited: the snackbar, the broadcasts and the closing follow
                    // at once, while the upload waits its turn on the serial executor.
                    attachmentTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                        ActivityMediator.getInstance().getActivity().getResources().getString(R.string.ticket_created), Snackbar.LENGTH_LONG).show();
                AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.ACTION,
                        AnalyticsWrapper.AnalyticsTags.IM, AnalyticsWrapper.AnalyticsValues.CREATE_INCIDENT);
                ActivityMediator.getInstance().getActivity().sendBroadcast(new Intent("INCIDENTS_LISTS"));
                ActivityMediator.getInstance().getActivity().sendBroadcast(new Intent("dashboard_refresh"));
                clicked = false;
                if (progress != null)
                    progress.setVisibility(View.GONE);
                closeDialog();
            }
        }, new CallbackAsyncTask.ErrorListener() {
            @Override
            public void onError(CallbackAsyncTask.ErrorTask error) {
                // The form stays open with its values, so the agent can send it again.
                clicked = false;
                if (progress != null)
                    progress.setVisibility(View.GONE);
                NetworkConnectionHelper.checkConnection(getActivity(), true);
            }
        });
        // obj is the single parameter handed to the task, and the serial executor queues this
        // request behind other serial AsyncTasks.
        createTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, obj);
    }

    /**
     * Dismissing the dialog resets the form (NewIncidentDialogFragment.onDismiss).
     */
    private void closeDialog() {
        // Closes the dialog's window when the parent shows as a dialog, and falls back to
        // dismiss() when it has none; a parent that is not a DialogFragment is left open.
        Tools.hideKeyboard(getView());
        Fragment parent = getParentFragment();
        if (parent instanceof DialogFragment && ((DialogFragment) parent).getDialog() != null) {
            ((DialogFragment) parent).getDialog().dismiss();
        } else if (parent instanceof DialogFragment) {
            ((DialogFragment) parent).dismiss();
        }
    }
}
