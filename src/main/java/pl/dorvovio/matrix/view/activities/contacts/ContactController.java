/*
 * Links the contacts list fragment to the shared contact section. A refresh either starts one
 * background directory download or falls back to the stored data. Every path ends in a redraw, so
 * the list shows the current loading state at once.
 */
package pl.dorvovio.matrix.view.activities.contacts;

import android.os.AsyncTask;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.contacts.UpdateContactDownloaderTask;
import pl.dorvovio.matrix.view.activities.AbstractController;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.contacts.ContactsListFragment;

/**
 * Controller of the contacts list: doUpdate downloads the directory again, updateView redraws the
 * list from the contact section. The download announces its end by broadcast, on which the list
 * calls updateView.
 */
public class ContactController extends AbstractController {

    private ContactsListFragment listFragment;

    public ContactController(ContactsListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void updateView() {
        // The redraw runs only while the fragment is attached to an activity; before that, or
        // after it is removed, the call does nothing.
        if (listFragment.isAdded()) {
            listFragment.redrawList();
        }
    }

    /**
     * Starts a download unless one is running already or the device is offline (then the offline
     * message is shown and the list keeps the stored contacts).
     */
    @Override
    public void doUpdate() {
        // The section's loading flag stops a second request from starting a parallel download.
        if (DataContext.contacts.isLoadingOnProgress()) {
            return;
        }
        // With no activity there is no context for the connection check, so this is treated like
        // being offline.
        if (listFragment.getActivity() == null
                || !NetworkConnectionHelper.checkConnection(listFragment.getActivity(), true)) {
            updateView();
            return;
        }
        UpdateContactDownloaderTask task = new UpdateContactDownloaderTask(this, listFragment);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queueing
        // behind them on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Redraws right after the start so the list can already show that a download is running.
        updateView();
    }
}
