/*
 * Filter settings for an incident list: show-only flags, state, urgency and contact choices with
 * display names, a creation-date lower bound and a sort order. Some fields carry Gson names for
 * the JSON form. A freshly built Filter holds exactly the values isDefault tests for, so it counts
 * as default. clone gives a shallow field copy, and deepClone gives a copy made by a serialization
 * round trip.
 */
package pl.dorvovio.matrix.model.service_desk;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import pl.dorvovio.matrix.model.Model;

public class Filter extends Model implements Serializable, Cloneable {

    private String filterName;

    @SerializedName("ShowOnlyOpen")
    private boolean showOnlyOpenIncidents = false;

    private boolean showOnlyMyIncidents = false;

    /**
     * 0 is the unfiltered value that isDefault expects; urgency below follows the same rule.
     */
    @SerializedName("State")
    private Integer filterByState = 0;

    private String filterByStateName;

    @SerializedName("UrgencyName")
    private String filterByUrgencyName;

    @SerializedName("Contact")
    private String filterByContactName = null;

    /**
     * Separate from filterByContactName; isDefault treats the filter as changed if either one is
     * non-null.
     */
    private String filterByContact = null;

    @SerializedName("Urgency")
    private Integer filterByUrgency = 0;

    /**
     * Null means there is no date bound, which isDefault requires.
     */
    @SerializedName("CreateDateAfter")
    private Long createDateAfter = null;

    /**
     * DATE is the default sort, and isDefault treats any other choice as a change.
     */
    private SortBy sortBy = SortBy.DATE;

    public Filter() {
    }

    public Long getCreateDateAfter() {
        return createDateAfter;
    }

    public void setCreateDateAfter(Long createDateAfter) {
        this.createDateAfter = createDateAfter;
    }

    public String getFilterByContact() {
        return filterByContact;
    }

    public void setFilterByContact(String filterByContact) {
        this.filterByContact = filterByContact;
    }

    public Integer getFilterByState() {
        return filterByState;
    }

    public void setFilterByState(Integer filterByState) {
        this.filterByState = filterByState;
    }

    public Integer getFilterByUrgency() {
        return filterByUrgency;
    }

    public void setFilterByUrgency(Integer filterByUrgency) {
        this.filterByUrgency = filterByUrgency;
    }

    public boolean isShowOnlyMyIncidents() {
        return showOnlyMyIncidents;
    }

    public void setShowOnlyMyIncidents(boolean showOnlyMyIncidents) {
        this.showOnlyMyIncidents = showOnlyMyIncidents;
    }

    public boolean isShowOnlyOpenIncidents() {
        return showOnlyOpenIncidents;
    }

    public void setShowOnlyOpenIncidents(boolean showOnlyOpenIncidents) {
        this.showOnlyOpenIncidents = showOnlyOpenIncidents;
    }

    public String getFilterByContactName() {
        return filterByContactName;
    }

    public void setFilterByContactName(String filterByContactName) {
        this.filterByContactName = filterByContactName;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }


    public String getFilterByStateName() {
        return filterByStateName;
    }

    public void setFilterByStateName(String filterByStateName) {
        this.filterByStateName = filterByStateName;
    }

    public String getFilterByUrgencyName() {
        return filterByUrgencyName;
    }

    public void setFilterByUrgencyName(String filterByUrgencyName) {
        this.filterByUrgencyName = filterByUrgencyName;
    }

    /**
     * Makes a shallow copy through Object.clone, which is allowed because the class implements
     * Cloneable. Every field declared here is a primitive or an immutable object, so the copy
     * shares no mutable state through them. The catch yields null only if cloning is refused.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Copies the object by writing it to an in-memory byte array with Java serialization and
     * reading it back. Any IOException or ClassNotFoundException is swallowed and null is
     * returned, so callers must check the result.
     */
    public Object deepClone() {
        Filter clone = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(this);

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            clone = (Filter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {

        }
        return clone;
    }



    /**
     * True only when the sort is DATE, both show-only flags are false, state and urgency are 0,
     * and contact, contact name and date bound are null. filterName and the state and urgency
     * display names are ignored. State and urgency must be non-null, because comparing them with 0
     * unboxes them. For example, a filter that differs only by urgency 2 returns false.
     */
    public static boolean isDefault(Filter filter) {
        Boolean isDefault = true;
        if (filter.getSortBy() != SortBy.DATE) {
            isDefault = false;
        }
        if (filter.isShowOnlyOpenIncidents()) {
            isDefault = false;
        }
        if (filter.isShowOnlyMyIncidents()) {
            isDefault = false;
        }
        if (filter.getFilterByState() != 0) {
            isDefault = false;
        }
        if (filter.getFilterByContactName() != null) {
            isDefault = false;
        }
        if (filter.getFilterByContact() != null) {
            isDefault = false;
        }
        if (filter.getFilterByUrgency() != 0) {
            isDefault = false;
        }
        if (filter.getCreateDateAfter() != null) {
            isDefault = false;
        }
        return isDefault;
    }



    public enum SortBy {
        DATE(1),
        ESCALATION(2),
        CONTACT_PERSON(3);

        int value;

        SortBy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps codes 1, 2 and 3 to DATE, ESCALATION and CONTACT_PERSON; any other code, such as 0,
         * returns null.
         */
        public static SortBy getSortBy(int value) {
            SortBy sortBy;
            switch (value) {
                case 1:
                    sortBy = SortBy.DATE;
                    break;
                case 2:
                    sortBy = SortBy.ESCALATION;
                    break;
                case 3:
                    sortBy = SortBy.CONTACT_PERSON;
                    break;
                default:
                    sortBy = null;
                    break;
            }
            return sortBy;
        }
    }
}
