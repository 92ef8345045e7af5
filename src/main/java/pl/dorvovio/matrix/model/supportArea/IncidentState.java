/*
 * Maps incident states to numeric codes. The declaration order (NEW, CLOSED, ONHOLD, ...) differs
 * from code order, so ordinal() and compareTo do not follow the codes; use getValue, for example
 * CLOSED gives 204.
 */
package pl.dorvovio.matrix.model.supportArea;

public enum IncidentState {
    NEW         (200),
    CLOSED      (204),
    ONHOLD      (203),
    INPROGRESS  (202),
    ASSIGNED    (201),
    ACCEPTED    (205),
    UNKNOWN     (2);

    int value;

    IncidentState(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
