/*
 * Request that names a list and carries a Batch of method calls to apply to it.
 */
package com.cyravia.mcm.rest.pojo.soap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "UpdateListItems", strict = false)
public class UpdateListItems {

    /**
     * Nests the Batch under an updates element, so on the wire it appears as
     * UpdateListItems/updates/Batch.
     */
    @Element(name = "Batch")
    @Path("updates")
    private Batch batch;

    @Element(name = "listName")
    private String listName;

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public Batch getBatch() {
        return batch;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }
}
