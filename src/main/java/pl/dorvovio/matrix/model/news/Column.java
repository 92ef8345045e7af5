package pl.dorvovio.matrix.model.news;

/**
 * One column of a news grid Row.
 */
public class Column {
}
