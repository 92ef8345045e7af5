/*
 * Bridges Volley's HurlStack to callers that expect Apache HTTP responses. performRequest wraps
 * the caller's Request in the private VolleyRequest and runs executeRequest on the calling thread.
 * It then copies the status, headers and body stream into a BasicHttpResponse. No Volley queue or
 * cache is involved; the request's retry policy only supplies its timeout.
 */
package pl.dorvovio.matrix.io.net.trustall;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import pl.dorvovio.matrix.json.client.RequestMethodEnum;

/**
 * Volley's HttpURLConnection stack, run synchronously for one {@link Request} at a time and
 * answering with an Apache HttpResponse. HTTPS connections use the SSLSocketFactory given here (the
 * caller's SSLContext decides which certificates are trusted; with none the platform default is
 * used), and the default HostnameVerifier in force when the connection is made. The answer of
 * any status is returned, with the error body for a 4xx/5xx status, so the caller can check it.
 */
public class TrustAllHurlStack extends HurlStack {

    /**
     * This is the request's initial timeout, which HurlStack applies to connecting and reading.
     * With zero retries and a backoff multiplier of 1, it is never extended.
     */
    private static final int TIMEOUT_MS = 60000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public TrustAllHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }

    /**
     * Sends the request and waits for the answer. The entity is never null: an answer without a
     * body gets an empty one. Its content must be read (or closed) to free the connection.
     */
    public HttpResponse performRequest(Request request, Map<String, String> additionalHeaders) throws IOException {
        com.android.volley.toolbox.HttpResponse response;
        try {
            // Volley's HttpResponse is a different type from the Apache one returned here. A null
            // header map is replaced by an empty one so that no null is passed on.
            response = executeRequest(new VolleyRequest(request),
                    additionalHeaders != null ? additionalHeaders : Collections.<String, String>emptyMap());
        } catch (AuthFailureError e) {
            // AuthFailureError, which getBody also uses for an unreadable file, is rethrown as
            // IOException so callers handle a single exception type.
            throw new IOException(e);
        }

        BasicHttpResponse apacheResponse = new BasicHttpResponse(
                new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), response.getStatusCode(), ""));
        BasicHttpEntity entity = new BasicHttpEntity();
        // Every header is copied. Content-Type and Content-Encoding are also set on the entity, so
        // code reading the entity sees them too.
        for (Header header : response.getHeaders()) {
            apacheResponse.addHeader(new BasicHeader(header.getName(), header.getValue()));
            if ("Content-Type".equalsIgnoreCase(header.getName())) {
                entity.setContentType(header.getValue());
            } else if ("Content-Encoding".equalsIgnoreCase(header.getName())) {
                entity.setContentEncoding(header.getValue());
            }
        }
        InputStream content = response.getContent();
        if (content != null) {
            entity.setContent(content);
            entity.setContentLength(response.getContentLength());
        } else {
            // An answer without a body, such as a 204, gets a zero-length stream, so callers can
            // read it without checking for null.
            entity.setContent(new ByteArrayInputStream(new byte[0]));
            entity.setContentLength(0);
        }
        apacheResponse.setEntity(entity);
        return apacheResponse;
    }

    /**
     * Volley's view of a {@link Request}: its method, headers, content type and body (a text as
     * UTF-8, or a file's bytes).
     */
    private static class VolleyRequest extends com.android.volley.Request<Void> {

        private final Request request;

        VolleyRequest(Request request) {
            // The error listener can be null because this request is never put in a queue; errors
            // reach the caller as exceptions instead.
            super(getMethod(request.getMethod()), request.getUrl(), null);
            this.request = request;
            // There are zero retries and no caching, so the request is executed exactly once and
            // nothing is stored in Volley's cache.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
            setShouldCache(false);
        }

        private static int getMethod(RequestMethodEnum method) {
            // A null method, and any value not listed below, falls back to GET.
            if (method == null) {
                return Method.GET;
            }
            switch (method) {
                case POST:
                    return Method.POST;
                case PUT:
                    return Method.PUT;
                case DELETE:
                    return Method.DELETE;
                default:
                    return Method.GET;
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            // A copy is returned, so the caller's header map itself is never handed out.
            Map<String, String> headers = new HashMap<>();
            if (request.getHeaders() != null) {
                headers.putAll(request.getHeaders());
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            // Without an explicit content type, Volley's default body content type is used.
            return request.getContentType() != null ? request.getContentType() : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Only File gets special handling. Any other object, such as a JSON object or a
            // String, is sent as its toString() encoded in UTF-8.
            Object data = request.getData();
            if (data == null) {
                return null;
            }
            if (data instanceof File) {
                try {
                    return readFile((File) data);
                } catch (IOException e) {
                    throw new AuthFailureError("Cannot read " + data, e);
                }
            }
            return data.toString().getBytes(UTF_8);
        }

        private static byte[] readFile(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                // The array is sized from file.length() and filled in a loop because one read may
                // return fewer bytes than asked for. A read of -1 ends the loop early.
                byte[] bytes = new byte[(int) file.length()];
                int offset = 0;
                while (offset < bytes.length) {
                    int read = in.read(bytes, offset, bytes.length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
                return bytes;
            } finally {
                in.close();
            }
        }

        @Override
        protected Response<Void> parseNetworkResponse(NetworkResponse response) {
            // Volley's Request requires these parsing and delivery hooks, but only executeRequest
            // runs this request and no queue dispatches it.
            return Response.success(null, null);
        }

        @Override
        protected void deliverResponse(Void response) {
        }
    }
}
