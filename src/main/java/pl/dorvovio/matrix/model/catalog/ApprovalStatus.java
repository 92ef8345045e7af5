/*
 * Maps numeric codes to approval states: getByNumber gives PROCESSING for 0, PROCEED for 1 and
 * PENDING for any other value, so the codes do not follow the ordinals.
 */
package pl.dorvovio.matrix.model.catalog;

public enum ApprovalStatus{
    PENDING, PROCESSING, PROCEED;

    public static ApprovalStatus getByNumber(int number){
        switch(number){
            case 0:
                return PROCESSING;
            case 1:
                return PROCEED;
            default:
                return PENDING;
        }
    }
}
