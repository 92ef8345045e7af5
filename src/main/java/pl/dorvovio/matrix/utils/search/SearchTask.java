package pl.dorvovio.matrix.utils.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Task filtering a data set by a search string
 */
public abstract class SearchTask<T> {

    /**
     * Filtering string
     */
    protected String filter = "";

    /**
     * Initialize task instance
     */
    public SearchTask(List<T> data, String filter) {
        // The data argument is not stored; the list to filter is passed later to filter().
        this.filter = filter;
    }

    /**
     * Filter data set
     */
    public List<T> filter(List<T> data) {
        // With an empty filter the same list instance is returned, not a copy.
        List<T> resultList = data;

        //region Apply filtering
        if (!this.filter.isEmpty()) {
            // Create final (data) list
            resultList = new ArrayList<>();
            // Iterate over data
            for (T item : data) {
                // Skip empty entries
                if (item == null) {
                    // Null items are dropped only when a filter is set; an empty filter keeps
                    // them.
                    continue;
                }
                // Control with matching filtering
                if (this.match(item)) {
                    resultList.add(item);
                }
            }
        }
        //endregion
        return resultList;
    }

    /*
     * Check if input matches the filter string
     * @return boolean true - if input matches the condition.
     * Otherwise false
     */
    protected abstract boolean match(T item);
}
