/*
 * Reads a catalog list with Jackson, keeps only entries that carry an id, and sorts them by
 * ranking before returning. parseList does the unwrapping, filtering and sorting; parseObject only
 * maps the four columns of one entry into a UserCatalog.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.UserCatalog;

/**
 * Parses the GetUserCatalogs reply: either a plain array of catalogs or an object holding them
 * under "Catalogs". The list comes back ordered by ranking and can be added to.
 */
public class UserCatalogsParser extends JsonParser<UserCatalog> {

    private static final String CATALOGS = "Catalogs";
    private static final String ID = "Id";
    private static final String NAME = "Name";
    private static final String CURRENCY_CODE = "CurrencyCode";
    private static final String RANKING = "Ranking";

    @Override
    public UserCatalog parseObject(JsonNode node) {
        UserCatalog catalog = new UserCatalog();
        catalog.setCatalogID(getNodeValue(node.get(ID)));
        catalog.setName(getNodeValue(node.get(NAME)));
        catalog.setCurrencyCode(getNodeValue(node.get(CURRENCY_CODE)));
        // Ranking is read as an int because the comparator in parseList orders on it.
        catalog.setRanking(getNodeValueInt(node.get(RANKING)));
        return catalog;
    }

    /**
     * Null or blank text gives an empty list; entries without an id are skipped.
     */
    @Override
    public List<UserCatalog> parseList(String jsonStr) throws IOException {
        List<UserCatalog> catalogs = new ArrayList<>();
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return catalogs;
        }

        JsonNode root = new ObjectMapper().readTree(jsonStr);
        // An object root is replaced by its "Catalogs" member. When that member is missing, root
        // becomes null and the result is an empty list.
        if (root != null && root.isObject()) {
            root = root.get(CATALOGS);
        }
        if (root != null && root.isArray()) {
            Iterator<JsonNode> it = root.getElements();
            while (it.hasNext()) {
                JsonNode node = it.next();
                if (node.isObject()) {
                    UserCatalog catalog = parseObject(node);
                    // The id is set through setCatalogID and read back through getId. isEmpty is
                    // called on it directly, so this relies on a non-null value.
                    if (!catalog.getId().isEmpty()) {
                        catalogs.add(catalog);
                    }
                }
            }
        }

        // Sorts by ranking in ascending order. Collections.sort is stable, so catalogs with equal
        // ranking keep their order from the reply; rankings 3, 1, 3 come back as 1, 3, 3 with the
        // two 3s in input order.
        Collections.sort(catalogs, new Comparator<UserCatalog>() {
            @Override
            public int compare(UserCatalog lhs, UserCatalog rhs) {
                // Comparing instead of subtracting keeps the result right even for rankings near
                // the int limits, where a difference would overflow.
                return lhs.getRanking() < rhs.getRanking() ? -1 : (lhs.getRanking() == rhs.getRanking() ? 0 : 1);
            }
        });
        return catalogs;
    }
}
