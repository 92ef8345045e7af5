/*
 * Stores a person's profile: ids for the person, cost centre, location and country; names and an
 * image path; job, mail, department and phone numbers; gender and company; and a postal address.
 * It adds a selection flag for list use. Every data field is a String passed through
 * lowercase-style accessors such as getfirstName, with no validation, so null or empty values
 * reach callers unchanged. The class is Serializable, so a whole Person, including its selection,
 * can be passed or stored as one value.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

public class Person implements Serializable {

    /**
     * The data fields are protected, so subclasses and classes in this package can read or write
     * them without the setters.
     */
    protected String itemID;
    protected String firstName;
    protected String lastName;
    protected String imagePath;
    protected String costCenterID;
    protected String locationID;
    protected String countryID;
    protected String jobPosition;
    protected String mailAddress;
    protected String department;
    protected String businessPhone;
    protected String mobilePhone;
    /**
     * Gender is free text; no allowed set of values is checked.
     */
    protected String gender;
    protected String company;
    protected String country;
    protected String city;
    protected String zipCode;
    protected String street;
    /**
     * Unlike the data fields this is private. It is not transient, so serialization keeps the
     * selection, and a restored Person comes back as selected as it was.
     */
    private boolean selected = false;


    public String getitemID() {
        return itemID;
    }

    public void setitemID(String itemID) {
        this.itemID = itemID;
    }

    public String getfirstName() {
        return firstName;
    }

    public void setfirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getlastName() {
        return lastName;
    }

    public void setlastName(String lastName) {
        this.lastName = lastName;
    }

    public String getimagePath() {
        return imagePath;
    }

    public void setimagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getcostCenterID() {
        return costCenterID;
    }

    public void setcostCenterID(String costCenterID) {
        this.costCenterID = costCenterID;
    }

    public String getlocationID() {
        return locationID;
    }

    public void setlocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getcountryID() {
        return countryID;
    }

    public void setcountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getjobPosition() {
        return jobPosition;
    }

    public void setjobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getmailAddress() {
        return mailAddress;
    }

    public void setmailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getdepartment() {
        return department;
    }

    public void setdepartment(String department) {
        this.department = department;
    }

    public String getbusinessPhone() {
        return this.businessPhone;
    }

    public void setbusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public String getmobilePhone() {
        return this.mobilePhone;
    }

    public void setmobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getgender() {
        return this.gender;
    }

    public void setgender(String gender) {
        this.gender = gender;
    }

    public String getcompany() {
        return this.company;
    }

    public void setcompany(String company) {
        this.company = company;
    }

    public String getcountry() {
        return this.country;
    }

    public void setcountry(String country) {
        this.country = country;
    }

    public String getcity() {
        return this.city;
    }

    public void setcity(String city) {
        this.city = city;
    }

    public String getzipCode() {
        return this.zipCode;
    }

    public void setzipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getstreet() {
        return this.street;
    }

    public void setstreet(String street) {
        this.street = street;
    }

    /**
     * Only this Person's flag changes, and no other Person is cleared when one is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
