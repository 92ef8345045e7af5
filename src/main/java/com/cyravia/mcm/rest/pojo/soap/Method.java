/*
 * Immutable mapping of one Method element: ID and Cmd attributes plus a list of Field entries, all
 * set through the annotated constructor and written back from the getters.
 */
package com.cyravia.mcm.rest.pojo.soap;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Method", strict = false)
public class Method {

    private final String id;

    private final String command;

    private final List<Field> fields;

    /**
     * The list is not inline, so its entries sit inside a wrapping fields element, matching the
     * annotation on getFields.
     */
    public Method(@Attribute(name = "ID") String id,
                  @Attribute(name = "Cmd") String command,
                  @ElementList(name = "fields") List<Field> fields) {

        this.id = id;
        this.command = command;
        this.fields = fields;
    }

    @Attribute(name = "ID")
    public String getId() {
        return id;
    }

    @Attribute(name = "Cmd")
    public String getCommand() {
        return command;
    }

    @ElementList(name = "fields")
    public List<Field> getFields() {
        return fields;
    }
}
