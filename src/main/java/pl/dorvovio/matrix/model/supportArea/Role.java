/*
 * Pairs the id of a role with the label shown for it, using plain getters and setters without
 * checks.
 */
package pl.dorvovio.matrix.model.supportArea;

import pl.dorvovio.matrix.model.Model;

/**
 * A role an incident can be forwarded to.
 */
public class Role extends Model {

    private String id;
    /**
     * This is display text only; the role is identified by id.
     */
    private String displayString;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }
}
