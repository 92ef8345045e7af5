/*
 * Stores an order's progress chain in Realm as a tree. Each step row holds its title, two text
 * lines, creation date, active flag and picture data, and keeps its nested steps in child. Every
 * row needs a distinct int id before it is stored, because the id is the primary key.
 */
package pl.dorvovio.matrix.model.catalog.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm form of one step of an order's or booking's progress chain; nested steps are kept in
 * child.
 */
@SuppressWarnings("ALL")
public class OrderProgressChainRealm extends RealmObject {
    /**
     * -1 marks a step that has no stored row yet; CatalogDatabaseServiceHelper gives it the next
     * free id before it is copied in.
     */
    @PrimaryKey
    private int id = -1;
    /**
     * Kept as the server's string; no date parsing happens here.
     */
    private String createdDate;
    /**
     * Defaults to false, so a step counts as not active unless the source marks it.
     */
    private boolean activeStep;
    private String imageSkinId;
    private String imagePath;
    private String line1;
    private String line2;
    private String title;
    private String objectId;
    private int width;
    private int height;
    private boolean photoExist = false;
    /**
     * Nested steps are rows of the same class, each with its own id. A step two levels down is
     * reached through the child of a child.
     */
    private RealmList<OrderProgressChainRealm> child;

    /**
     * Realm needs this public no-argument constructor; it leaves id at -1.
     */
    public OrderProgressChainRealm() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isActiveStep() {
        return activeStep;
    }

    public void setActiveStep(boolean activeStep) {
        this.activeStep = activeStep;
    }

    public String getImageSkinId() {
        return imageSkinId;
    }

    public void setImageSkinId(String imageSkinId) {
        this.imageSkinId = imageSkinId;
    }

    /**
     * Stored as already resolved by OrderProgressChain, so it is handed back unchanged.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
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

    /**
     * Null when the step was stored without nested steps.
     */
    public RealmList<OrderProgressChainRealm> getChild() {
        return child;
    }

    /**
     * Replaces the whole nested list; passing null drops the link to all nested steps.
     */
    public void setChild(RealmList<OrderProgressChainRealm> child) {
        this.child = child;
    }
}
