/*
 * Has no fields, and because it isn't strict, any elements in a parsed reply are skipped instead
 * of rejected.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class DeleteFromSharepoint {
}
