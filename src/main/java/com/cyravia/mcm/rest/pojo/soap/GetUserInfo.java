/*
 * Request payload holding the login name to look up, written as a userLoginName child.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;

public class GetUserInfo {
    @Element(name = "userLoginName")
    public String userLoginName;
}
