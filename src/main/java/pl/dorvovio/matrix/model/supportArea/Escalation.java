/*
 * Lists escalation levels from NONE to HIGH; each value from 0 to 3 equals its ordinal.
 */
package pl.dorvovio.matrix.model.supportArea;

public enum Escalation {
    NONE        (0),
    NORMAL      (1),
    MEDIUM      (2),
    HIGH        (3);

    int value;

    Escalation(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
