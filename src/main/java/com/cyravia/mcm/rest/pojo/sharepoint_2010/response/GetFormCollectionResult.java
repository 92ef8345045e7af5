/*
 * Models the GetFormCollectionResult element: an optional Forms wrapper that holds inline Form
 * entries, each keeping its Type and Url attributes as plain strings. Callers go from forms to
 * getLists to each Form and must check for null at each step, since every part is optional.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetFormCollectionResult", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class GetFormCollectionResult {
    @Element(name = "Forms", required = false)
    public Forms forms;


    @Root(name = "Forms", strict = false)
    public static class Forms {
        /**
         * With inline set, the Form elements sit directly inside Forms, and if there are none, the
         * list stays null rather than empty.
         */
        @ElementList(entry = "Form", inline = true, required = false)
        public List<Form> forms;

        /**
         * Returns the same forms list that Simple filled in, or null when Forms had no Form
         * children.
         */
        public List<Form> getLists() {
            return forms;
        }
    }

    @Root(name = "Form", strict = false)
    public static class Form {
        @Attribute(name = "Type", required = false)
        public String type;
        @Attribute(name = "Url", required = false)
        public String url;
    }


}
