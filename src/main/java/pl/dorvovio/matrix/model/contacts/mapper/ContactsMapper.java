/*
 * Converts contacts field by field between the in-memory ContactsModel and the stored
 * ContactsRealmModel, and turns a stored list into a sorted in-memory list. getRealmContacts and
 * getContacts mirror each other, with one difference on each side. The save direction replaces a
 * null id with an empty string. The load direction replaces a null first name, last name or gender
 * with an empty string. getContactsList relies on that load-side rule, because its comparator
 * calls toUpperCase on both names without a null check.
 */
package pl.dorvovio.matrix.model.contacts.mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.contacts.realmModel.ContactsRealmModel;

public class ContactsMapper {

    /**
     * Copies every stored field of a contact into a new, unmanaged Realm object; nothing is written
     * to the database here.
     */
    public static ContactsRealmModel getRealmContacts(ContactsModel contact) {
        ContactsRealmModel realmContact = new ContactsRealmModel();
        // A null id is stored as an empty string, and the reverse mapping copies the id unchanged,
        // so a contact mapped without an id reads back with an empty id, not null.
        realmContact.setId(contact.getId() == null ? "" : contact.getId());
        realmContact.setFirstName(contact.getFirstName());
        realmContact.setLastName(contact.getLastName());
        realmContact.setJobPosition(contact.getJobPosition());
        realmContact.setBisnessPhone(contact.getBisnessPhone());
        realmContact.setMobilePhone(contact.getMobilePhone());
        realmContact.setEmail(contact.getEmail());
        realmContact.setStreet(contact.getStreet());
        realmContact.setCity(contact.getCity());
        realmContact.setCostCenter(contact.getCostCenter());
        realmContact.setZipCode(contact.getZipCode());
        realmContact.setCountry(contact.getCountry());
        realmContact.setCountryId(contact.getCountryId());
        realmContact.setExpressionObjectId(contact.getExpressionObjectId());
        realmContact.setGender(contact.getGender());
        realmContact.setDisplayName(contact.getDisplayName());
        realmContact.setUserType(contact.getUserType());
        realmContact.setLat(contact.getLat());
        realmContact.setLng(contact.getLng());
        // The selected and checked flags are copied in both directions, so the selection state of
        // a contact survives a save and a load.
        realmContact.setSelected(contact.isSelected());
        realmContact.setChecked(contact.isChecked());
        realmContact.setObjectId(contact.getObjectId());
        realmContact.setImagePath(contact.getImagePath());
        realmContact.setWidth(contact.getWidth());
        realmContact.setHeight(contact.getHeight());
        realmContact.setPhotoExist(contact.isPhotoExist());
        return realmContact;
    }

    /**
     * Reverse of getRealmContacts; both must be changed together when a field is added.
     */
    public static ContactsModel getContacts(ContactsRealmModel realmContact) {
        ContactsModel contact = new ContactsModel();
        contact.setId(realmContact.getId());
        // The list headers read the first character of the last name, so names are never null.
        contact.setFirstName(realmContact.getFirstName() == null ? "" : realmContact.getFirstName());
        contact.setLastName(realmContact.getLastName() == null ? "" : realmContact.getLastName());
        contact.setJobPosition(realmContact.getJobPosition());
        contact.setBisnessPhone(realmContact.getBisnessPhone());
        contact.setMobilePhone(realmContact.getMobilePhone());
        contact.setEmail(realmContact.getEmail());
        contact.setStreet(realmContact.getStreet());
        contact.setCity(realmContact.getCity());
        contact.setCostCenter(realmContact.getCostCenter());
        contact.setZipCode(realmContact.getZipCode());
        contact.setCountry(realmContact.getCountry());
        contact.setCountryId(realmContact.getCountryId());
        contact.setExpressionObjectId(realmContact.getExpressionObjectId());
        // Only gender, first name and last name are null-guarded in this direction; every other
        // string may come back null.
        contact.setGender(realmContact.getGender() == null ? "" : realmContact.getGender());
        contact.setDisplayName(realmContact.getDisplayName());
        contact.setUserType(realmContact.getUserType());
        contact.setLat(realmContact.getLat());
        contact.setLng(realmContact.getLng());
        contact.setSelected(realmContact.isSelected());
        contact.setChecked(realmContact.isChecked());
        contact.setObjectId(realmContact.getObjectId());
        contact.setImagePath(realmContact.getImagePath());
        contact.setWidth(realmContact.getWidth());
        contact.setHeight(realmContact.getHeight());
        contact.setPhotoExist(realmContact.isPhotoExist());
        return contact;
    }

    /**
     * Maps the stored contacts sorted by last name, then first name, ignoring case: the database
     * service puts a letter header before each new initial and relies on this order.
     */
    public static List<ContactsModel> getContactsList(List<ContactsRealmModel> realmContacts) {
        List<ContactsModel> contacts = new ArrayList<ContactsModel>();
        // A null input gives an empty, modifiable list instead of null, so callers can iterate
        // over it or add to it without a check.
        if (realmContacts == null) {
            return contacts;
        }
        for (ContactsRealmModel realmContact : realmContacts) {
            contacts.add(getContacts(realmContact));
        }
        // Sorting runs after mapping, so the comparator sees the empty-string defaults set by
        // getContacts and never calls toUpperCase on a null name.
        Collections.sort(contacts, new Comparator<ContactsModel>() {
            @Override
            public int compare(ContactsModel lhs, ContactsModel rhs) {
                // Both names are upper-cased in the default locale before compareTo, so "nowak"
                // and "Nowak" tie and fall through to the first name. For example, ("Nowak",
                // "anna") against ("nowak", "Piotr") compares ANNA with PIOTR and puts Anna first.
                int result = lhs.getLastName().toUpperCase().compareTo(rhs.getLastName().toUpperCase());
                if (result == 0) {
                    result = lhs.getFirstName().toUpperCase().compareTo(rhs.getFirstName().toUpperCase());
                }
                return result;
            }
        });
        return contacts;
    }
}
