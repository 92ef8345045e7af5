/*
 * Stores one impact option as an id, an item number, a display name and a position, all strings
 * kept exactly as set. Because the position is text, sorting by it as strings puts "10" before
 * "9"; compare it as a number only after parsing.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

public class Impact implements Serializable {
    protected String iMPitemID;
    protected String iMPitemNumber;
    protected String iMPdisplayName;
    protected String iMPposition;


    public String getiMPitemID() {
        return iMPitemID;
    }

    public void setiMPitemID(String iMPitemID) {
        this.iMPitemID = iMPitemID;
    }

    public String getiMPitemNumber() {
        return iMPitemNumber;
    }

    public void setiMPitemNumber(String iMPitemNumber) {
        this.iMPitemNumber = iMPitemNumber;
    }

    public String getiMPdisplayName() {
        return iMPdisplayName;
    }

    public void setiMPdisplayName(String iMPdisplayName) {
        this.iMPdisplayName = iMPdisplayName;
    }

    public String getiMPposition() {
        return iMPposition;
    }

    public void setiMPposition(String iMPposition) {
        this.iMPposition = iMPposition;
    }
}
