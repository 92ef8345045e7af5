/*
 * Generic pick-list entry that holds an identifier, a label, an optional display expression, a
 * position and a stored value, all as strings. It has no logic of its own. The text shown to the
 * user and the value sent to the server are separate fields, so a caller has to read the one it
 * needs.
 */
package pl.dorvovio.matrix.model.service_desk;

import pl.dorvovio.matrix.model.Model;

/**
 * An entry of a service desk pick list (activity types, availabilities, error types,
 * notification modes, ...): the object id, the shown text, the position in the list and the
 * value the server stores for it. Assets also carry their display expression.
 */
public class DefaultListItem extends Model {

    private String id;
    private String displayString;
    private String displayExpression;
    /**
     * The position is kept as a string, so any ordering by it is textual; for example, "10" sorts
     * before "9".
     */
    private String position;
    private String value;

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

    public String getDisplayExpression() {
        return displayExpression;
    }

    public void setDisplayExpression(String displayExpression) {
        this.displayExpression = displayExpression;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
