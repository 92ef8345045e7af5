/*
 * Simple XML request body with two child elements filled through the setters. Both are marked not
 * required, so a field left null does not fail serialization.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Authentication.asmx Login request for forms-based sign-in; the reply is LoginResponse and the
 * session cookie.
 */
@Root(name = "Login", strict = false)
public class Login {

    @Element(name = "username", required = false)
    private String username;

    @Element(name = "password", required = false)
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
