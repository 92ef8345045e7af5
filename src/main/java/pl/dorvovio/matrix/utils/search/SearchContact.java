/*
 * Matches contact rows against a phrase lowercased once at construction. Both name orders are
 * built, so a query spanning first and last name is found.
 */
package pl.dorvovio.matrix.utils.search;

import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;

/**
 * Finds contacts whose first name, last name, full name ("first last" or "last first"), e-mail
 * address or job position contains the phrase, ignoring case. Header rows never match.
 */
public class SearchContact extends SearchTask<ContactListItem> {

    public SearchContact(List<ContactListItem> data, String filter) {
        super(data, filter != null ? filter.trim().toLowerCase(Locale.getDefault()) : "");
    }

    @Override
    protected boolean match(ContactListItem item) {
        // Rejecting headers and other item types first keeps the cast below from failing.
        if (item.isHeader() || !(item instanceof ContactsModel)) {
            return false;
        }
        ContactsModel contact = (ContactsModel) item;
        // Missing names become blank, so the joined names never contain the word null. With first
        // name A and last name B, the phrase "b a" matches through the second order.
        String first = contact.getFirstName() != null ? contact.getFirstName() : "";
        String last = contact.getLastName() != null ? contact.getLastName() : "";
        return contains(first) || contains(last)
                || contains(first + " " + last) || contains(last + " " + first)
                || contains(contact.getEmail()) || contains(contact.getJobPosition());
    }

    private boolean contains(String value) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(this.filter);
    }
}
