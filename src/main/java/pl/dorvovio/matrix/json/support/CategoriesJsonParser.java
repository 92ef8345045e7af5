/*
 * Read-only Gson holder for one category row, filled by matching each SerializedName key to its
 * field.
 */
package pl.dorvovio.matrix.json.support;

import com.google.gson.annotations.SerializedName;

/**
 * One incident category row as Gson reads it, with its parent category.
 */
public class CategoriesJsonParser {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    /**
     * Only the parent's id and name are kept, so no tree of category objects is built here; a
     * missing key gives null.
     */
    @SerializedName("Parent")
    private String parent;

    @SerializedName("ParentName")
    private String parentName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getParentName() {
        return parentName;
    }
}
