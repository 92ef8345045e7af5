/*
 * Contract for a contact list row: a header flag, settable selection, and checked state.
 */
package pl.dorvovio.matrix.model.contacts;

public interface ContactListItem {

    boolean isHeader();
    void setSelected(boolean bool);
    boolean isSelected();
    boolean isChecked();

}
