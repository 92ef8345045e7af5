/*
 * Wraps the knowledge base web calls. Each URL starts from the base that ServiceFactory returns
 * for the stored context, and the HTTP work goes through a WebClient obtained from
 * WebClientFactory for that URL. getArticle sends a search request and returns the raw reply text,
 * while rateArticle posts a small JSON object. Connection, IO and server errors are passed on
 * through rethrowKnown; other exceptions are printed and the method returns null.
 */
package pl.dorvovio.matrix.services.knowledgebase;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class KnowledgeBaseService
{
    private Context context;

    public KnowledgeBaseService(Context context)
    {
        this.context = context;
    }

    public String getArticle(String article) throws WebConnectionException, IOException, ServerErrorException
    {
        // The search text goes straight into the s query parameter, e.g. a text abc yields base +
        // Portal/KBArticles?s=abc.
        String knowledgeDataUrl = ServiceFactory.getKnowledgeBaseServiceURL(context) + "Portal/KBArticles?s=" + article;
        return executeQuery(knowledgeDataUrl);
    }

    public String rateArticle(Article article, int rate, String comments) throws WebConnectionException, IOException, ServerErrorException
    {

        String knowledgeDataUrl = ServiceFactory.getKnowledgeBaseServiceURL(context) + "Rate";
        String jsonResult = null;
        WebClient client = WebClientFactory.getInstance(context, knowledgeDataUrl);
        try
        {
            JSONObject obj = new JSONObject();

            // The body identifies the article by getObjectId, not by the article id used for
            // searching.
            obj.put("Id", article.getObjectId());
            obj.put("Comments", comments);
            obj.put("Rate", rate);
            // The JSONObject itself is passed, unlike the two-argument executeQuery, which sends
            // obj.toString().
            jsonResult = client.DownloadData(knowledgeDataUrl, RequestMethodEnum.POST, obj);
        } catch (JSONException e)
        {
            // JSON errors are only printed, so the caller receives null and cannot tell such a
            // failure from an empty reply.
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
            // Any exception not matched there is swallowed, so null is returned.
            rethrowKnown(e);
        }
        return jsonResult;
    }

    /**
     * Network and server errors from DownloadData are passed on to the caller; other exceptions
     * are printed and return null.
     */
    private String executeQuery(String url) throws WebConnectionException, IOException, ServerErrorException
    {
        WebClient httpsClient = WebClientFactory.getInstance(context, url);
        String json = null;
        try
        {
            json = httpsClient.DownloadData(url);
        } catch (Exception e)
        {
            e.printStackTrace();
            rethrowKnown(e);
        }
        return json;
    }

    /**
     * Prints every exception, network ones included, and returns null instead of rethrowing.
     */
    private String executeQuery(String url, JSONObject obj) throws WebConnectionException, IOException, ServerErrorException
    {
        WebClient httpsClient = WebClientFactory.getInstance(context, url);
        String json = null;
        try
        {
            json = httpsClient.DownloadData(url, RequestMethodEnum.POST, obj.toString());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns normally when e matches none of the three types, leaving the caller to fall through
     * to its null result; the casts are needed because e is typed as Exception.
     */
    private static void rethrowKnown(Exception e) throws WebConnectionException, IOException, ServerErrorException
    {
        if (e instanceof WebConnectionException) throw (WebConnectionException) e;
        if (e instanceof IOException) throw (IOException) e;
        if (e instanceof ServerErrorException) throw (ServerErrorException) e;
    }
}
