/*
 * Holds a latitude and longitude pair as plain strings; nothing is parsed or range-checked here,
 * so callers get back exactly the text that was set.
 */
package pl.dorvovio.matrix.model.contacts;

/**
 * Coordinates of an address as the geocoding service returns them, kept as its text.
 */
public class LocalizationData {

    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
