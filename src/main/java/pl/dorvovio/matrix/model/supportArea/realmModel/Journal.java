/*
 * Journal entries are stored in Realm and filled by Gson from server JSON, keyed by the server Id.
 * The empty-string defaults on createdDate and text mean a missing JSON key leaves "" instead of
 * null. Header has no default. The primitive visible flag stays false when VisibleInPortal is
 * absent, so such an entry counts as hidden from the portal.
 */
package pl.dorvovio.matrix.model.supportArea.realmModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One journal entry of an incident as GetJournalList returns it. The creation date is kept as the
 * display text the server sends; text is HTML.
 */
public class Journal extends RealmObject implements Serializable {

    /**
     * Because Id is the primary key, an entry fetched again with the same Id maps onto the same
     * stored row.
     */
    @PrimaryKey
    @SerializedName("Id")
    private String id;

    /**
     * Empty rather than null when the server sends none, so the adapter can call isEmpty directly.
     */
    @SerializedName("CreatedDate")
    private String createdDate = "";

    /**
     * Header has no default, so it is null when the server omits it.
     */
    @SerializedName("Header")
    private String header;

    @SerializedName("Text")
    private String text = "";

    /**
     * Whether the entry is shown to the requester in the portal.
     */
    @SerializedName("VisibleInPortal")
    private boolean visible;

    public Journal() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
