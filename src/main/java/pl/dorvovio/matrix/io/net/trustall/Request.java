/*
 * Holds the parts of one HTTP request as a plain value object: the URL, a header map, the method,
 * the content type, a payload and a payload kind from HttpRequestBuilder. After construction, only
 * the header map can be replaced through a setter, and the data field can be changed from within
 * this package.
 */
package pl.dorvovio.matrix.io.net.trustall;

import java.util.HashMap;
import java.util.Map;

import pl.dorvovio.matrix.io.net.HttpRequestBuilder;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;

public class Request {

    private Map<String, String> headers = new HashMap<>();
    private RequestMethodEnum method = RequestMethodEnum.GET;
    private String url;
    private String contentType;
    /**
     * Package-private, unlike the other fields, so code in this package can read or replace the
     * payload directly.
     */
    Object data;
    private HttpRequestBuilder.TypOfData type;

    public Request(
            String url,
            Map<String, String> headers,
            RequestMethodEnum method,
            String contentType,
            Object data,
            HttpRequestBuilder.TypOfData type) {

        this.url = url;
        // Stores the caller's map itself, so later changes to that map show up here; a null
        // argument replaces the empty HashMap from the field initializer.
        this.headers = headers;
        this.method = method;
        this.contentType = contentType;
        this.data = data;
        this.type = type;
    }

    public Request(String url) {
        // Plain GET form in which headers, content type, data and type are all null, so callers of
        // those getters must handle null.
        this(url, null, RequestMethodEnum.GET, null, null, null);
    }

    public String getUrl() {
        return this.url;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public RequestMethodEnum getMethod() {
        return this.method;
    }

    public String getContentType() {
        return this.contentType;
    }

    public Object getData() {
        return this.data;
    }

    public HttpRequestBuilder.TypOfData getType() {
        return this.type;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
