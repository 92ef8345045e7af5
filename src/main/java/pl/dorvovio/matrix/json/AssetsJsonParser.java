/*
 * Turns a JSON array of asset records into a list of Asset objects sorted by Asset's natural
 * ordering. parseList reads the tree with Jackson, maps each element through parseObject, and then
 * sorts the whole list.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.model.supportArea.Asset;

public class AssetsJsonParser extends pl.dorvovio.matrix.json.JsonParser<Asset> {

    @Override
    public Asset parseObject(JsonNode node) {
        Asset asset = new Asset();

        // node.get reads only direct fields with exact key spelling, so keys such as "displayName"
        // and "targerId" must match the JSON exactly.
        asset.setID(getNodeValue(node.get("ID")));
        asset.setDisplayName(getNodeValue(node.get("displayName")));
        asset.setInventoryNumber(getNodeValue(node.get("InventoryNumber")));
        asset.setModel(getNodeValue(node.get("Model")));
        asset.setSkuName(getNodeValue(node.get("SkuName")));
        asset.setSkuManufacturerName(getNodeValue(node.get("SkuManufacturerName")));
        asset.setTargerId(getNodeValue(node.get("targerId")));

        return asset;
    }

    @Override
    public List<Asset> parseList(String jsonStr) throws IOException {
        List<Asset> listOfAssets = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(jsonStr);
        // A root that is not an array, such as a single object, gives an empty list rather than an
        // error.
        if (root.isArray()) {
            Iterator<JsonNode> iterator = root.iterator();
            while (iterator.hasNext()) {
                JsonNode node = iterator.next();
                Asset asset = parseObject(node);
                listOfAssets.add(asset);
            }
        }

        // Sorts in place with Asset's compareTo, so the returned order can differ from the order
        // in the JSON.
        Collections.sort(listOfAssets);
        return listOfAssets;
    }
}
