/*
 * Filters incidents against a trimmed phrase kept in two forms: lowercased for the subject, and as
 * typed for the ticket number.
 */
package pl.dorvovio.matrix.utils.search;

import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;

/**
 * Finds incidents whose subject contains the phrase (ignoring case) or whose ticket number
 * contains it.
 */
public class SearchServiceDesk extends SearchTask<Incident> {

    private final String phrase;

    public SearchServiceDesk(List<Incident> data, String filter) {
        super(data, filter != null ? filter.trim() : "");
        // Lowercased once here, so match does not redo it for every incident.
        this.phrase = this.filter.toLowerCase(Locale.getDefault());
    }

    @Override
    protected boolean match(Incident item) {
        // The subject is compared in lowercase, but the ticket number without case folding, so
        // letters in it must be typed in matching case. Null fields never match.
        return (item.getSubject() != null && item.getSubject().toLowerCase(Locale.getDefault()).contains(phrase))
                || (item.getTicketNumber() != null && item.getTicketNumber().contains(this.filter));
    }
}
