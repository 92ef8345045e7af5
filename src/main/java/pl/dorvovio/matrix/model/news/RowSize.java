/*
 * Three size kinds a news row can take, with no attached values.
 */
package pl.dorvovio.matrix.model.news;

public enum RowSize {
    BIG_NEWS,
    HALF_WIDTH_NEWS,
    HALF_HEIGHT_NEWS
}
