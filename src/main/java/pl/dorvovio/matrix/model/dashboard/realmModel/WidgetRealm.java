/*
 * Realm-stored form of a dashboard widget, with the same eight fields that WidgetMapper copies to
 * and from Widget.
 */
package pl.dorvovio.matrix.model.dashboard.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WidgetRealm extends RealmObject{
    /**
     * Primary key, so Realm holds at most one WidgetRealm per id. Two widgets with the same id
     * cannot be stored as separate objects.
     */
    @PrimaryKey
    private int id;
    private boolean show;
    private String title;
    private String objectId;
    private String imagePath;
    private int width;
    private int height;
    /**
     * Set to false explicitly, which matches the Java default that the other boolean, show, gets
     * anyway. The title, object id and image path start null, and width and height start at zero.
     */
    private boolean photoExist = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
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
