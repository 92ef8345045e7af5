/*
 * Gson maps a time tracking JSON object onto these fields through their capitalised SerializedName
 * keys. The class offers getters only, so entries are read as they arrive.
 */
package pl.dorvovio.matrix.model.service_desk;

import com.google.gson.annotations.SerializedName;

import pl.dorvovio.matrix.model.Model;

/**
 * One time tracking entry of an incident as the incident service returns it. Begin and end are
 * server dates ("/Date(ms)/"), the activity type is the value of an activity type entry.
 */
public class TimeTrack extends Model {

    /**
     * The raw server text is kept as it is; no date parsing happens in this class.
     */
    @SerializedName("Begin")
    private String begin;

    @SerializedName("End")
    private String end;

    /**
     * Gson leaves this at 0 when the JSON has no Minutes key, because the field is a primitive.
     */
    @SerializedName("Minutes")
    private int minutes;

    @SerializedName("ActivityType")
    private String activityType;

    @SerializedName("Description")
    private String description;

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getDescription() {
        return description;
    }
}
