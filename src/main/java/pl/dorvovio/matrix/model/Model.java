/*
 * Abstract base holding an object id and picture data for subclasses. Every member is a plain
 * getter and setter over a protected field, so subclasses may also touch the fields directly.
 */
package pl.dorvovio.matrix.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Base of the plain data models: the server object id plus the picture of the item (its path,
 * size and a thumbnail that is never serialized).
 */
public abstract class Model implements Serializable {

    protected String objectId;
    protected String imagePath;
    /**
     * Width and height start at 0 until set; nothing here ties them to the bitmap.
     */
    protected int width;
    protected int height;
    /**
     * Starts false, so a new model reports no photo until a caller marks one.
     */
    protected boolean photoExist = false;
    /**
     * Transient, so Java serialization skips it and a deserialized model has a null thumbnail that
     * must be loaded again. This also keeps Bitmap, which is not Serializable, out of the stream.
     */
    protected transient Bitmap bitmapThumb;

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

    public Bitmap getBitmapThumb() {
        return bitmapThumb;
    }

    public void setBitmapThumb(Bitmap bitmapThumb) {
        this.bitmapThumb = bitmapThumb;
    }
}
