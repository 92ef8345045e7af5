/*
 * Login reply mapping a cookie name, an error code and a timeout in seconds. Each is optional, so
 * a partial reply still reads.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "LoginResponse", strict = false)
@Path("LoginResult")
public class LoginResponse {

    @Element(name = "CookieName", required = false)
    private String cookieName;

    @Element(name = "ErrorCode", required = false)
    private String errorCode;

    /**
     * When TimeoutSeconds is absent this stays at the int default 0, not null, so a real 0 cannot
     * be told apart from a missing value.
     */
    @Element(name = "TimeoutSeconds", required = false)
    private int timeoutSeconds;

    public String getCookieName() {
        return cookieName;
    }

    public void setCookieName(String cookieName) {
        this.cookieName = cookieName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}
