/*
 * A Serializable wrapper whose only state is a list of ResponseAfterCreateFolder entries, exposed
 * through a getter and a setter.
 */
package com.cyravia.mcm.rest.webdav;

import java.io.Serializable;
import java.util.List;

class AllResponse implements Serializable {
    private List<ResponseAfterCreateFolder> value;

    public List<ResponseAfterCreateFolder> getValue() {
        return value;
    }

    public void setValue(List<ResponseAfterCreateFolder> value) {
        this.value = value;
    }
}
