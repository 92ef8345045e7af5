/*
 * Reply wrapper that reads the Web element from inside GetWebResult; unknown siblings are ignored.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "GetWebResponse", strict = false)
@Path("GetWebResponse")
public class GetWebResponse {
    @Element(name = "Web")
    @Path("GetWebResult")
    public Web web;
}
