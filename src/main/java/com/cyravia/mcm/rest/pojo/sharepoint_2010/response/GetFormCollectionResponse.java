/*
 * Outer SOAP response element for GetFormCollection that holds the optional result whose forms
 * GetFormCollectionResult models; if the result is missing, the field stays null.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetFormCollectionResponse", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class GetFormCollectionResponse {

    @Element(name = "GetFormCollectionResult", required = false)
    public GetFormCollectionResult getFormCollectionResult;


}
