/*
 * Records whether one navigation tab is allowed, reading the server's JSON through Gson and
 * persisting it in Realm under the tab id.
 */
package pl.dorvovio.matrix.model.account.realmModel;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Permission for one navigation tab (a Tabs id), as GetTabulatorPermissions answers it and as the
 * accounts store it. Keyed by the tab id, so an account that saves a tab replaces the stored row.
 */
public class Tab extends RealmObject {

    /**
     * Gson reads the key as "Id", "id" or "ID" and writes it as "Id". A missing key leaves the
     * empty default, and Realm rejects null.
     */
    @SerializedName(value = "Id", alternate = {"id", "ID"})
    @PrimaryKey
    @Required
    private String id = "";

    /**
     * When the key is absent from the JSON this stays false, so the tab counts as not allowed.
     */
    @SerializedName(value = "Allowed", alternate = {"allowed", "IsAllowed"})
    private boolean allowed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
