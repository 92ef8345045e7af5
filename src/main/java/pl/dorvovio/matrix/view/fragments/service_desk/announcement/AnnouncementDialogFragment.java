/*
 * Hosts the announcement form either as a dialog or embedded in a screen. getInstance packs the
 * model and the mode into the fragment arguments. onCreate reads them back, substitutes an empty
 * Announcement when none was given, picks the style and starts loading on-hold reasons in the
 * background. onCreateView places an AnnouncementFragment child under the tag
 * "AnnouncementDialog", which onCancel looks up again to clear its data. The static date fields
 * are shared by every instance and are reset when any instance is destroyed.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.announcement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.services.support.GetReasons;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;

/**
 * This fragment hosts the announcement form, either as a dialog or embedded.
 */
public class AnnouncementDialogFragment extends DialogFragment {
    /**
     * Argument keys written by getInstance and read back in onCreate.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    public static final String ANNOUNCEMENT_MODEL = "announcementModel";
    /**
     * Static, so one value is shared across all instances; onDestroy nulls both so the next form
     * starts without them.
     */
    public static Long createDateLong, endDateLong;
    public static int visibility = -1;
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    private Announcement model = null;

    /**
     * Static creator
     */
    public static AnnouncementDialogFragment getInstance(final Announcement model, final Boolean asDialog) {
        AnnouncementDialogFragment f = new AnnouncementDialogFragment();
        Bundle args = new Bundle();
        // A null model is stored as is; onCreate later replaces it with a new Announcement.
        args.putSerializable(ANNOUNCEMENT_MODEL, model);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        this.dialog = super.onCreateDialog(savedInstanceState);
        this.dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        // Tapping outside does not dismiss the dialog, so only an explicit cancel reaches
        // onCancel.
        this.dialog.setCanceledOnTouchOutside(false);
        return this.dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: asDialog is false and model is null.
        if (getArguments() != null) {
            this.asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
            this.model = (Announcement) getArguments().getSerializable(ANNOUNCEMENT_MODEL);
            //if model is null, put a new instance in place
            if (this.model == null) {
                this.model = new Announcement();
            }
        }
        //if fragment shown as a dialog set style
        if (this.asDialog) {
            setShowsDialog(this.asDialog);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment_Announcement);
        } else {
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
        //Start asyncTask which will load the on-hold reasons
        refreshReasonLists();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_dialog_fragment, container, false);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The child gets the same model instance this fragment holds, not a new one.
        AnnouncementFragment announcementFragment = new AnnouncementFragment(this.model);
        TextView doneButton = (TextView) this.viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
        // The tag must match the lookup in onCancel, or cancelling will not clear the form.
        ft.replace(android.support.design.R.id.container, announcementFragment, "AnnouncementDialog");
        ft.commit();
        return this.viewFragment;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // The cast relies on onCreateView being the only place that adds a fragment under this
        // tag.
        final Fragment f = getChildFragmentManager().findFragmentByTag("AnnouncementDialog");
        if (f != null) {
            ((AnnouncementFragment) f).clearData();
        }
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Skips showing when a fragment with the same tag is already present, so repeated calls
        // such as a double tap do not stack copies.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onDestroy() {
        // The statics are cleared before the superclass tears the fragment down.
        createDateLong = null;
        endDateLong = null;
        super.onDestroy();
    }

    /**
     * Async task which will load the on-hold reasons
     */
    private void refreshReasonLists() {
        GetReasons getReasons = new GetReasons(getActivity(), SupportService.StateCode.ONHOLD);
        // Runs on the thread pool instead of the default serial executor, so it does not wait
        // behind other queued tasks.
        getReasons.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
