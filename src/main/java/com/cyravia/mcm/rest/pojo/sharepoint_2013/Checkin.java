package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Root;

/**
 * Reply of POST .../GetFileByServerRelativeUrl('...')/CheckIn(...). The method returns nothing, so
 * the reply is an empty d:CheckIn element; a parsed instance only shows the call succeeded.
 */
@Root(name = "CheckIn", strict = false)
public class Checkin {
}
