/*
 * Gson fills the three fields from the keys ID, FirstName and LastName. A missing key leaves its
 * field null, and there are no setters.
 */
package pl.dorvovio.matrix.json.service_desk;

import com.google.gson.annotations.SerializedName;

/**
 * One user that may be made responsible for an incident, as Gson reads it.
 */
public class ResponsiblePersonJsonParser {

    @SerializedName("ID")
    private String id;

    @SerializedName("FirstName")
    private String firstName;

    @SerializedName("LastName")
    private String lastName;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
