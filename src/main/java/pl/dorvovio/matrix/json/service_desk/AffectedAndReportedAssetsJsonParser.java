/*
 * Plain holder that Gson fills from one JSON object, matching each SerializedName key to its
 * field. It has only getters, so values are set solely by deserialization.
 */
package pl.dorvovio.matrix.json.service_desk;

import com.google.gson.annotations.SerializedName;

/**
 * One asset row (SPSAssetClassBase) offered as reported or affected asset, as Gson reads it.
 */
public class AffectedAndReportedAssetsJsonParser {

    /**
     * Every field is a String. A key missing from the JSON leaves its field null, so callers must
     * handle null.
     */
    @SerializedName("ID")
    private String id;

    @SerializedName("DisplayString")
    private String displayString;

    @SerializedName("DisplayExpression")
    private String displayExpression;

    @SerializedName("Position")
    private String position;

    @SerializedName("Value")
    private String value;

    public String getId() {
        return id;
    }

    public String getDisplayString() {
        return displayString;
    }

    public String getDisplayExpression() {
        return displayExpression;
    }

    public String getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }
}
