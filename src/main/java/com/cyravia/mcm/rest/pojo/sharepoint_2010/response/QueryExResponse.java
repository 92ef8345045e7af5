/*
 * Reads a QueryExResponse, whose diffgram sits one level down under QueryExResult and holds a list
 * of Results entries. The diffgram and its Results are required, so a reply missing either fails
 * to parse instead of giving nulls.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "QueryExResponse", strict = false)
public class QueryExResponse {

    /**
     * The Path step means Simple looks for diffgram inside a QueryExResult wrapper, and the diffgr
     * prefix binds it to the diffgram namespace.
     */
    @Element(name = "diffgram")
    @Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")
    @Path("QueryExResult")
    private Diffgram diffgram;

    public Diffgram getDiffgram() {
        return diffgram;
    }

    public void setDiffgram(Diffgram diffgram) {
        this.diffgram = diffgram;
    }

    @Root(name = "diffgram", strict = false)
    public static class Diffgram {
        /**
         * This is a wrapped list inside a Results element, not inline, and its namespace is reset
         * to empty so the entries don't take on the diffgram namespace.
         */
        @ElementList(name = "Results")
        @Namespace(reference = "")
        private List<RelevantResults> results;

        public List<RelevantResults> getResults() {
            return results;
        }

        public void setResults(List<RelevantResults> items) {
            this.results = items;
        }
    }

}
