/*
 * Read-only Gson holder for an agreement's id and its display text; keys not in the JSON stay
 * null.
 */
package pl.dorvovio.matrix.json.service_desk;

import com.google.gson.annotations.SerializedName;

/**
 * One service level agreement row, as Gson reads it.
 */
public class ServiceLevelAgreementJsonParser {

    @SerializedName("ID")
    private String id;

    @SerializedName("DisplayString")
    private String displayString;

    public String getId() {
        return id;
    }

    public String getDisplayString() {
        return displayString;
    }
}
