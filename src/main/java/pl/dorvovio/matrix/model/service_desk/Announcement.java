/*
 * Service-desk announcement read from JSON by Gson, with field names mapped through
 * SerializedName. Visibility is an int code that matches the nested Visibility enum. isVisible
 * combines that code with the visibleFrom and visibleTo strings, turned into timestamps by
 * Tools.getTimeStamp, to decide whether the announcement shows now.
 */
package pl.dorvovio.matrix.model.service_desk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.utils.Tools;

public class Announcement extends Model implements Serializable {
	@SerializedName("ObjectId")
	private String id;
	@SerializedName("Subject")
	private String subject;
	@SerializedName("Message")
	private String message;
	@SerializedName("CreatedDate")
	private String createDate;
    @SerializedName("Visibility")
    private int visibility;
    @SerializedName("VisibleFrom")
    private String visibleFrom;
    @SerializedName("VisibleUntil")
    private String visibleTo;
    @SerializedName("IsRestricted")
    private boolean restricted;


	/**
	 * Sets visibility to -1, which matches no Visibility constant, so getEnumByValue returns null
	 * for it. Gson builds objects through this constructor, so an announcement whose JSON lacks
	 * Visibility keeps -1.
	 */
	public Announcement() {
        this.visibility = -1;
	}

	public Announcement(String id, String subject, String message, int visibility, String visibleFrom, String visibleTo, boolean restricted) {
		this.id = id;
		this.subject = subject;
        this.message = message;
        this.visibility = visibility;
        this.visibleFrom = visibleFrom;
        this.visibleTo = visibleTo;
        this.restricted = restricted;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

    public int getVisibility() {
        return visibility;
    }

    /**
     * True when now lies inside the inclusive window from visibleFrom to visibleTo, or when
     * visibility equals ALWAYS (1). getTimeInMillis gives epoch milliseconds whatever the
     * calendar's zone, so GMT+2 does not shift the compared value. Other codes only take part
     * through the window test: for example, code 3 with a window covering now still returns true.
     */
    public boolean isVisible() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        Long time = cal.getTimeInMillis();
        return (time >= Tools.getTimeStamp(this.visibleFrom) && time <= Tools.getTimeStamp(this.visibleTo)) || this.visibility == Visibility.ALWAYS.getValue();
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getVisibleFrom() {
        return visibleFrom;
    }

    public void setVisibleFrom(String visibleFrom) {
        this.visibleFrom = visibleFrom;
    }

    public String getVisibleTo() {
        return visibleTo;
    }

    public void setVisibleTo(String visibleTo) {
        this.visibleTo = visibleTo;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public enum Visibility {
        NEVER(0),
        ALWAYS(1),
        TIMESPAN(2),
        RETIRED(3);

        int value;

        Visibility(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the constants; returns null for any unknown code, such as -1.
         */
        public static Visibility getEnumByValue(int intValue) {
            Visibility[] values = values();
            int length = values.length;

            for (int i = 0; i < length; ++i) {
                Visibility position = values[i];
                if (position.getValue() == intValue) {
                    return position;
                }
            }

            return null;
        }
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
