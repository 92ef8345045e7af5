/*
 * Enumerates five view type constants with no fields or behaviour of their own.
 */
package pl.dorvovio.matrix.utils.quickReturn.enums;

public enum QuickReturnViewType {

    HEADER,
    FOOTER,
    BOTH,
    GOOGLE_PLUS,
    TWITTER
}
