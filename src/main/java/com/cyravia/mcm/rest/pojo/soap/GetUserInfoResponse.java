/*
 * Reply wrapper that reads User from the nested GetUserInfoResult/GetUserInfo path rather than
 * directly under the root.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "GetUserInfoResponse")
public class GetUserInfoResponse {
    @Element(name = "User")
    @Path("GetUserInfoResult/GetUserInfo")
    public User user;
}
