/*
 * Signals failures on the server side and provides the status check run after a request. isError
 * turns an HTTP status into one of two exceptions. It lets 503 pass, so the caller can inspect the
 * maintenance body itself.
 */
package pl.dorvovio.matrix.services;

/**
 * Thrown when the server answers with an error status, or cannot be reached at all (an unknown
 * host, a broken connection).
 */
public class ServerErrorException extends Exception
{
    public static final String DEFAULT_MESSAGE = "Server error";

    /**
     * Status the server answers with while it is in maintenance mode. Its body is handed to the
     * caller, which reads it with MaintenanceException.isMaintenanceMode.
     */
    public static final int SERVICE_UNAVAILABLE = 503;

    public ServerErrorException()
    {
        super(DEFAULT_MESSAGE);
    }

    public ServerErrorException(String detailMessage, Throwable throwable)
    {
        // A null detail message falls back to the default text, so this constructor never leaves
        // the message null.
        super(detailMessage != null ? detailMessage : DEFAULT_MESSAGE, throwable);
    }

    public ServerErrorException(int statusCode)
    {
        // The status is appended to the message; for example, status 500 gives "Server error 500".
        super(DEFAULT_MESSAGE + " " + statusCode);
    }

    /**
     * Checks the HTTP status of an answer: 401 means the credentials were refused and throws
     * WebConnectionException("Auth"); any other status of 400 or above, except 503, throws this
     * exception. A 2xx or 3xx status, and 503, return normally.
     */
    public static void isError(int statusCode) throws ServerErrorException, WebConnectionException
    {
        if (statusCode == 401)
        {
            throw new WebConnectionException(WebConnectionException.AUTH);
        }
        // For example, 404 throws with the message "Server error 404", while 503 and 302 return
        // normally. The 401 check must stay first, because 401 also meets this condition and would
        // otherwise be reported as a plain server error.
        if (statusCode >= 400 && statusCode != SERVICE_UNAVAILABLE)
        {
            throw new ServerErrorException(statusCode);
        }
    }
}
