/*
 * Holds the contacts section's state as three separate lists: every contact item, the contact
 * groups, and a filtered list of contact items. Nothing here derives the filtered list from the
 * full one, so the caller that fills one list must keep the others in step.
 */
package pl.dorvovio.matrix.model.contacts.viewModel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.model.contacts.ContactListItem;

public class ContactsSectionModel extends SectionModel {
    /**
     * All three lists start empty rather than null. Getters return the stored list itself, so a
     * caller that changes a returned list changes this model's state.
     */
    private List<ContactListItem> listOfAllContacts = new ArrayList<>();
    private List<ContactGroup> listOfContactsGroups = new ArrayList<>();
    private List<ContactListItem> filtredListOfContacts = new ArrayList<>();



    public List<ContactListItem> getListOfAllContacts() {
        return listOfAllContacts;
    }

    public void setListOfAllContacts(List<ContactListItem> listOfAllContacts) {
        this.listOfAllContacts = listOfAllContacts;
    }

    public List<ContactGroup> getListOfContactsGroups() {
        return listOfContactsGroups;
    }

    public void setListOfContactsGroups(List<ContactGroup> listOfContactsGroups) {
        this.listOfContactsGroups = listOfContactsGroups;
    }

    public List<ContactListItem> getFiltredListOfContacts() {
        return filtredListOfContacts;
    }

    public void setFiltredListOfContacts(List<ContactListItem> filtredListOfContacts) {
        this.filtredListOfContacts = filtredListOfContacts;
    }
}
