/*
 * Provides the non-interactive letter row that groups the contact list; every state query answers
 * with a constant.
 */
package pl.dorvovio.matrix.model.contacts;

import java.io.Serializable;

/**
 * Section row of the contact list holding the initial of the last names that follow it. It is
 * never selected or checked and is never stored.
 */
public class ContactHeader implements ContactListItem, Serializable {

    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    /**
     * Headers cannot be selected, so this does nothing.
     */
    @Override
    public void setSelected(boolean bool) {
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * Always false, like isSelected, whatever setSelected was given.
     */
    @Override
    public boolean isChecked() {
        return false;
    }
}
