/*
 * Filters knowledge base articles by a case-insensitive substring match of the trimmed phrase
 * against subject or solution. The phrase is lowercased once in the constructor.
 */
package pl.dorvovio.matrix.utils.search;

import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.knowledge.Article;

/**
 * Finds knowledge base articles whose subject or solution contains the phrase, ignoring case.
 */
public class SearchKnowledge extends SearchTask<Article> {

    public SearchKnowledge(List<Article> data, String filter) {
        super(data, filter != null ? filter.trim().toLowerCase(Locale.getDefault()) : "");
    }

    @Override
    protected boolean match(Article item) {
        return contains(item.getSubject()) || contains(item.getSolution());
    }

    private boolean contains(String value) {
        // A null subject or solution simply does not match.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(this.filter);
    }
}
