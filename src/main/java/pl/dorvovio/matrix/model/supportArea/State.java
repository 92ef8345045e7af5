/*
 * Stores one state option as an id, an item number and a display name, all strings. To compare the
 * item number with IncidentState values or Constants codes, callers must parse it first.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

public class State implements Serializable {
    protected String sTitemID;
    protected String sTitemNumber;
    protected String sTdisplayName;

    public String getsTitemID() {
        return sTitemID;
    }

    public void setsTitemID(String sTitemID) {
        this.sTitemID = sTitemID;
    }

    public String getsTitemNumber() {
        return sTitemNumber;
    }

    public void setsTitemNumber(String sTitemNumber) {
        this.sTitemNumber = sTitemNumber;
    }

    public String getsTdisplayName() {
        return sTdisplayName;
    }

    public void setsTdisplayName(String sTdisplayName) {
        this.sTdisplayName = sTdisplayName;
    }
}
