/*
 * Turns the text of a page feed reply into news models, kept in feed order. parse reads the tree
 * with Jackson and walks the "data" array. For each post that carries a message it builds one
 * model from the id, time, type, object id, link and picture. The private text helper turns
 * missing, null and empty values into null, so every check below is a plain null test.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;

/**
 * Reads a Graph API page feed, {"data":[{"id", "message", "created_time", "type", "object_id"},
 * ...]}, into news items. Posts without a message are left out; an error reply or a reply without
 * "data" gives an empty list.
 */
public class FacebookNewsParser {

    /**
     * Names of the fields read from the reply and from each element of its data array.
     */
    private static final String DATA = "data";
    private static final String ID = "id";
    private static final String MESSAGE = "message";
    private static final String CREATED_TIME = "created_time";
    private static final String TYPE = "type";
    private static final String OBJECT_ID = "object_id";
    private static final String PICTURE = "picture";
    private static final String LINK = "link";

    /**
     * Graph API times look like "2016-03-05T10:15:30+0000".
     */
    private static final String GRAPH_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static List<NewsModel> parse(String jsonStr) throws IOException {
        List<NewsModel> news = new ArrayList<>();
        if (jsonStr == null || jsonStr.trim().isEmpty()) {
            return news;
        }

        // Text that is not JSON makes readTree throw IOException, which reaches the caller; only
        // null or blank text gives an empty list.
        JsonNode root = new ObjectMapper().readTree(jsonStr);
        JsonNode data = root == null ? null : root.get(DATA);
        if (data == null || !data.isArray()) {
            return news;
        }

        // One format is made per call and shared by all posts of this reply. Locale.US keeps
        // parsing independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat(GRAPH_DATE_FORMAT, Locale.US);
        Iterator<JsonNode> it = data.getElements();
        while (it.hasNext()) {
            JsonNode post = it.next();
            String message = text(post.get(MESSAGE));
            if (message == null) {
                continue;
            }

            // A post with no time, or one the format cannot read, keeps the epoch (time 0) instead
            // of being dropped.
            Date date = new Date(0);
            String createdTime = text(post.get(CREATED_TIME));
            if (createdTime != null) {
                try {
                    date = format.parse(createdTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String id = text(post.get(ID));
            // The post id fills both id arguments of the model; a post without an id passes null
            // for both.
            NewsModel model = new NewsModel(id, id, null, message, date, SourceDataType.FACEBOOK);
            model.setType(text(post.get(TYPE)));
            model.setObjectID(text(post.get(OBJECT_ID)));
            model.setLink(text(post.get(LINK)));
            String picture = text(post.get(PICTURE));
            // Only a non-empty picture marks the model as having a photo.
            if (picture != null) {
                model.setImagePath(picture);
                model.setPhotoExist(true);
            }
            news.add(model);
        }
        return news;
    }

    /**
     * Numbers give their text too, e.g. 42 gives "42".
     */
    private static String text(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        String value = node.asText();
        return value.isEmpty() ? null : value;
    }
}
