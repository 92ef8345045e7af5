/*
 * Keeps the contacts of a ContactsSectionModel in Realm. save replaces the stored rows with the
 * model's full list. load rebuilds that full list from storage, and filter rebuilds the model's
 * separate filtered list from a name search; saveAndFilter does a save and a filter in one step.
 * save and saveAndFilter run asynchronously, while load and filter finish on the caller's thread.
 * The search text is a field set by the three-argument filter and read by the two-argument filter
 * and by saveAndFilter, so it carries over to later calls on the same instance.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;
import android.content.Intent;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.contacts.ContactHeader;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.contacts.mapper.ContactsMapper;
import pl.dorvovio.matrix.model.contacts.realmModel.ContactsRealmModel;
import pl.dorvovio.matrix.model.contacts.viewModel.ContactsSectionModel;

/**
 * Persists and reads contacts in Realm and rebuilds the sectioned lists, where a ContactHeader
 * goes before the first contact of each new last-name initial. Results are announced by broadcast,
 * because the saving transactions run asynchronously.
 */
public class ContactsDatabaseService implements SectionSaveableService, FilterService {


    /**
     * Intent actions sent by sendBroadcast: SAVE maps to the first, LOAD to the second and FILTER
     * to the third. Receivers register for these strings to learn that the matching step has run.
     */
    public static String CONTACTS_SAVE_FINISHED = "CONTACTS_SAVE_FINISHED";
    public static String CONTACTS_LOAD_FINISHED = "CONTACTS_LOAD_FINISHED";
    public static String CONTACTS_FILTER_FINISHED = "CONTACTS_FILTER_FINISHED";

    /**
     * Search text shared by both filter methods and saveAndFilter; null or empty lists every
     * stored contact. Only filter(model, filter, context) sets it, and it keeps its value for
     * later calls.
     */
    private String filter = null;

    public ContactsDatabaseService() {
    }

    @Override
    public void save(final SectionModel sectionModel, final Context context) {
        Log_OC.i("App", "Save contacts to base");

        // The cast throws ClassCastException if a different SectionModel subtype is passed.
        final ContactsSectionModel contactsSectionModel = (ContactsSectionModel) sectionModel;
        Realm realm = Realm.getDefaultInstance();
        // Realm runs this body on its own background thread, so save returns before the contacts
        // are replaced, and callers learn of the result from the SAVE broadcast.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //kasuj kontakty
                realm.delete(ContactsRealmModel.class);

                // Unmanaged holder for the mapped objects. Every existing row was deleted just
                // before, so after the copy the table holds exactly the contacts of the passed
                // list.
                RealmList<ContactsRealmModel> contactsTemp = new RealmList<ContactsRealmModel>();

                //skopiuj listę przekazaną
                for (int i = 0; i < contactsSectionModel.getListOfAllContacts().size(); i++) {
                    ContactListItem item = contactsSectionModel.getListOfAllContacts().get(i);
                    // Headers are separators for display and are not stored; only ContactsModel
                    // items are mapped and saved.
                    if (!item.isHeader()) {
                        ContactsModel contact = (ContactsModel) item;
                        contactsTemp.add(ContactsMapper.getRealmContacts(contact));
                    }
                }

                //zapisz kontakty
                realm.copyToRealmOrUpdate(contactsTemp);
                // Sent from inside the transaction body, on Realm's background thread.
                sendBroadcast(context, Action.SAVE);
            }
        });

        // Closes only the caller's instance; the asynchronous transaction uses its own.
        realm.close();
    }

    @Override
    public void load(final SectionModel sectionModel, final Context context) {

        Log_OC.i("App", "Get contacts from base");
        final ContactsSectionModel contactsSectionModel = (ContactsSectionModel) sectionModel;

        // Cleared and refilled on the caller's thread, since the transaction is synchronous, so the
        // list is complete when load returns.
        contactsSectionModel.getListOfAllContacts().clear();

        // Filled inside the transaction with plain ContactsModel objects made by ContactsMapper,
        // so the contacts can be used after the Realm instance is closed.
        final List<ContactsModel> contacts = new ArrayList<ContactsModel>();

        Realm realm = Realm.getDefaultInstance();

        // A synchronous transaction used here only for reading, so everything inside, including
        // the LOAD broadcast, happens before load returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Realm Results nie są rozszerzeniem ArrayList
                RealmResults<ContactsRealmModel> realmList = realm.where(ContactsRealmModel.class).findAll();
                RealmList<ContactsRealmModel> contactsTemp = new RealmList<ContactsRealmModel>();

                contacts.addAll(ContactsMapper.getContactsList(realmList));

                for (int i = 0; i < contacts.size(); i++) {
                    ContactsModel contact = contacts.get(i);

                    // The upper-cased first letter of the last name decides the section. An empty
                    // last name gives a space, which compares below every letter.
                    char firstBigCharacter = contact.getLastName().isEmpty() ? ' ' : contact.getLastName().toUpperCase().charAt(0);

                    // The first contact always opens a section, whatever its initial.
                    if (i == 0) {
                        ContactHeader header = new ContactHeader();
                        header.setHeader("" + firstBigCharacter);

                        contactsSectionModel.getListOfAllContacts().add(header);
                        contactsSectionModel.getListOfAllContacts().add(contact);
                    } else {
                        ContactsModel previosContact = contacts.get(i - 1);
                        char firstBigCharacterOfPreviosContact = previosContact.getLastName().isEmpty() ? ' ' : previosContact.getLastName().toUpperCase().charAt(0);

                        // A header is added only when the initial rises above the previous one.
                        // For last names Adams, Baker, Brown this gives headers A and B, with
                        // Brown under B. A contact with an equal or lower initial, such as Adams
                        // after Brown, joins the current section without a header, so the sections
                        // follow the order in which Realm returns the rows.
                        if (firstBigCharacterOfPreviosContact < firstBigCharacter) {
                            ContactHeader header = new ContactHeader();
                            header.setHeader("" + firstBigCharacter);
                            contactsSectionModel.getListOfAllContacts().add(header);
                        }

                        contactsSectionModel.getListOfAllContacts().add(contact);
                    }
                }

                // Sent once the full list is rebuilt, still inside the transaction.
                sendBroadcast(context, Action.LOAD);
            }
        });
        realm.close();
    }

    @Override
    public void filter(final SectionModel model, Context context) {
        final ContactsSectionModel contactsSectionModel = (ContactsSectionModel) model;
        // Cleared and refilled on the caller's thread, since the transaction is synchronous, so the
        // filtered list is complete when filter returns.
        contactsSectionModel.getFiltredListOfContacts().clear();

        Realm realm = Realm.getDefaultInstance();
        final List<ContactsModel> contacts = new ArrayList<ContactsModel>();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                RealmResults<ContactsRealmModel> realmList;

                // Without search text all contacts are listed, the same set that load uses.
                if (filter == null || filter.isEmpty()) {
                    realmList = realm.where(ContactsRealmModel.class).findAll();
                } else {
                    // Case-insensitive substring match on either name field; the text "an" matches
                    // a first name Anna or a last name Nolan.
                    realmList = realm.where(ContactsRealmModel.class).contains("firstName", filter, Case.INSENSITIVE).
                            or().contains("lastName", filter, Case.INSENSITIVE).
                            findAll();
                }

                contacts.addAll(ContactsMapper.getContactsList(realmList));

                for (int i = 0; i < contacts.size(); i++) {
                    ContactsModel contact = contacts.get(i);

                    char firstBigCharacter = contact.getLastName().isEmpty() ? ' ' : contact.getLastName().toUpperCase().charAt(0);
                    if (i == 0) {
                        ContactHeader header = new ContactHeader();
                        header.setHeader("" + firstBigCharacter);

                        contactsSectionModel.getFiltredListOfContacts().add(header);
                        contactsSectionModel.getFiltredListOfContacts().add(contact);
                    } else {
                        ContactsModel previosContact = contacts.get(i - 1);
                        char firstBigCharacterOfPreviosContact = previosContact.getLastName().isEmpty() ? ' ' : previosContact.getLastName().toUpperCase().charAt(0);

                        // Same header rule as in load, applied only to the filtered list; the full
                        // list is left as it is.
                        if (firstBigCharacterOfPreviosContact < firstBigCharacter) {
                            ContactHeader header = new ContactHeader();
                            header.setHeader("" + firstBigCharacter);
                            contactsSectionModel.getFiltredListOfContacts().add(header);
                        }

                        contactsSectionModel.getFiltredListOfContacts().add(contact);

                    }
                }

                // Receivers of the FILTER action can read getFiltredListOfContacts once this
                // arrives, because the transaction is synchronous.
                sendBroadcast(context, Action.FILTER);
            }

        });
        realm.close();
    }

    @Override
    public void filter(SectionModel model, String filter, Context context) {
        // Stored before filtering so that the two-argument filter and a later saveAndFilter use
        // the same text.
        this.filter = filter;
        Log_OC.i("App", "Get contacts from base");
        filter(model, context);
    }

    /**
     * Does what save does, then rebuilds the filtered list from the newly written rows in the same
     * asynchronous transaction, using the current filter field. It announces the result with four
     * broadcasts.
     */
    public void saveAndFilter(final SectionModel sectionModel, final Context context) {
        Log_OC.i("App", "Save contacts to base");

        final ContactsSectionModel contactsSectionModel = (ContactsSectionModel) sectionModel;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                //kasuj kontakty
                realm.delete(ContactsRealmModel.class);
                RealmResults<ContactsRealmModel> rListToClear = realm.where(ContactsRealmModel.class).findAll();
                rListToClear.deleteAllFromRealm();
                RealmList<ContactsRealmModel> contactsTemp = new RealmList<ContactsRealmModel>();

                //skopiuj listę przekazaną
                for (int i = 0; i < contactsSectionModel.getListOfAllContacts().size(); i++) {
                    ContactListItem item = contactsSectionModel.getListOfAllContacts().get(i);
                    if (!item.isHeader()) {
                        ContactsModel contact = (ContactsModel) item;
                        contactsTemp.add(ContactsMapper.getRealmContacts(contact));
                    }
                }

                //zapisz kontakty
                realm.copyToRealmOrUpdate(contactsTemp);

                //filter
                RealmResults<ContactsRealmModel> realmList;
                // Queried after copyToRealmOrUpdate within the same transaction, so the search
                // sees the contacts just written.
                if (filter == null || filter.isEmpty()) {
                    realmList = realm.where(ContactsRealmModel.class).findAll();

                } else {
                    realmList = realm.where(ContactsRealmModel.class).contains("firstName", filter, Case.INSENSITIVE).
                            or().contains("lastName", filter, Case.INSENSITIVE).
                            findAll();
                }
                List<ContactsModel> contacts = ContactsMapper.getContactsList(realmList);
                // Refilled from the saved contacts, as filter() does, so a second call lists them once.
                contactsSectionModel.getFiltredListOfContacts().clear();
                for (int i = 0; i < contacts.size(); i++) {
                    ContactsModel contact = contacts.get(i);

                    char firstBigCharacter = contact.getLastName().isEmpty() ? ' ' : contact.getLastName().toUpperCase().charAt(0);
                    if (i == 0) {
                        ContactHeader header = new ContactHeader();
                        header.setHeader("" + firstBigCharacter);

                        contactsSectionModel.getFiltredListOfContacts().add(header);
                        contactsSectionModel.getFiltredListOfContacts().add(contact);
                    } else {
                        ContactsModel previosContact = contacts.get(i - 1);
                        char firstBigCharacterOfPreviosContact = previosContact.getLastName().isEmpty() ? ' ' : previosContact.getLastName().toUpperCase().charAt(0);

                        if (firstBigCharacterOfPreviosContact < firstBigCharacter) {
                            ContactHeader header = new ContactHeader();
                            header.setHeader("" + firstBigCharacter);
                            contactsSectionModel.getFiltredListOfContacts().add(header);
                        }

                        contactsSectionModel.getFiltredListOfContacts().add(contact);
                    }
                }

                Log_OC.i("filter", "on filter downloaded");
                // Three more broadcasts with fixed action strings go out before the SAVE one, all
                // from the background thread.
                Intent refreshIntent = new Intent("REFRESH_CONTACTS");
                context.sendBroadcast(refreshIntent);

                Intent widgetRefreshIntent = new Intent("contacts_widget_refresh");
                context.sendBroadcast(widgetRefreshIntent);

                Intent downloadIntent = new Intent("downloadContactsList");
                context.sendBroadcast(downloadIntent);

                sendBroadcast(context, Action.SAVE);
            }
        });

        realm.close();
    }

    /**
     * Nothing is prepared here: filtering writes only the separate filtered list, so the full list
     * is never replaced.
     */
    @Override
    public void startFilter(SectionModel model) {

    }

    /**
     * Nothing to restore, for the same reason as in startFilter.
     */
    @Override
    public void cancelFilter(SectionModel model) {

    }

    /**
     * Maps an Action to one of the three actions above and delivers it through
     * Context.sendBroadcast. A null context sends nothing, so the service can run without one.
     */
    private void sendBroadcast(Context context, Action action) {
        Intent intent = new Intent();
        switch (action) {
            case SAVE:
                intent.setAction(CONTACTS_SAVE_FINISHED);
                break;
            case LOAD:
                intent.setAction(CONTACTS_LOAD_FINISHED);
                break;
            case FILTER:
                intent.setAction(CONTACTS_FILTER_FINISHED);
                break;
        }

        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
