/*
 * Holds integer incident state codes, 200 to 205 with 2 for unknown, which match the values in
 * IncidentState. It also holds an EMPTY_ID string.
 */
package pl.dorvovio.matrix.model.supportArea;

public class Constants {

    public static String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

    /* Incident states */
    public static final int INCIDENT_STATE_NEW = 200;
    public static final int INCIDENT_STATE_ASSIGNED = 201;
    public static final int INCIDENT_STATE_INPROGRESS = 202;
    public static final int INCIDENT_STATE_ONHOLD = 203;
    public static final int INCIDENT_STATE_CLOSED = 204;
    public static final int INCIDENT_STATE_ACCEPTED = 205;
    public static final int INCIDENT_STATE_UNKNOWN = 2;

}
