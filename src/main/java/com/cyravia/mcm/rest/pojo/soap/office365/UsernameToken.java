/*
 * Simple XML element holding a user name and password as two prefixed children. The values are set
 * only by the two-argument constructor and have no getters, so an instance is built once to be
 * written into a request.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * WS-Security user name and password of the token request. The o: prefix is declared by Security.
 */
@Root(name = "o:UsernameToken", strict = false)
public class UsernameToken {

    @Element(name = "o:Username", required = false)
    private String username;

    @Element(name = "o:Password", required = false)
    private String password;

    public UsernameToken() {
    }

    public UsernameToken(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
