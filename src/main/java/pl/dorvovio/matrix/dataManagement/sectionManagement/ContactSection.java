/*
 * Holds the contacts section: a ContactsSectionModel with all contacts, groups and a filtered
 * list, plus persistence and filtering services that both default to ContactsDatabaseService. New
 * contacts are appended, then saved and filtered; when the database service is current, its
 * combined saveAndFilter call does both. Screens read the filtered list, and a GroupSyncListener
 * registered by the caller receives sync state and progress. Adding, clearing and filtering are
 * synchronized on the instance.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.ContactsDatabaseService;
import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.viewModel.ContactsSectionModel;

public class ContactSection implements SectionSaveable {

    ContactsSectionModel contactsSectionModel = new ContactsSectionModel();
    /**
     * A separate service instance from currentService. It is used for searches in filter(String,
     * Context), and otherwise only when currentService is not the database service.
     */
    FilterService filterService = new ContactsDatabaseService();
    SectionSaveableService currentService = new ContactsDatabaseService();
    GroupSyncListener groupSyncListener;
    /**
     * Sync state; each change through setContactSync is pushed to the listener.
     */
    boolean contactSync = false;

    public boolean isContactSync() {
        return contactSync;
    }

    /**
     * Calls the listener with no null check, so setOnGroupSyncListener must run first.
     */
    public void setContactSync(boolean sync) {
        this.contactSync = sync;
        groupSyncListener.onGroupSyncListener();
    }

    /**
     * Builds a new list holding the same contact objects, so adding to or removing from the result
     * leaves the model unchanged.
     */
    public List<ContactListItem> getContactFullList(){
        List<ContactListItem> list = new ArrayList<ContactListItem>();
        for (ContactListItem tmp: contactsSectionModel.getListOfAllContacts()){
            list.add(tmp);
        }
        return list;
    }

    /**
     * Not synchronized, unlike addContactList and clear, and nothing is saved here.
     */
    public void addNewGroup(ContactGroup group){
        contactsSectionModel.getListOfContactsGroups().add(group);
    }

    /**
     * Example: adding 3 contacts to 10 already held gives 13 in the model, and then the whole
     * model is saved and the filtered list rebuilt.
     */
    public synchronized void addContactList(List<ContactListItem> list,Context context){

        contactsSectionModel.getListOfAllContacts().addAll(list);

        // With the database service current, one call does both steps. Otherwise save and then
        // filter run in that order.
        if(currentService instanceof ContactsDatabaseService){
            ((ContactsDatabaseService) currentService).saveAndFilter(contactsSectionModel,context);
        }else{
            currentService.save(contactsSectionModel,context);
            filterService.filter(contactsSectionModel,context);
        }
    }

    /**
     * Empties contacts, groups and the filtered list without calling save.
     */
    public synchronized void clear(){
        contactsSectionModel.getListOfAllContacts().clear();
        contactsSectionModel.getListOfContactsGroups().clear();
        contactsSectionModel.getFiltredListOfContacts().clear();
    }

    /**
     * Finds the position by equals, so the item must compare equal to the stored one. For example,
     * a match at index 2 is replaced at index 2. An item with no match is ignored, not added, and
     * nothing is saved or filtered again.
     */
    public void updateContact(ContactListItem item){

        int id = contactsSectionModel.getListOfAllContacts().indexOf(item);
        if(id!=-1){
            contactsSectionModel.getListOfAllContacts().set(id,item);
        }

    }

    public void setOnGroupSyncListener(GroupSyncListener listener){
        this.groupSyncListener = listener;
    }

    /**
     * Always searches through filterService, whichever service is current.
     */
    public synchronized void filter(String searchText,Context context)
    {
        filterService.filter(contactsSectionModel,searchText,context);
    }



    @Override
    public void save(Context context) {
        currentService.save(contactsSectionModel,context);
    }

    @Override
    public void load(Context context) {
        // With the database service, loading goes through its filter(model, context) call alone.
        // Other services load first and then filter.
        if(currentService instanceof ContactsDatabaseService){
            ((ContactsDatabaseService) currentService).filter(contactsSectionModel,context);
        }else{
            currentService.load(contactsSectionModel,context);
            filterService.filter(contactsSectionModel,context);
        }

    }

    /**
     * Same as save. readFromFile below calls the service's load without the filter step that load
     * adds.
     */
    public void writeToFile(Context context){
      currentService.save(contactsSectionModel,context);
    }
    public void readFromFile(Context context){
        currentService.load(contactsSectionModel,context);
    }


    public void setContactGroups(List<ContactGroup> lst) {

        contactsSectionModel.setListOfContactsGroups(lst);
    }

    public List<ContactGroup> getGroupList() {
        return contactsSectionModel.getListOfContactsGroups();
    }

    @Override
    public boolean isLoadingOnProgress() {
        return contactsSectionModel.isLoadingOnProgress();
    }

    /**
     * Forwards the progress value to the listener, which must be registered, as for
     * setContactSync.
     */
    public void setContactSyncProgress(int progress) {groupSyncListener.onGroupSyncProgressListener(progress);}

    /**
     * Returns the filtered list, not all contacts; getContactFullList gives a copy of all of them.
     */
    public List<ContactListItem> getContactList() {
        return contactsSectionModel.getFiltredListOfContacts();
    }

    @Override
    public void setLoadingOnProgress(boolean loadingOnProgress) {
        contactsSectionModel.setLoadingOnProgress(loadingOnProgress);
    }

    public boolean isDatabaseService() {
        return currentService instanceof ContactsDatabaseService;
    }

    /**
     * Receives one callback on each change of the sync flag and one for each progress value.
     */
    public interface GroupSyncListener{
        void onGroupSyncListener();
        void onGroupSyncProgressListener(int progress);
    }

}
