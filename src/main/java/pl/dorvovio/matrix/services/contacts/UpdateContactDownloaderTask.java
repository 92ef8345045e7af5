/*
 * Variant of ContactsDownloadTask whose start-up also adds the task to DataContext's shared task
 * list and sets the contacts loading flag. Both constructors pass their arguments straight to the
 * parent.
 */
package pl.dorvovio.matrix.services.contacts;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.view.activities.contacts.ContactController;
import pl.dorvovio.matrix.view.fragments.contacts.ContactsListFragment;

public class UpdateContactDownloaderTask extends ContactsDownloadTask {

    int shiftOfDownloader = 0;
    int SIZE_OF_BUFFOR = 50;
    List<ContactsModel> allContacts = new ArrayList<ContactsModel>();

    public UpdateContactDownloaderTask(ContactController controller) {
        super(controller);
    }

    public UpdateContactDownloaderTask(ContactController controller, ContactsListFragment listFragment) {
        super(controller, listFragment);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs after the parent's onPreExecute, so registration and the loading flag come after
        // any setup the parent does.
        DataContext.listOfAsyncTasks.add(this);
        DataContext.contacts.setLoadingOnProgress(true);
    }
}
