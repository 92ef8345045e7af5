/*
 * Gson maps each SerializedName key to the field below it. The class has only getters, so rows are
 * read-only once parsed, and any key absent from a row leaves its field null.
 */
package pl.dorvovio.matrix.json.support;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a pick list (GetFragmentList of a pickup table, or a reason list) as Gson reads it;
 * the keys are the column names or aliases the queries ask for. Values come as text, whatever
 * their type on the server.
 */
public class DefaultListJsonParser {

    @SerializedName("ID")
    private String id;

    @SerializedName("DisplayString")
    private String displayString;

    /**
     * Position is kept as text, so sorting on it directly would compare strings ("10" before "9")
     * rather than numbers.
     */
    @SerializedName("Position")
    private String position;

    @SerializedName("Value")
    private String value;

    /**
     * The object state a reason belongs to; only reason lists carry it.
     */
    @SerializedName("State")
    private String state;

    public String getId() {
        return id;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }

    public String getState() {
        return state;
    }
}
