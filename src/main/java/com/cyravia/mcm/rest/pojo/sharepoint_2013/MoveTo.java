package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Root;

/**
 * Reply of POST .../GetFileByServerRelativeUrl('...')/moveto(...). The method returns nothing, so
 * the reply is an empty d:MoveTo element; a parsed instance only shows the call succeeded.
 */
@Root(name = "MoveTo", strict = false)
public class MoveTo {
}
