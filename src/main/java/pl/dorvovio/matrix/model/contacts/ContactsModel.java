/*
 * Holds one colleague's directory data for the contact list: names, job, phones, address parts,
 * gender, directory state and, once known, map coordinates. Two views are computed on demand: a
 * display name that falls back to first and last name, and a one-line address that skips empty
 * parts. The list state is the selected and checked flags from ContactListItem. Identity rests on
 * the id alone, through equals and hashCode.
 */
package pl.dorvovio.matrix.model.contacts;

import com.google.android.gms.maps.model.LatLng;

import pl.dorvovio.matrix.model.Model;

/**
 * A colleague from the user directory (SPSUserClassBase) as shown in the contact list. Two
 * contacts are equal when their ids are equal, so a refreshed copy replaces the old one in a list.
 */
public class ContactsModel extends Model implements ContactListItem {

    /**
     * Text that getFullAddress returns when the contact has no address part at all.
     */
    public static final String NO_ADDRESS = "none";

    /**
     * Compared in equals and hashed in hashCode. Change it only before the contact goes into a
     * hash-based set or map, or the contact stays filed under the old hash.
     */
    private String id = "";
    private String expressionObjectId;
    /**
     * First and last name start as empty strings rather than null, so the display name fallback
     * has text to join.
     */
    private String firstName = "";
    private String lastName = "";
    private String displayName;
    private String jobPosition;
    private String email;
    private String costCenter;
    private String BisnessPhone;
    private String mobilePhone;
    private String street;
    private String zipCode;
    private String city;
    private String country;
    private String countryId;
    /**
     * "2" is female; any other value is shown as male.
     */
    private String gender = "";
    /**
     * The directory state of the user; contacts in a state listed in the settings are left out.
     */
    private Integer userType;
    /**
     * Coordinates of the address once resolved; null until then.
     */
    private Double lat = null;
    /**
     * Set together with lat through setGeoPoint. If only one of the two is set, getGeoPoint still
     * returns null.
     */
    private Double lng = null;
    /**
     * Selected and checked are separate flags, both false for a new contact.
     */
    private boolean selected = false;
    private boolean checked = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpressionObjectId() {
        return expressionObjectId;
    }

    public void setExpressionObjectId(String expressionObjectId) {
        this.expressionObjectId = expressionObjectId;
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

    /**
     * The directory's display text; when none was given, first and last name.
     */
    public String getDisplayName() {
        // An empty directory value counts as missing too. For example, displayName "", firstName
        // "Anna" and lastName null give "Anna ", which trims to "Anna"; with both names empty the
        // result is "".
        if (displayName == null || displayName.isEmpty()) {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getBisnessPhone() {
        return BisnessPhone;
    }

    public void setBisnessPhone(String bisnessPhone) {
        BisnessPhone = bisnessPhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    /**
     * Street, then zip code and city, then country, joined by ", " and skipping empty parts, e.g.
     * "Main St 1, 12345 Town, Germany". With no part at all it returns NO_ADDRESS itself.
     */
    public String getFullAddress() {
        StringBuilder address = new StringBuilder();
        append(address, street);
        // Zip code and city are joined by a space and trimmed as one part: zip "12345 " and city "
        // Town" give "12345 Town". With only a zip the part is just "12345", and with neither it
        // is empty and append skips it.
        String zipAndCity = ((zipCode == null ? "" : zipCode.trim()) + " " + (city == null ? "" : city.trim())).trim();
        append(address, zipAndCity);
        append(address, country);
        // The builder is still empty only when every part was null or blank, for example street "
        // ", no zip, no city and a null country.
        if (address.length() == 0) {
            return NO_ADDRESS;
        }
        return address.toString();
    }

    /**
     * Adds the trimmed part with a ", " separator only when something came before, so the result
     * never starts or ends with a comma. Null or blank parts add nothing.
     */
    private static void append(StringBuilder builder, String part) {
        if (part != null && !part.trim().isEmpty()) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(part.trim());
        }
    }

    /**
     * The resolved position of the address, or null while it is not known.
     */
    public LatLng getGeoPoint() {
        if (lat == null || lng == null) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    public void setGeoPoint(LatLng point) {
        // Null clears both coordinates, so getGeoPoint returns null again.
        if (point == null) {
            lat = null;
            lng = null;
        } else {
            lat = point.latitude;
            lng = point.longitude;
        }
    }

    /**
     * True when the directory holds a picture of the contact.
     */
    public boolean hasPhoto() {
        // imagePath is inherited from Model; an empty path counts as no photo.
        return imagePath != null && !imagePath.isEmpty();
    }

    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is only a list state and plays no part in equals.
        this.selected = selected;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Checked is likewise left out of equals and hashCode.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsModel)) {
            return false;
        }
        ContactsModel other = (ContactsModel) o;
        // Only ids count: two contacts with the same id are equal even when their names or
        // addresses differ, and two null ids are equal.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal contacts share a hash; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
