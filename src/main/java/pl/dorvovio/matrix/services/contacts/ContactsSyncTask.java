/*
 * Copies the contacts list held in DataContext into the device address book for one group, on a
 * background thread. onPreExecute sets the shared sync flag and registers the task in
 * DataContext.listOfAsyncTasks. doInBackground walks every list entry, publishes a percentage to
 * DataContext and, through onProgressUpdate, as a broadcast, then prefetches each contact's image
 * when online before handing the contact to ContactsOperations. Completion and cancellation both
 * clear the sync flag. Only completion unregisters the task, hides the progress bar and marks this
 * group as the synced one.
 */
package pl.dorvovio.matrix.services.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.contacts.ContactsOperations;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

public class ContactsSyncTask extends AsyncTask<String, Integer, Void> {

    private Activity activity;
    /**
     * Passed unchanged to createOrUpdateContact for every contact written in this run.
     */
    private boolean merge;
    private ContactGroup group;
    View plus = null;
    View progress = null;

    public ContactsSyncTask(Activity activity, ContactGroup group, boolean merge) {
        this.activity = activity;
        this.group = group;
        this.merge = merge;
    }

    @Override
    protected Void doInBackground(String... args) {
        ContactsOperations co = new ContactsOperations(activity);
        // The counter is a float so the division below is done in floating point; with an int
        // counter, i / size would truncate to 0 for every entry but the impossible last-plus-one.
        float i = 0;
        if (!group.equals("")) {
            List<ContactListItem> contacts = DataContext.contacts.getContactFullList();
            for (ContactListItem contacttmp : contacts) {
                // Cancellation is checked once per entry, so a contact already being written
                // finishes before the loop stops.
                if (isCancelled()) {
                    break;
                }
                // Progress is computed before i is incremented, so it runs from 0 to (n-1)/n: with
                // 4 entries it reports 0, 25, 50, 75 and never 100. For 3 of 8 entries, 3/8*100 =
                // 37.5 is cast to 37.
                int procent = (int) (i / contacts.size() * 100);
                publishProgress(Integer.parseInt("" + procent));
                DataContext.contacts.setContactSyncProgress(procent);
                i++;
                // Header entries count toward progress but are not written to the address book.
                if (!contacttmp.isHeader()) {
                    ContactsModel contact = (ContactsModel) contacttmp;
                    try {
                        if (contact.getImagePath() != null && !contact.getImagePath().isEmpty()) {
                            if (contact.getDisplayName().contains("Quentin")) {
                                Log_OC.i("CONTACT", Tools.encodeUrlParams(contact.getImagePath()));
                            }
                            // Picasso's get() loads the image synchronously on this worker thread,
                            // and the returned bitmap is discarded; without a connection the fetch
                            // is skipped and the contact is still written.
                            if(NetworkConnectionHelper.checkConnection(activity, false))
                            Picasso.with(activity).load(Tools.encodeUrlParams(contact.getImagePath())).resize(256, 256).get();
                        }
                    } catch (IOException e) {
                        // An IOException from the image fetch is only logged, so the contact is
                        // still created or updated below.
                        Log_OC.i("cont_sync", "Bad Request 400");
                    }
                    co.createOrUpdateContact(contact, merge, group);
                }
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        Log_OC.i("cont_sync", "cancel");
        DataContext.contacts.setContactSync(false);
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        DataContext.contacts.setContactSync(true);
        DataContext.listOfAsyncTasks.add(this);
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Receivers must register for this exact action string and read the percentage under this
        // exact extra key.
        Intent i = new Intent("udateProgrssContSync");
        i.putExtra("valueUdateProgrssContSync", values[0]);
        activity.sendBroadcast(i);
    }

    @Override
    protected void onPostExecute(Void result) {
        Log_OC.i("cont_sync", "cont sync post");
        DataContext.contacts.setContactSync(false);
        // Relies on onPreExecute having added this task; if it is absent, indexOf returns -1 and
        // remove(int) throws.
        DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks.indexOf(this));
        ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.INVISIBLE);
        group.setSynced(true);
        // Compares by identity, so only the exact group instance passed to the constructor stays
        // flagged and every other entry, including an equal copy, is reset to false.
        for (ContactGroup tmp : DataContext.contacts.getGroupList()) {
            if (tmp == group) {
                tmp.setSynced(true);
            } else {
                tmp.setSynced(false);
            }
        }
        super.onPostExecute(result);
    }
}
