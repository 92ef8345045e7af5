// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the knowledge base service (api/knowledgebase/) that KnowledgeBaseService searches and rates through.
package stubs.servers.servicestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class KnowledgeBaseMethods {

    // A folder, so that its Rate is not the incident service's Rate.
    static final String FOLDER = "/api/knowledgebase/";

    private KnowledgeBaseMethods() {
    }

    static void register(ServiceStoreServer server) {
        server.addFolder(FOLDER, new ServiceMethod() {
            @Override
            public ServiceReply call(ServiceCall call) {
                String method = call.getFolderPath().replaceAll("^/+", "");
                if (method.equalsIgnoreCase("Portal/KBArticles")) {
                    return articles(call);
                }
                if (method.equalsIgnoreCase("Rate")) {
                    return rate(call);
                }
                return ServiceReply.error(404, "EndpointNotFoundException", "Endpoint not found: " + method);
            }
        }, "GET", "POST");
    }

    /** Portal/KBArticles?s=TEXT: {"Articles": [...]}, the articles that ServiceStoreModel.searchKnowledgeArticles finds. */
    static ServiceReply articles(ServiceCall call) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Fragment article : call.getModel().searchKnowledgeArticles(call.getParameter("s"))) {
            list.add(article(call, article));
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("Articles", list);
        return ServiceReply.json(json);
    }

    /** Rate with {"Id": the article's ObjectId, "Comments", "Rate": 1 to 5}: keeps the user's rating, answers the article. */
    static ServiceReply rate(ServiceCall call) {
        JsonObject body = call.getJsonBody().getAsJsonObject();
        JsonElement id = body.get("Id");
        JsonElement rate = body.get("Rate");
        JsonElement comments = body.get("Comments");
        Fragment article = call.getModel().getKnowledgeArticle(id == null || id.isJsonNull() ? null : id.getAsString());
        if (article == null) {
            return ServiceReply.error(404, "ObjectNotFoundException", "No article " + id);
        }
        if (rate == null || rate.isJsonNull()) {
            throw new IllegalArgumentException("The rating has no Rate");
        }
        call.getModel().addKnowledgeRating(article, call.getUser().getId(), rate.getAsInt(),
                comments == null || comments.isJsonNull() ? "" : comments.getAsString());
        return ServiceReply.json(article(call, article));
    }

    /**
     * {"ObjectId", "ArticleId", "Subject", "Solution" (HTML), "TypeName", "CreatorFirstName", "CreatorLastName",
     * "CreatedOn" ("/Date(ms+0000)/"), "RatingAverage", "AllowRating" (whether the caller has not rated it yet)}.
     */
    static Map<String, Object> article(ServiceCall call, Fragment article) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("ObjectId", article.getObjectId());
        for (String name : new String[] {"ArticleId", "Subject", "Solution", "TypeName", "CreatorFirstName",
                "CreatorLastName"}) {
            json.put(name, article.get(name));
        }
        Object created = article.get("CreatedOn");
        json.put("CreatedOn", created instanceof Number ? "/Date(" + created + "+0000)/" : null);
        json.put("RatingAverage", call.getModel().getKnowledgeRatingAverage(article));
        json.put("AllowRating", call.getModel().canRateKnowledgeArticle(article, call.getUser().getId()));
        return json;
    }
}
