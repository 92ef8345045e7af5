/*
 * Mutable, serializable holder of four string values for an urgency entry, each with a plain
 * getter and setter and no validation. The fields are protected, so subclasses can read them
 * directly.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

public class Urgency implements Serializable {
    /**
     * All four fields start as null, since no constructor fills them.
     */
    protected String uRitemID;
    protected String uRitemNumber;
    protected String uRdisplayName;
    protected String uRposition;

    public String getuRitemID() {
        return uRitemID;
    }

    public void setuRitemID(String uRitemID) {
        this.uRitemID = uRitemID;
    }

    public String getuRitemNumber() {
        return uRitemNumber;
    }

    public void setuRitemNumber(String uRitemNumber) {
        this.uRitemNumber = uRitemNumber;
    }

    public String getuRdisplayName() {
        return uRdisplayName;
    }

    public void setuRdisplayName(String uRdisplayName) {
        this.uRdisplayName = uRdisplayName;
    }

    public String getuRposition() {
        return uRposition;
    }

    public void setuRposition(String uRposition) {
        this.uRposition = uRposition;
    }
}
