/*
 * Realm-persisted contact record that Gson can also serialize, since every field carries @Expose
 * and so is kept by a Gson instance built to exclude fields without it. The id field is the Realm
 * primary key and must be non-null; the other fields are plain data with direct getters and
 * setters. These include the list flags selected and checked, which are therefore stored and
 * serialized along with the contact data. Boxed types for userType, lat and lng let null mean no
 * value, while width, height and the boolean flags fall back to 0 and false.
 */
package pl.dorvovio.matrix.model.contacts.realmModel;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class ContactsRealmModel extends RealmObject {
    /**
     * Every new instance starts with the same default id, so each contact needs its own id set
     * before more than one is saved, because a primary key must be unique within the Realm table.
     */
    @Expose
    @PrimaryKey
    @Required
    private String id = "";
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String jobPosition;
    @Expose
    private String BisnessPhone;
    @Expose
    private String mobilePhone;
    @Expose
    private String email;
    @Expose
    private String street;
    @Expose
    private String city;
    @Expose
    private String costCenter;
    @Expose
    private String zipCode;
    @Expose
    private String country;
    @Expose
    private String countryId;
    @Expose
    private String expressionObjectId;
    @Expose
    private String gender;
    @Expose
    private String displayName;
    /**
     * Integer rather than int, so a missing user type stays null instead of becoming 0; unboxing a
     * null from getUserType into an int throws NullPointerException.
     */
    @Expose
    private Integer userType ;
    /**
     * Coordinates start null rather than 0.0, so a contact without a location can be told apart
     * from one at latitude and longitude zero.
     */
    @Expose
    private Double lat = null;
    @Expose
    private Double lng = null;
    @Expose
    private boolean selected;
    @Expose
    private boolean checked;
    @Expose
    private String objectId;
    @Expose
    private String imagePath;
    /**
     * Width and height stay 0 until a setter runs, so any code dividing one by the other, for
     * example to get an aspect ratio, must handle that zero.
     */
    @Expose
    private int width;
    @Expose
    private int height;


    /**
     * Starts false, so a contact reports no photo until setPhotoExist(true) is called, whatever
     * imagePath holds; this class does not keep the two in step.
     */
    @Expose
    private boolean photoExist = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getBisnessPhone() {
        return BisnessPhone;
    }

    /**
     * The field name is capitalised, so this setter assigns without a this. prefix; the parameter
     * name differs only in case and does not shadow the field.
     */
    public void setBisnessPhone(String bisnessPhone) {
        BisnessPhone = bisnessPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getExpressionObjectId() {
        return expressionObjectId;
    }

    public void setExpressionObjectId(String expressionObjectId) {
        this.expressionObjectId = expressionObjectId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isPhotoExist() {
        return photoExist;
    }

    public void setPhotoExist(boolean photoExist) {
        this.photoExist = photoExist;
    }
}
