package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Root;

/**
 * Reply of POST .../GetFileByServerRelativeUrl('...')/UndoCheckOut. The method returns nothing, so
 * the reply is an empty d:UndoCheckOut element; a parsed instance only shows the call succeeded.
 */
@Root(name = "UndoCheckOut", strict = false)
public class UndoCheckout {
}
