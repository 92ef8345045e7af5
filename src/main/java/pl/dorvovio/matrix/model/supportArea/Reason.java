/*
 * Stores one reason option as an id, an item number, a display name, a position and a state. Each
 * value is a string stored unchanged. Unlike Impact, Priority and State, it extends Model, so it
 * can be passed wherever a Model is expected.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;

import pl.dorvovio.matrix.model.Model;

public class Reason extends Model  implements Serializable {
    protected String rEitemID;
    protected String rEitemNumber;
    protected String rEdisplayName;
    protected String rEposition;
    /**
     * The state is kept as a string, not as an IncidentState, so mapping it to a state code is
     * left to callers.
     */
    protected String rEstate;

    public String getrEitemID() {
        return rEitemID;
    }

    public void setrEitemID(String rEitemID) {
        this.rEitemID = rEitemID;
    }

    public String getrEitemNumber() {
        return rEitemNumber;
    }

    public void setrEitemNumber(String rEitemNumber) {
        this.rEitemNumber = rEitemNumber;
    }

    public String getrEdisplayName() {
        return rEdisplayName;
    }

    public void setrEdisplayName(String rEdisplayName) {
        this.rEdisplayName = rEdisplayName;
    }

    public String getrEposition() {
        return rEposition;
    }

    public void setrEposition(String rEposition) {
        this.rEposition = rEposition;
    }

    public String getrEstate() {
        return rEstate;
    }

    public void setrEstate(String rEstate) {
        this.rEstate = rEstate;
    }
}
