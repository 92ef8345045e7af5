/*
 * Has no fields and writes an empty GetUpdatedFormDigest element in the SharePoint SOAP namespace
 * as the whole request body.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.request;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetUpdatedFormDigest", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class DigitTokenRequest {
}
