/*
 * Models one address book group that colleagues can be synced into. It carries two independent
 * flags: which group the user picked, and which one the last sync finished into.
 */
package pl.dorvovio.matrix.model.contacts;

import pl.dorvovio.matrix.model.Model;

/**
 * A group of the device's address book that the colleagues are synchronised into. Checked marks
 * the group chosen in the management screen, synced the group of the last finished sync.
 */
public class ContactGroup extends Model {

    /**
     * Row id of the group in the address book.
     */
    private String id;
    private String name;
    /**
     * Both flags start false and nothing here keeps them in step, so a group can be checked
     * without being synced, or the reverse.
     */
    private boolean checked = false;
    private boolean synced = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
