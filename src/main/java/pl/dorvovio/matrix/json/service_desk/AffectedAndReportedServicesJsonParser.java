/*
 * Gson target for one service entry: each SerializedName key fills the field below it, and the
 * getters expose the values read-only.
 */
package pl.dorvovio.matrix.json.service_desk;

import com.google.gson.annotations.SerializedName;

/**
 * One catalog service row offered as reported or affected service, as Gson reads it.
 */
public class AffectedAndReportedServicesJsonParser {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * The service number.
     */
    @SerializedName("ArticleID")
    private String articleID;

    @SerializedName("Description")
    private String description;

    /**
     * Kept as the text the server sends; nothing here loads or resolves the image. Keys absent
     * from the JSON leave their fields null.
     */
    @SerializedName("SSPImagePath")
    private String sspImagePath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArticleID() {
        return articleID;
    }

    public String getDescription() {
        return description;
    }

    public String getSspImagePath() {
        return sspImagePath;
    }
}
