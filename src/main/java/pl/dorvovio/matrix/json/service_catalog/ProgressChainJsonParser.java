/*
 * Turns a JSON progress chain into OrderProgressChain steps, each with an image, two text lines, a
 * title, an active flag and a formatted creation date. parseObject recurses into ChildItems.
 * parseList returns a flat list in which each top-level step is followed by its direct children.
 * Each level ensures a step is marked active: parseObject always forces the last child of a step
 * active, and parseList forces the last list entry active only when no top-level step was.
 */
package pl.dorvovio.matrix.json.service_catalog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.JsonParser;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;

public class ProgressChainJsonParser extends JsonParser<OrderProgressChain> {

    public static final String IMAGE_SKIN_ID = "ImageSkinID";
    public static final String IMAGE_URL = "ImageUrl";
    public static final String IS_ACTIVE_STEP = "IsActiveStep";
    public static final String TEXT_1 = "Text1";
    public static final String TEXT_2 = "Text2";
    public static final String TITLE = "Title";
    public static final String CHILD = "ChildItems";
    public static final String CREATED_DATE = "CreatedDate";

    @Override
    public OrderProgressChain parseObject(JsonNode node) {
        OrderProgressChain progressChain = new OrderProgressChain();

        List<OrderProgressChain> children = new ArrayList<>();

        progressChain.setImageSkinId(getNodeValue(node.get(IMAGE_SKIN_ID)));

        String imagePath = getNodeValue(node.get(IMAGE_URL));

        if (imagePath != null)
            progressChain.setImagePath(imagePath);

        progressChain.setActiveStep(Boolean.valueOf(getNodeValue(node.get(IS_ACTIVE_STEP))));
        progressChain.setLine1(getNodeValue(node.get(TEXT_1)));
        progressChain.setLine2(getNodeValue(node.get(TEXT_2)));
        progressChain.setTitle(getNodeValue(node.get(TITLE)));

        String createOn = getNodeValue(node.get(CREATED_DATE));

        // Formats in UK day/month/year order, using the JVM's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);

        if (createOn != null && !createOn.isEmpty()) {
            // strip the "/Date(" prefix and the last seven characters to keep the millisecond value
            createOn = createOn.replace("/Date(", "");

            // For example, "/Date(1000+0000)/" loses its prefix to become "1000+0000)/", and
            // cutting seven characters leaves "1000" milliseconds. Long.parseLong throws
            // NumberFormatException if anything but digits remains.
            createOn = createOn.substring(0, createOn.length() - 7);
            Date date = new Date(Long.parseLong(createOn));

            createOn = df.format(date);

            progressChain.setCreatedDate(createOn);
        }

        JsonNode childNode = node.get(CHILD);
        if (childNode != null && childNode.isArray()) {
            Iterator<JsonNode> it = childNode.getElements();

            while (it.hasNext()) {
                children.add(parseObject(it.next()));
            }
            // The last child is always forced active, whatever IsActiveStep values its siblings
            // carried.
            if (children.size() > 0) {
                children.get(children.size() - 1).setActiveStep(true);
            }
        }
        progressChain.setChild(children);

        return progressChain;

    }

    @Override
    public List<OrderProgressChain> parseList(String jsonStr) throws IOException {
        List<OrderProgressChain> progress = new ArrayList<>();

        ObjectMapper mapper = new ObjectMapper();

        // Null input gives an empty list.
        if (jsonStr != null) {
            JsonNode coreNode = mapper.readTree(jsonStr);

            boolean anyActive = false;

            Iterator<JsonNode> it = coreNode.getElements();

            while (it.hasNext()) {
                JsonNode node = it.next();
                OrderProgressChain p = parseObject(node);

                // Only top-level steps count here; each child list already has its own active step
                // from parseObject.
                if (p.isActiveStep())
                    anyActive = true;

                progress.add(p);
                if (p.getChild().size() > 0) {
                    // Children are added right after their parent, but their own children are not
                    // added to this list.
                    for (OrderProgressChain child : p.getChild()) {
                        progress.add(child);
                    }
                }
            }

            // If no top-level step was active, the last entry is forced active, and that entry may
            // be a child of the final step.
            if (progress.size() > 0 && !anyActive)
                progress.get(progress.size() - 1).setActiveStep(true);
        }

        return progress;

    }


}
