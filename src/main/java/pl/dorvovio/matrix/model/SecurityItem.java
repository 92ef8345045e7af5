/*
 * Rows of the security list report their adapter view type ordinal.
 */
package pl.dorvovio.matrix.model;

public interface SecurityItem {

    int getViewType();
}
