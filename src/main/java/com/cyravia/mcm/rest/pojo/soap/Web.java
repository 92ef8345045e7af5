/*
 * Attribute-only mapping of a site's properties, all read as optional strings that stay null when
 * missing.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Strict by default, so reading fails on an attribute with no matching field here; field names
 * double as attribute names.
 */
@Root(name = "Web")
public class Web {

        @Attribute(required = false)
        public String Title;

        @Attribute(required = false)
        public String Url;

        @Attribute(required = false)
        public String Description;

        @Attribute(required = false)
        public String CellStorageWebServiceEnabled;

        @Attribute(required = false)
        public String Id;

        @Attribute(required = false)
        public String AlternateUrls;

        @Attribute(required = false)
        public String Language;

        @Attribute(required = false)
        public String FarmId;

        @Attribute(required = false)
        public String ExcludeFromOfflineClient;
}
