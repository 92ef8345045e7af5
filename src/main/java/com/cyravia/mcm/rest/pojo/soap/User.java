/*
 * Attribute-only mapping of a user record. Every value is kept as a string, so flags such as
 * IsSiteAdmin are left for callers to interpret.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "User")
public class User {

        /**
         * With no name given, each attribute uses the field name verbatim, hence the capitalised
         * fields; an absent attribute leaves null.
         */
        @Attribute(required = false)
        public String ID;

        @Attribute(required = false)
        public String Sid;

        @Attribute(required = false)
        public String Name;

        @Attribute(required = false)
        public String Flags;

        @Attribute(required = false)
        public String Email;

        @Attribute(required = false)
        public String Notes;

        @Attribute(required = false)
        public String LoginName;

        @Attribute(required = false)
        public String IsSiteAdmin;

        @Attribute(required = false)
        public String IsDomainGroup;
}
