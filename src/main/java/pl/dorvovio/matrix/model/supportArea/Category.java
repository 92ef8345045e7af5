/*
 * Stores a category's id, display name, parent id and parent name, and its default impact,
 * priority and urgency. Every value is a string kept as given, with no link to Impact or Priority
 * objects. It is Serializable, so it can be passed as a single value.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class shape, and changing
 * the fields or methods breaks reading of data serialized earlier.
 */
public class Category implements Serializable {
    protected String cATdefaultImpact;
    protected String cATdefaultPriority;
    protected String cATdefaultUrgency;
    protected String cATdisplayName;
    protected String cATitemID;
    protected String cATparentDisplayName;
    protected String cATparentID;

    public String getcATdisplayName() {
        return cATdisplayName;
    }

    public void setcATdisplayName(String cATdisplayName) {
        this.cATdisplayName = cATdisplayName;
    }

    public String getcATitemID() {
        return cATitemID;
    }

    public void setcATitemID(String cATitemID) {
        this.cATitemID = cATitemID;
    }

    public String getcATdefaultImpact() {
        return cATdefaultImpact;
    }

    public void setcATdefaultImpact(String cATdefaultImpact) {
        this.cATdefaultImpact = cATdefaultImpact;
    }

    public String getcATdefaultUrgency() {
        return cATdefaultUrgency;
    }

    public void setcATdefaultUrgency(String cATdefaultUrgency) {
        this.cATdefaultUrgency = cATdefaultUrgency;
    }

    public void setcATdefaultPriority(String cATdefaultPriority) { this.cATdefaultPriority = cATdefaultPriority; }

    public void setcATparentID(String cATparentID) { this.cATparentID = cATparentID; }

    public void setcATparentDisplayName(String cATparentDisplayName) { this.cATparentDisplayName = cATparentDisplayName; }

    /**
     * The parent fields stay null until their setters run, for example for a category saved
     * without a parent.
     */
    public String getcATparentDisplayName() { return cATparentDisplayName; }

    public String getcATparentID() { return cATparentID; }
}
