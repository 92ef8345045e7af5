package pl.dorvovio.matrix.io.net;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Client for the Service Store REST services. Every call sends the account's credentials and the
 * device culture, and asks for JSON. WebClientFactory picks the implementation.
 */
public interface WebClient {

    /**
     * GET url; the answer body as text.
     */
    String DownloadData(String url) throws ClientProtocolException, WebConnectionException, ServerErrorException;

    /**
     * Request with the given method; the first JSON object, if any, is the body of a POST.
     */
    String DownloadData(String url, RequestMethodEnum method, JSONObject... jsonObject)
            throws ClientProtocolException, WebConnectionException, ServerErrorException;

    /**
     * Request with the given method and a JSON text body (may be null).
     */
    String DownloadData(String url, RequestMethodEnum method, String body)
            throws ClientProtocolException, WebConnectionException, ServerErrorException;

    /**
     * GET url; the answer body as a stream (a file download).
     */
    InputStream DownloadStream(String url) throws ClientProtocolException, WebConnectionException, ServerErrorException;

    /**
     * GET url; the answer decoded as a picture, or null.
     */
    Bitmap DownloadPicture(String url) throws ClientProtocolException, WebConnectionException, ServerErrorException;

    /**
     * Sends the file as the request body; the answer body as text.
     */
    String SendData(String url, RequestMethodEnum method, File file)
            throws ClientProtocolException, WebConnectionException, ServerErrorException;
}
