/*
 * Marker type shared by knowledge base list entries, Article among them.
 */
package pl.dorvovio.matrix.view.fragments.knowledge;

public interface ArticleListItem {}
