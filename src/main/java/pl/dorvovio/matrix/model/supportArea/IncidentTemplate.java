/*
 * Holds the editable fields of an incident: text fields, category identifiers and default levels,
 * plus the chosen Category, Impact and Urgency objects. ID and summary start with non-null values,
 * while the other fields start as null or 0. clone returns a field-by-field copy, so a form can
 * work on a copy and keep the original intact.
 */
package pl.dorvovio.matrix.model.supportArea;

import pl.dorvovio.matrix.model.Model;

/**
 * A quick call template, also used as the form state of a ticket being written: subject
 * (displayName), description (body) and the chosen category, impact and urgency. A new template
 * has the id "0", which stands for "without template"; its summary is the subject the server
 * template had, so a ticket is linked to the template only while its subject is unchanged.
 */
public class IncidentTemplate extends Model implements Cloneable {

    private String ID = "0";
    private String displayName;
    /**
     * Summary starts as an empty string, so comparing it with a subject needs no null check.
     */
    private String summary = "";
    private String body;
    private String categoryName;
    private String categoryItemID;
    /**
     * The three category defaults are primitives, so they read 0 until their setters are called.
     */
    private int categoryDefaultImpact;
    private int categoryDefaultUrgency;
    private int categoryDefaultPriority;
    /**
     * The chosen objects are set apart from categoryName and categoryItemID, so the two can
     * disagree when only one of them is updated.
     */
    private Category category;
    private Impact impact;
    private Urgency urgenty;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryItemID() {
        return categoryItemID;
    }

    public void setCategoryItemID(String categoryItemID) {
        this.categoryItemID = categoryItemID;
    }

    public void setCategoryDefaultImpact(int categoryDefaultImpact) {
        this.categoryDefaultImpact = categoryDefaultImpact;
    }

    public void setCategoryDefaultUrgency(int categoryDefaultUrgency) {
        this.categoryDefaultUrgency = categoryDefaultUrgency;
    }

    public void setCategoryDefaultPriority(int categoryDefaultPriority) {
        this.categoryDefaultPriority = categoryDefaultPriority;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Impact getImpact() {
        return impact;
    }

    public void setImpact(Impact impact) {
        this.impact = impact;
    }

    public Urgency getUrgenty() {
        return urgenty;
    }

    public void setUrgenty(Urgency urgenty) {
        this.urgenty = urgenty;
    }

    /**
     * Shallow copy: category, impact and urgency are shared with the original, which the screens
     * only replace, never change.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The return type is Object, so callers have to cast the result to IncidentTemplate.
        return super.clone();
    }
}
