/*
 * Holds the start fields of one application as a Realm row keyed by the application name. All five
 * values are plain strings, and the class has no accessors other than the realmGet$ and realmSet$
 * pairs of FieldsRealmProxyInterface. Each of those reads or writes its field directly, with no
 * checks or conversion. Saving a row whose name already exists replaces the stored row.
 */
package pl.dorvovio.matrix.model.account.realmModel;

import io.realm.FieldsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm-persisted start fields of a MyWorkspace application (name, location, parameters,
 * working directory), keyed by the application name.
 */
public class Fields extends RealmObject implements FieldsRealmProxyInterface {

    /**
     * Realm refuses null for this key. A new instance starts with the empty string until
     * realmSet$applicationName is called.
     */
    @PrimaryKey
    @Required
    private String applicationName = "";

    /**
     * The description, location, parameters and working directory may each be null.
     */
    private String applicationDescription;

    private String applicationLocation;

    private String applicationParameters;

    private String applicationWorkingDirectory;

    /**
     * Like every getter here, returns the field as stored, null included.
     */
    @Override
    public String realmGet$applicationName() {
        return applicationName;
    }

    @Override
    public void realmSet$applicationName(String value) {
        this.applicationName = value;
    }

    @Override
    public String realmGet$applicationDescription() {
        return applicationDescription;
    }

    @Override
    public void realmSet$applicationDescription(String value) {
        this.applicationDescription = value;
    }

    @Override
    public String realmGet$applicationLocation() {
        return applicationLocation;
    }

    @Override
    public void realmSet$applicationLocation(String value) {
        this.applicationLocation = value;
    }

    @Override
    public String realmGet$applicationParameters() {
        return applicationParameters;
    }

    @Override
    public void realmSet$applicationParameters(String value) {
        this.applicationParameters = value;
    }

    @Override
    public String realmGet$applicationWorkingDirectory() {
        return applicationWorkingDirectory;
    }

    @Override
    public void realmSet$applicationWorkingDirectory(String value) {
        this.applicationWorkingDirectory = value;
    }
}
