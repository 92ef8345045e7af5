/*
 * Reads knowledge-base articles from the "Articles" node of a JSON response into Article objects.
 * parseList finds that node anywhere in the tree and runs each element through parseObject.
 * parseObject turns a "/Date(...)" creation timestamp into short and full UK-style dates, rounds
 * the rating average, and copies the text fields.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import pl.dorvovio.matrix.model.knowledge.Article;

public class KnowledgBaseJsonParser extends JsonParser<Article> {

    @Override
    public List<Article> parseList(String jsonStr) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        List<Article> articles = new ArrayList<Article>();
        // A null input, or a response without an Articles node, gives an empty list.
        if (jsonStr != null) {
            JsonNode coreNode = mapper.readTree(jsonStr).findValue("Articles");
            if (coreNode != null) {
                Iterator<JsonNode> it = coreNode.getElements();
                while (it.hasNext()) {
                    ObjectNode node = (ObjectNode) it.next();
                    Article model = parseObject(node);
                    if (model != null) {
                        articles.add(model);
                    }
                }
            }
        }

        return articles;
    }

    @Override
    public Article parseObject(JsonNode node) {
        Article article = new Article();

        String createOn = node.findValue("CreatedOn").asText();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy", Locale.UK);
        // "hh" is the 12-hour field, and the pattern has no AM/PM marker.
        SimpleDateFormat dfFull = new SimpleDateFormat("dd:MM:yyyy hh:mm:ss", Locale.UK);

        // A JSON null reads as the text "null", so such articles get no creation dates.
        if (!createOn.equals("null")) {
            createOn = createOn.replace("/Date(", "");
            // Removes "/Date(" and then the last seven characters. Example:
            // "/Date(1400000000000+0200)/" becomes "1400000000000+0200)/" and then
            // "1400000000000", read as milliseconds since the epoch; the offset digits are not
            // used.
            createOn = createOn.substring(0, createOn.length()-7);
            Date date = new Date(Long.parseLong(createOn));
            createOn = df.format(date);
            article.setCreateOn(createOn);
            article.setCreatedInFull(dfFull.format(date));
        }

        article.setAllowRating(node.findValue("AllowRating").asBoolean());
        article.setArticleId(node.findValue("ArticleId").asText());
        article.setCreator(node.findValue("CreatorFirstName").asText() + " " + node.findValue("CreatorLastName").asText());
        double rating = node.findValue("RatingAverage").asDouble();
        // Rounds to one decimal place: 3.46 becomes 34.6, rounds to 35, then divides back to 3.5.
        rating = Math.round( rating * 10.0 ) / 10.0;

        article.setRatingAvarage(rating);
        article.setSolution(node.findValue("Solution").asText());
        article.setTypeName(node.findValue("TypeName").asText());
        article.setSubject(node.findValue("Subject").asText());
        article.setObjectId(node.findValue("ObjectId").asText());

        return article;
    }
}
