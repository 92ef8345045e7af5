/*
 * Builds and submits the form for a new support incident, shown as a child of a dialog fragment
 * whose toolbar (done, back, progress bar) and content container it shares. The form state lives
 * in public static fields, so the sub-screens opened in the parent's container and any later
 * instance see the same template, recipient, asset, product and attachments. Lookup lists for
 * urgency, category and impact come from GetAvailableDataForIncident, which preselects the first
 * entry of each. The description screen opens only once those values exist. Submitting sends a
 * JSON incident through CreateNewTaskAsynchTask, then uploads attachments against the new
 * incident, stores it in Realm and broadcasts refresh intents. Every exit path runs setDefaults,
 * which returns the static state to fresh values.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.AnalyticsWrapper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.supportArea.Asset;
import pl.dorvovio.matrix.model.supportArea.AvailableDataForIncident;
import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.AddAttachmentTask;
import pl.dorvovio.matrix.services.support.CreateNewTaskAsynchTask;
import pl.dorvovio.matrix.services.support.GetAvailableDataForIncident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class SupportNewTicket extends android.support.v4.app.Fragment {
    /**
     * Static form state stays alive after this fragment's view is gone and is reset only by
     * setDefaults. A fresh template has null urgency, category and impact until a lookup download
     * succeeds.
     */
    public static IncidentTemplate template = new IncidentTemplate();
    public static List<Category> categoryList = new ArrayList<>();
    /**
     * These stay null until a download succeeds. categoryList starts as an empty list, but
     * setDefaults later sets it to null.
     */
    public static List<Impact> impactList = null;
    public static List<Urgency> urgencyList = null;
    public static List<Attachment> attachments = new ArrayList<>();
    public static ContactsModel recipient = null;
    public static Product product = null;
    public static Asset asset = null;
    /**
     * An empty value means no quick call was chosen. redraw compares it with the template's
     * display name.
     */
    public static String lastQuickCallName = "";
    private LinearLayout about;
    private LinearLayout attachment;
    private LinearLayout callDescription;
    private LinearLayout quickCall;
    /**
     * Set when the description row is tapped before the lookup data exists, so that a successful
     * download opens the description screen and then clears the flag.
     */
    private boolean waitForOpenDescriptionDialog;
    private View viewFragment = null;
    private TextView quickCallName;
    private TextView callDescriptionTv = null;
    private TextView aboutTv = null;
    private TextView attachmentTv = null;
    private View frame = null;
    private ProgressBar circleProgress = null;
    private View backButton = null;
    private TextView doneButton = null;
    /**
     * Kept per instance, so when this view is re-created from the back stack the download is not
     * started again.
     */
    private boolean downloadedOnce = false;
    SmoothProgressBar progress = null;
    /**
     * Guards the done button against a second submission while a request is running. It is reset
     * on a validation failure, on success and on error.
     */
    Boolean clicked = false;
    GetAvailableDataForIncident task = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Controls must be looked up before initControls attaches listeners and calls redraw,
        // because both use these fields.
        viewFragment = inflater.inflate(R.layout.support_new_ticket, container, false);
        inflateControls(viewFragment);
        initControls();
        return viewFragment;
    }

    private void inflateControls(View view) {
        // The done button, back button and progress bar belong to the parent's layout, so the
        // parent's view must already exist when this view is created.
        View parent = getParentFragment().getView();
        doneButton = (TextView) parent.findViewById(R.id.done_button);
        backButton = parent.findViewById(R.id.back);
        progress = (SmoothProgressBar) parent.findViewById(R.id.progress);
        progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
        circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
        frame = view.findViewById(R.id.progress_frame);
        quickCall = (LinearLayout) view.findViewById(R.id.quick_call);
        quickCallName = (TextView) view.findViewById(R.id.quick_call_tv);
        callDescriptionTv = (TextView) view.findViewById(R.id.call_discription_tv);
        aboutTv = (TextView) view.findViewById(R.id.about_tv);
        attachmentTv = (TextView) view.findViewById(R.id.attachments_tv);
        callDescription = (LinearLayout) view.findViewById(R.id.call_discription);
        about = (LinearLayout) view.findViewById(R.id.about);
        attachment = (LinearLayout) view.findViewById(R.id.attachments);
    }

    @Override
    public void onResume() {
        ((TextView) getParentFragment().getView().findViewById(R.id.back_button_text)).setText(R.string.cancel);
        doneButton.setText(getResources().getString(R.string.done));
        redraw();
        super.onResume();
    }

    private void initControls() {
        // Only the first view creation of an instance starts the download. createDataDownloader
        // sets downloadedOnce itself.
        if (!downloadedOnce) {
            task = createDataDownloader();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clicked) {
                    clicked = true;
                    // The subject and the body must both be non-null and non-blank. For example, a
                    // subject of "   " trims to empty and shows the snackbar instead of
                    // submitting.
                    if (template.getBody() == null || template.getDisplayName() == null || template.getBody().trim().isEmpty() || template.getDisplayName().trim().isEmpty()) {
                        Snackbar.make(getView(), getResources().getString(R.string.fill_call_discreption), Snackbar.LENGTH_SHORT).show();
                        clicked = false;
                        return;
                    }
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("Subject", template.getDisplayName());
                        obj.put("SkipSettingOwner", "1");
                        obj.put("Urgency", template.getUrgenty().getuRposition());
                        // The template ID is sent only when a template is set (non-empty ID) and
                        // its summary still equals the subject. A template summarised "Printer"
                        // with subject "Printer" sends the ID; a subject changed to "Printer jam"
                        // does not.
                        if (!template.getID().isEmpty() && template.getSummary().equals(template.getDisplayName())) {
                            obj.put("Template", template.getID());
                        } else {
                            // With org.json, putting a null value removes the mapping, so the new
                            // object simply has no "Template" key.
                            obj.put("Template", null);
                        }
                        obj.put("CreatedFromSSP", "1");
                        obj.put("Impact", template.getImpact().getiMPposition());

                        // The ticket is raised for the chosen recipient, or for the signed-in user
                        // when none is chosen.
                        if (recipient != null) {
                            obj.put("User", recipient.getId());
                        } else {
                            obj.put("User", AccountsService.setCurrentUser().getUserId());
                        }

                        // Asset and product are optional and their keys are left out when unset.
                        if (asset != null) {
                            obj.put("ComputerId", asset.getID());
                        }
                        if (product != null)
                            obj.put("Service", product.getFragmentID());
                        obj.put("Description", template.getBody());
                        obj.put("Priority", "-1");
                        obj.put("Category", template.getCategory().getcATitemID());
                        obj.put("State", "200");

                    } catch (JSONException e) {
                        return;
                    }
                    // The shared progress bar stays visible until one of the callbacks hides it.
                    progress.setVisibility(View.VISIBLE);
                    CreateNewTaskAsynchTask createTask = new CreateNewTaskAsynchTask(getActivity(), new CallbackAsyncTask.Callback<Incident>() {
                        @Override
                        public void onSuccess(Incident result) {
                            // Attachments can be uploaded only after creation, because they need
                            // the new incident's object ID. They go to the serial executor, which
                            // queues them behind other serial tasks.
                            AddAttachmentTask task = new AddAttachmentTask(getActivity(), result.getObjectId(), attachments);
                            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[]{});
                            Realm realm = Realm.getDefaultInstance();
                            realm.beginTransaction();
                            // copyToRealmOrUpdate overwrites any stored incident that has the same
                            // primary key rather than adding a duplicate.
                            realm.copyToRealmOrUpdate(result);
                            realm.commitTransaction();
                            realm.close();
                            DataContext.SUPPORT_UPDATE=true;
                            // The snackbar is anchored to the activity's content view instead of
                            // this fragment's view, because the dialog holding this fragment is
                            // about to be dismissed.
                            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), ActivityMediator.getInstance().getActivity().getResources().getString(R.string.ticket_created), Snackbar.LENGTH_LONG).show();
                            AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.ACTION,
                                    AnalyticsWrapper.AnalyticsTags.IM, AnalyticsWrapper.AnalyticsValues.CREATE_INCIDENT);
                            progress.setVisibility(View.GONE);
                            clicked = false;
                            // Dismisses the form only if the parent still holds a dialog.
                            if (((android.support.v4.app.DialogFragment) getParentFragment()).getDialog() != null)
                                closeDialog();

                            // These broadcasts are identified only by their action strings, for
                            // receivers registered elsewhere.
                            Intent intent = new Intent("INCIDENTS_LISTS");
                            ActivityMediator.getInstance().getActivity().sendBroadcast(intent);

                            Intent intent1 = new Intent("downloadList");
                            ActivityMediator.getInstance().getActivity().sendBroadcast(intent1);

                            Intent intent2 = new Intent("OPEN_TAB");
                            ActivityMediator.getInstance().getActivity().sendBroadcast(intent2);

                            closeDialog();
                        }

                    }, new CallbackAsyncTask.ErrorListener() {
                        @Override
                        public void onError(CallbackAsyncTask.ErrorTask error) {
                            // A failure also closes the form, so setDefaults discards everything
                            // that was entered.
                            progress.setVisibility(View.GONE);
                            clicked = false;
                            NetworkConnectionHelper.checkConnection(getActivity(), true);
                            closeDialog();
                        }
                    });
                    // Submission runs on the serial executor with the JSON built above as its
                    // single parameter.
                    createTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, obj);


                }
            }
        });

        redraw();

        quickCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quick call picker replaces the shared container with an unnamed back stack
                // entry. Unlike the other rows, it does not pop the back stack first.
                SupportQuickCallFragment quickCallFragment = new SupportQuickCallFragment(SupportFragment.incidentTemplates);
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                ft.replace(android.support.design.R.id.container, quickCallFragment, "quickCall");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        callDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description screen needs urgency, category and impact to be set. Otherwise a
                // download is started and the screen opens when it succeeds.
                if (template.getUrgenty() != null && template.getCategory() != null && template.getImpact() != null) {
                    openDetailCallView();
                } else {
                    // Incident data is missing: download it and open the description once it arrives
                    frame.setVisibility(View.VISIBLE);
                    // Each tap builds a new downloader, while the spinner frame covers the form
                    // until a callback hides it.
                    task = createDataDownloader();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    waitForOpenDescriptionDialog = true;

                }
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the current top entry before replacing the container, so moving between
                // sub-screens replaces the previous one instead of stacking them. The new entry is
                // named "Main".
                getParentFragment().getChildFragmentManager().popBackStack();
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                SupportAboutDialog fragment = new SupportAboutDialog(SupportNewTicket.this);
                View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                ft.replace(container.getId(), fragment, "About");
                ft.addToBackStack("Main");
                ft.commit();

            }
        });
        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragment().getChildFragmentManager().popBackStack();
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                AttachmentsFragment attachmentsFragment = new AttachmentsFragment(AttachmentsFragment.ViewAs.SupportNewTicket);
                View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
                ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                ft.replace(container.getId(), attachmentsFragment, "Attachment");
                ft.addToBackStack("Main");
                ft.commit();
            }
        });


    }

    /**
     * Marks the data as requested and returns an unstarted task; the caller chooses the executor
     * and starts it.
     */
    private GetAvailableDataForIncident createDataDownloader() {
        downloadedOnce = true;
        return new GetAvailableDataForIncident(getActivity(), new CallbackAsyncTask.Callback<AvailableDataForIncident>() {
            @Override
            public void onSuccess(AvailableDataForIncident result) {
                urgencyList = result.getUrgencyList();
                categoryList = result.getCategoryList();
                impactList = result.getImpactList();
                // Each downloaded list must be non-empty, because the first entry of each becomes
                // the template's default and get(0) on an empty list throws
                // IndexOutOfBoundsException.
                template.setUrgenty(urgencyList.get(0));
                template.setCategory(categoryList.get(0));
                template.setImpact(impactList.get(0));
                frame.setVisibility(View.GONE);
                // Finishes the description tap that triggered this download.
                if (waitForOpenDescriptionDialog) {
                    openDetailCallView();
                    waitForOpenDescriptionDialog = false;
                }

            }
        }, new CallbackAsyncTask.ErrorListener<AvailableDataForIncident>() {
            @Override
            public void onError(CallbackAsyncTask.ErrorTask<AvailableDataForIncident> error) {
                // After a failure the template's lookup values stay null, so the next tap on the
                // description row tries the download again.
                NetworkConnectionHelper.checkConnection(getActivity(), true);
                frame.setVisibility(View.GONE);

            }
        });
    }

    /**
     * The description screen receives the template as a Serializable argument and a reference to
     * this fragment. The back stack is popped first, for the same reason as the other rows.
     */
    private void openDetailCallView() {
        getParentFragment().getChildFragmentManager().popBackStack();
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        SupportCallDescription fragment = new SupportCallDescription(this);
        Bundle args = new Bundle();
        args.putSerializable(SupportCallDescription.TEMPLATE_ITEM, template);
        fragment.setArguments(args);
        View container = getParentFragment().getView().findViewById(android.support.design.R.id.container);
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        ft.replace(container.getId(), fragment, "CallDescription");
        ft.addToBackStack("Main");
        ft.commit();
    }

    public void redraw() {
        // The about row shows the recipient's display name, or the current user's name when no
        // recipient is set.
        if (recipient == null) {
            aboutTv.setText(AccountsService.setCurrentUser().getName());
        } else {
            aboutTv.setText(recipient.getDisplayName());
        }
        if (template.getDisplayName() != null && !template.getDisplayName().isEmpty()) {
            callDescriptionTv.setText(template.getDisplayName());
        } else {
            callDescriptionTv.setText(R.string.enter_text);
        }
        // With no quick call chosen, only the template label shows the prompt; the subject typed
        // earlier is kept.
        if (lastQuickCallName.isEmpty()) {
            quickCallName.setText(getResources().getString(R.string.choose_from_template));
        }else {
            // The quick call label shows the chosen name only while the subject still matches it.
            // Choosing "Printer" and then editing the subject to "Printer jam" brings back the
            // prompt.
            if (lastQuickCallName.equals(template.getDisplayName())) {
                quickCallName.setText(template.getDisplayName());
            }else{
                quickCallName.setText(getResources().getString(R.string.choose_from_template));
            }
        }
        // For example, 3 attachments show "3 " followed by the files_added text.
        if (attachments != null) {
            if (attachments.size() == 0) {
                attachmentTv.setText(getString(R.string.not_yet_set));
            } else {
                attachmentTv.setText(String.format("%d %s", attachments.size(), getString(R.string.files_added)));
            }
        }
    }

    /**
     * Resets the state before dismissing, so the redraw after dismissal shows default values. The
     * parent must be a DialogFragment with a non-null dialog.
     */
    private void closeDialog() {
        setDefaults();
        ((android.support.v4.app.DialogFragment) getParentFragment()).getDialog().dismiss();
        redraw();
    }

    /**
     * Public reset, called by the hosting dialog when it is cancelled. It does not redraw.
     */
    public void clearData() {
        setDefaults();
    }

    private void setDefaults() {
        asset = null;
        product = null;
        recipient = null;
        attachments = new ArrayList<>();
        urgencyList = null;
        impactList = null;
        // After a reset this is null rather than the empty list it started as.
        categoryList = null;
        lastQuickCallName = "";
        template = new IncidentTemplate();
        // Because clearData does not redraw, the attachment label is reset here directly, using
        // the activity's resources.
        attachmentTv.setText(ActivityMediator.getInstance().getActivity().getString(R.string.not_yet_set));
    }


}
