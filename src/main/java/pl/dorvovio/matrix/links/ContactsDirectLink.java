/*
 * Opens the contact named by the "contact" query parameter, after loadData has read the contact
 * list from file. The full list is scanned for a ContactsModel with that id, and its index in the
 * list is kept. On phones the contact opens in its own detail activity. On tablets, the contacts
 * screen's list fragment gets the detail fragment as its click listener and is given that index as
 * its click position. The found contact, or null, is returned as the data item.
 */
package pl.dorvovio.matrix.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.contacts.ContactDetailActivity;
import pl.dorvovio.matrix.view.fragments.contacts.ContactDetailFragment;
import pl.dorvovio.matrix.view.fragments.contacts.ContactsListFragment;

public class ContactsDirectLink extends DirectLink {

    Activity activity = null;

    public ContactsDirectLink(Context context) {
        super(context);
        activity = (Activity)context;
    }

    @Override
    public void loadData() {
        super.loadData();
        // Reads the contact list that searchForNeededData scans.
        DataContext.contacts.readFromFile(getContext());
    }


    @Override
    public Object searchForNeededData(String query) {
        Uri myUri = Uri.parse(query);
        String contactId = myUri.getQueryParameter("contact");

        ContactListItem[] contactsModels = DataContext.contacts.getContactFullList().toArray(new ContactListItem[0]);
        ContactListItem selectedContactModel = null;
        // The index counts every entry in the full list, including entries that are not contacts.
        // For example, a match that follows two other entries gets position 2. If nothing matches,
        // position stays 0 and is not used.
        int position = 0;
        for(int i=0; i < DataContext.contacts.getContactFullList().size(); i++) {
            // Only ContactsModel entries are compared by id; entries of any other ContactListItem
            // type are passed over.
            if(contactsModels[i] instanceof ContactsModel) {
                ContactsModel c = (ContactsModel)contactsModels[i];
                if (c.getId().equals(contactId)) {
                    selectedContactModel = contactsModels[i];
                    position = i;
                    break;
                }
            }
        }
        if(selectedContactModel != null) {
            if(!Tools.isTablet(activity)) {
                Intent startActivityIntent = new Intent(activity, ContactDetailActivity.class);
                // The cast holds because selectedContactModel is only ever set from an entry that
                // passed the ContactsModel check.
                startActivityIntent.putExtra("selectedContact", (ContactsModel)selectedContactModel);
                activity.startActivity(startActivityIntent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else {
                // The tablet path needs a fragment tagged "ContactsFragment" that holds both the
                // list child fragment and the detail child fragment.
                Fragment contactsFragment = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("ContactsFragment");
                ContactsListFragment contactsListFragment = (ContactsListFragment)contactsFragment.getChildFragmentManager().findFragmentById(R.id.contact_list_fragment);
                ContactDetailFragment contactDetailFragment = (ContactDetailFragment)contactsFragment.getChildFragmentManager().findFragmentById(R.id.contact_details_fragment);
                // The detail pane is registered as the list's click listener first, and then the
                // list is given the matched index.
                contactsListFragment.setContactItemClickListener(contactDetailFragment);
                contactsListFragment.setClickPosition(position);
                Log_OC.i("contactDirect", "click");
            }
        }
        return selectedContactModel;
    }
}
