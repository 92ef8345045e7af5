/*
 * Immutable Simple XML mapping of a Field element, made of one Name attribute plus its text
 * content, filled through the annotated constructor.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Strict, so reading fails on any attribute or child other than Name and the text.
 */
@Root(name = "Field", strict = true)
public class Field {

    private final String text;

    private final String name;

    public Field(@Attribute(name = "Name") String text,
                  @Text String name) {

        this.text = text;
        this.name = name;
    }

    @Attribute(name = "Name")
    public String getName() {
        return name;
    }

    @Text
    public String getText() {
        return text;
    }
}
