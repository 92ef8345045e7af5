/*
 * Reads a service document into a workspace that holds a title and a list of collections, each
 * kept only for its href attribute. Every part is optional, so missing parts leave null fields,
 * and callers must check for null at each level before walking workspace to entries to title.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "service", strict = false)
public class CollectionsListData {

    @Element(name = "workspace", required = false)
    public CollectionWorkspace workspace;

    @Root(name = "workspace", strict = false)
    public static class CollectionWorkspace {
        @Element(name = "atom:title", required = false)
        public String atomTitle;

        /**
         * With inline set, the collection elements sit directly under workspace with no wrapper,
         * and if there are none, entries stays null.
         */
        @ElementList(entry = "collection", inline = true, required = false)
        public List<CollectionElement> entries;

        @Root(name = "collection", strict = false)
        public static class CollectionElement {
            /**
             * The field name is title, but it holds the href attribute of the collection.
             */
            @Attribute(name = "href", required = false)
            public String title;
        }
    }
}
