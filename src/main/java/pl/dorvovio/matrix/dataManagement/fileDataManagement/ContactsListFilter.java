/*
 * Filters the contacts section by running a SearchContact over the full contact list and storing
 * its result as the model's filtered list. The full list is never modified, so startFilter and
 * cancelFilter have nothing to save or restore.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.viewModel.ContactsSectionModel;
import pl.dorvovio.matrix.utils.search.SearchContact;
import pl.dorvovio.matrix.utils.search.SearchTask;

public class ContactsListFilter implements FilterService {


    /**
     * Search for the most recent query; the two-argument filter reuses it to refresh with that
     * same query.
     */
    SearchTask<ContactListItem> searcher;

    public ContactsListFilter(SectionModel model){
        ContactsSectionModel contactsSectionModel=(ContactsSectionModel)model;
        // Starts with an empty query until the first query arrives.
        searcher= new SearchContact(contactsSectionModel.getListOfAllContacts(),"");
    }

    @Override
    public void filter(SectionModel sectionModel, String query, Context context) {
        ContactsSectionModel contactsSectionModel=(ContactsSectionModel)sectionModel;
        searcher=new SearchContact(contactsSectionModel.getListOfAllContacts(),query);
        contactsSectionModel.setFiltredListOfContacts(searcher.filter(contactsSectionModel.getListOfAllContacts()));
    }

    @Override
    public void startFilter(SectionModel sectionModel) {

    }

    @Override
    public void cancelFilter(SectionModel sectionModel) {

    }

    @Override
    public void filter(SectionModel sectionModel, Context context) {
        ContactsSectionModel contactsSectionModel=(ContactsSectionModel)sectionModel;
        // Reruns the last query against the current full list, for example after the contacts were
        // reloaded.
        contactsSectionModel.setFiltredListOfContacts(searcher.filter(contactsSectionModel.getListOfAllContacts()));
    }
}
