/*
 * Realm-stored form of an announcement, filled and read back by AnnouncementMapper. The id is the
 * primary key; the mapper sets it to the create date. The remaining fields are plain values that
 * the mapper copies one to one.
 */
package pl.dorvovio.matrix.model.service_desk.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class AnnouncementRealm extends RealmObject{

    /**
     * Primary key and required, so it may not be null; the empty-string default keeps a freshly
     * built object non-null before setId runs.
     */
    @PrimaryKey
    @Required
    private String id = "";
    private String subject;
    private String message;
    /**
     * Stored as a plain int and copied unchanged by the mapper; no range is checked here.
     */
    private int visibility;
    /**
     * The visibility window and create date are kept as strings, so no date parsing or ordering
     * happens at this level.
     */
    private String visibleFrom;
    private String visibleTo;
    private String createDate;
    private boolean restricted;
    private String objectId;
    private String imagePath;
    /**
     * Width and height are stored next to imagePath as ints, defaulting to 0 when never set.
     */
    private int width;
    private int height;
    /**
     * Defaults to false, so an announcement built without a photo flag reads as having no photo.
     */
    private boolean photoExist = false;


    public String getId() {
        return id;
    }

    /**
     * The mapper passes the create date here; Realm treats this value as the object's unique key.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getVisibleFrom() {
        return visibleFrom;
    }

    public void setVisibleFrom(String visibleFrom) {
        this.visibleFrom = visibleFrom;
    }

    public String getVisibleTo() {
        return visibleTo;
    }

    public void setVisibleTo(String visibleTo) {
        this.visibleTo = visibleTo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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
}
