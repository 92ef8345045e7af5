/*
 * Marks an element whose content is ignored: non-strict, with no mapped members.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2013;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class DeleteFromSharepoint {
}
