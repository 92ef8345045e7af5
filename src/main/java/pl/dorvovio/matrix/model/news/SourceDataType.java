/*
 * Origins of a news item; NewsMapper persists each constant by name().
 */
package pl.dorvovio.matrix.model.news;

public enum SourceDataType {
    WS,
    FACEBOOK,
    TWITTER
}
