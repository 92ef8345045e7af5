/*
 * Describes one orderable catalog: its id, name, currency code and its place in the catalog menu.
 */
package pl.dorvovio.matrix.model.catalog;

import pl.dorvovio.matrix.model.Model;

/**
 * A service catalog the user may order from. An empty id marks the default catalog, which the
 * client adds itself in front of the server's catalogs.
 */
public class UserCatalog extends Model {

    private String catalogID;
    private String name;
    private String currencyCode;
    /**
     * Menu position among the catalogs; lower comes first.
     */
    private int ranking;

    /**
     * Reads catalogID; an empty value here means the default catalog.
     */
    public String getId() {
        return catalogID;
    }

    public void setCatalogID(String catalogID) {
        this.catalogID = catalogID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * An unset ranking is 0, which sorts before any positive ranking.
     */
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
