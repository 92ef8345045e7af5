/*
 * Converts a JSON collection of news items into NewsModel objects tagged with SourceDataType.WS.
 * parseList skips elements that are not objects, as well as items for which parseObject returns
 * null. parseObject decodes the "/Date(...)" timestamp, builds the model, and takes the first img
 * src in the message as the image path.
 */
package pl.dorvovio.matrix.json;

import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;

public class NewsJsonParser extends JsonParser<NewsModel> {
    @Override
    public List<NewsModel> parseList(String jsonStr) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        List<NewsModel> news = new ArrayList<>();
        JsonNode coreNode = mapper.readTree(jsonStr);
        Iterator<JsonNode> it = coreNode.getElements();

        while (it.hasNext()) {
            // The cast sits inside the try, so an element that is not an object is logged and
            // skipped instead of ending the loop; other exceptions from parseObject still
            // propagate.
            try {
                ObjectNode node = (ObjectNode) it.next();
                NewsModel model = parseObject(node);
                if (model != null) {
                    news.add(model);
                }
            } catch (ClassCastException exception) {
                exception.printStackTrace();
            }
        }

        return news;
    }

    @Override
    public NewsModel parseObject(JsonNode node) {
        NewsModel model;
        JsonNode id = node.findValue("ID");
        JsonNode date = node.findValue("CreatedDate");
        JsonNode expressionObjectId = node.findValue("Expression-ObjectID");
        JsonNode message = node.findValue("Message");
        JsonNode subject = node.findValue("Subject");
        // Strips "Date", the slashes and the parentheses, then splits on "+":
        // "/Date(1400000000000+0200)/" gives ["1400000000000", "0200"].
        String[] dateStrs = date.asText().replace("Date", "").replace("/", "").replace("(", "").replace(")", "").split("\\+");
        Long dateLong = 0L;
        if (dateStrs.length == 2) {
            // The part after "+" is parsed as a number and multiplied by 1000: "0200" adds 200 *
            // 1000 = 200000 ms.
            dateLong = Long.parseLong(dateStrs[0]) + Long.parseLong(dateStrs[1]) * 1000;
        } else {
            try {
                // A JSON null date leaves dateLong at 0, the epoch; any other text that fails to
                // parse, such as "1400000000000-0200", drops the item by returning null.
                if (!"null".equals(dateStrs[0])) {
                    dateLong = Long.parseLong(dateStrs[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        model = new NewsModel(expressionObjectId.asText(), id.asText(), subject.asText() ,message.asText(), new Date(dateLong), SourceDataType.WS);

        Spanned sp = Html.fromHtml(message.asText());
        String img = sp.toString();
        String s = "<img src=\"";
        // Searches the text form of the parsed message for the literal `<img src="` and takes the
        // characters up to the next double quote as the image path.
        if (img.indexOf(s) != -1) {
            int ix = img.indexOf(s) + s.length();
            model.setImagePath(img.substring(ix, img.indexOf("\"", ix + 1)));
        }

        // The object id is set to the ID value, while the constructor also received
        // Expression-ObjectID.
        model.setObjectId(model.getId());
        return model;
    }
}
