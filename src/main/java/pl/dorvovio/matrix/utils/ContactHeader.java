/*
 * A ContactsModel subtype that adds no members and differs only by type.
 */
package pl.dorvovio.matrix.utils;

import pl.dorvovio.matrix.model.contacts.ContactsModel;

public class ContactHeader extends ContactsModel {

}
