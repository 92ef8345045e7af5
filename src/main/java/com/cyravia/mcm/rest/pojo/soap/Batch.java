/*
 * Immutable XML mapping of a batch of methods with OnError and ListVersion attributes. Simple
 * builds it through the annotated constructor when reading and writes it from the annotated
 * getters.
 */
package com.cyravia.mcm.rest.pojo.soap;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Batch", strict = false)
public class Batch {

    private final List<Method> methods;

    private final String onError;

    private final String listVersion;

    /**
     * Simple matches each constructor parameter to the getter carrying the same annotation and
     * name, so the two must stay in step or reading fails.
     */
    public Batch(@ElementList(name = "Methods") List<Method> methods,
                 @Attribute(name = "OnError") String onError,
                 @Attribute(name = "ListVersion") String listVersion) {

        this.methods = methods;
        this.onError = onError;
        this.listVersion = listVersion;
    }

    @ElementList(name = "Methods")
    public List<Method> getMethods() {
        return methods;
    }

    @Attribute(name = "OnError")
    public String getOnError() {
        return onError;
    }

    @Attribute(name = "ListVersion")
    public String getListVersion() {
        return listVersion;
    }
}
