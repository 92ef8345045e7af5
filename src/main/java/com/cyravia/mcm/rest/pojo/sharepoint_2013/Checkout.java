package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Root;

/**
 * Reply of POST .../GetFileByServerRelativeUrl('...')/CheckOut(). The method returns nothing, so
 * the reply is an empty d:CheckOut element; a parsed instance only shows the call succeeded.
 */
@Root(name = "CheckOut", strict = false)
public class Checkout {
}
