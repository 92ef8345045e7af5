// Replacement for the product's Service Store / Service Desk server, used by the tests and the README's start
// command: the answer of a service method.
package stubs.servers.servicestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceReply {
    public static final String JSON = "application/json; charset=utf-8";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final int status;
    private final String contentType;
    private final byte[] body;

    public ServiceReply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with the value as JSON (maps, lists, strings, numbers, booleans, null). */
    public static ServiceReply json(Object value) {
        return json(200, value);
    }

    public static ServiceReply json(int status, Object value) {
        return new ServiceReply(status, JSON, GSON.toJson(value).getBytes(UTF8));
    }

    /** An error in the server's JSON form: {"ExceptionName": ..., "Message": ...}. */
    public static ServiceReply error(int status, String exceptionName, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("ExceptionName", exceptionName);
        error.put("Message", message);
        return json(status, error);
    }

    public int getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }
}
