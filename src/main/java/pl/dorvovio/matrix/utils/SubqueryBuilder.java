package pl.dorvovio.matrix.utils;

/**
 * allows for {entity} expands queries like:
 * {[subquery(serviceRequest as sr, sr.servicestatusHistoryList.value) as status,&$top=1]}
 */
public final class SubqueryBuilder {
    /**
     * Gives the URL-encoded alias form, e.g. ("name", "n") gives "name%20as%20n".
     */
    public static String build(String fieldName, String aliasName) {
        return fieldName + "%20as%20" + aliasName;
    }

    /**
     * The inner alias is always gs, e.g. ("t", "f", "a") gives
     * "%20subquery(t%20as%20gs,%20gs.f)%20as%20a".
     */
    public static String buildWithSubquery(String table, String fieldName, String aliasName) {
        return "%20subquery(" + table + "%20as%20gs,%20gs." + fieldName + ")%20as%20" + aliasName;
    }
}
