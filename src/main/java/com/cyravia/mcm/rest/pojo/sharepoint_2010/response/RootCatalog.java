/*
 * Reads the root service document of a list data service into a workspace that holds a list of
 * collections, each keeping only its atom title. On the root it declares the atom, app and base
 * prefixes plus a default app namespace, so element names resolve against them. If workspace or
 * its collections are missing, they stay null, but each collection that is present must have a
 * title.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "service", strict = false)
@NamespaceList({
        @Namespace(prefix = "atom", reference = "http://www.w3.org/2005/Atom"),
        @Namespace(prefix = "app", reference = "http://www.w3.org/2007/app"),
        @Namespace(reference = "http://www.w3.org/2007/app"),
        @Namespace(prefix = "base", reference = "https://sharepoint.example/_vti_bin/listdata.svc/")
})
public class RootCatalog {

    @Element(name = "workspace", required = false)
    public WorkspaceElement workspaceElement;

    @Root(name = "workspace", strict = false)
    public static class WorkspaceElement {
        /**
         * With inline set, the collection entries sit directly under workspace, and if there are
         * none, the list stays null.
         */
        @ElementList(entry = "collection", inline = true, required = false)
        private List<CollectionElement> collections;

        public List<CollectionElement> getCollections() {
            return collections;
        }

        public void setCollections(List<CollectionElement> collections) {
            this.collections = collections;
        }
    }

    @Root(name = "collection", strict = false)
    public static class CollectionElement {
        /**
         * Required by default, so a collection without an atom title element makes the whole parse
         * fail.
         */
        @Element(name = "title")
        @Namespace(prefix = "atom", reference = "http://www.w3.org/2005/Atom")
        public String title;
    }

}
