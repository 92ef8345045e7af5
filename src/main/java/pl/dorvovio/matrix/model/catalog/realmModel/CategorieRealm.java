/*
 * Stores a catalog category tree in Realm. Each category row lists its children in childCategories
 * and names its parent by parentId, so the tree can be walked down by link and up by id lookup.
 * The remaining fields hold the display name, the selection flag and the picture data.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm form of a catalog category; the tree is kept through childCategories, and parentId points
 * back up by id.
 */
@SuppressWarnings("ALL")
public class CategorieRealm extends RealmObject {
    /**
     * The server's category id; copyToRealmOrUpdate replaces a stored category with the same id.
     */
    @PrimaryKey
    private String idCategorie;
    /**
     * Each child is itself a CategorieRealm row, keyed by its own idCategorie.
     */
    private RealmList<CategorieRealm> childCategories;
    private String name;
    private String imagePath;
    private String parentId;
    /**
     * Starts false, so a freshly stored category is not selected until setSelected(true) is
     * called.
     */
    private boolean selected = false;
    private String objectId;
    private int width;
    private int height;
    /**
     * False by default, so a category counts as having no picture until this is set.
     */
    private boolean photoExist = false;

    /**
     * Realm needs this public no-argument constructor to create instances when reading rows.
     */
    public CategorieRealm() {
    }

    public String getIdCategorie() {
        return idCategorie;
    }

    public void setIdCategorie(String idCategorie) {
        this.idCategorie = idCategorie;
    }

    /**
     * Null when the category was stored without children.
     */
    public RealmList<CategorieRealm> getChildCategories() {
        return childCategories;
    }

    public void setChildCategories(RealmList<CategorieRealm> childCategories) {
        this.childCategories = childCategories;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isPhotoExist() {
        return photoExist;
    }

    public void setPhotoExist(boolean photoExist) {
        this.photoExist = photoExist;
    }
}
