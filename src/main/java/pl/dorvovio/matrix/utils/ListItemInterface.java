/*
 * Lets a list item report whether it is a header row.
 */
package pl.dorvovio.matrix.utils;

public interface ListItemInterface {
    boolean isHeaderItem();
}
