/*
 * Stores one priority option as an id, an item number and a display name, all strings kept as
 * given. The item number is never parsed, so callers must convert it before any numeric
 * comparison.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

public class Priority implements Serializable {
    protected String pRitemID;
    protected String pRitemNumber;
    protected String pRdisplayName;

    public String getpRitemID() {
        return pRitemID;
    }

    public void setpRitemID(String pRitemID) {
        this.pRitemID = pRitemID;
    }

    public String getpRitemNumber() {
        return pRitemNumber;
    }

    public void setpRitemNumber(String pRitemNumber) {
        this.pRitemNumber = pRitemNumber;
    }

    public String getpRdisplayName() {
        return pRdisplayName;
    }

    public void setpRdisplayName(String pRdisplayName) {
        this.pRdisplayName = pRdisplayName;
    }
}
