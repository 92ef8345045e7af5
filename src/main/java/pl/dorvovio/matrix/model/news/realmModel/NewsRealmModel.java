/*
 * Realm storage form of a news item, one record per item, keyed by a string id. Each public getter
 * and setter delegates to the matching realmGet$ or realmSet$ accessor from the Realm proxy
 * interface, and only those accessors touch the fields. Realm's generated proxy for a managed
 * object overrides the accessors to read and write the database, so the public methods work for
 * both managed and unmanaged instances. NewsMapper fills and reads it field by field.
 */
package pl.dorvovio.matrix.model.news.realmModel;

import io.realm.NewsRealmModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

/**
 * Extending RealmObject makes Realm treat the class as a schema table, and the interface supplies
 * the accessor contract that the proxy overrides.
 */
public class NewsRealmModel extends RealmObject implements NewsRealmModelRealmProxyInterface {

    private String objectId;
    private String imagePath;
    /**
     * Width and height are primitives, so an unset value reads 0 rather than null.
     */
    private int width;
    private int height;
    private boolean photoExist = false;
    @PrimaryKey
    @Required
    private String id = "";
    private String title;
    private String content;
    private String description;
    private String type;
    private String name;
    private String caption;
    private String link;
    /**
     * Boxed so it can stay null when NewsMapper had no size; it holds the size's integer weight,
     * not the enum itself.
     */
    private Integer sizeType;
    private Date date;
    /**
     * Holds the enum constant's name as text; NewsMapper writes it with name() and reads it back
     * with valueOf.
     */
    private String sourceDataType;
    private String html;

    /**
     * Public no-argument constructor, which Realm needs in order to create instances.
     */
    public NewsRealmModel() {
    }

    /**
     * The public accessors go through the realm accessors instead of the fields because a managed
     * proxy overrides only the accessors; reading the field directly would bypass the database.
     */
    public String getObjectId() {
        return realmGet$objectId();
    }

    public void setObjectId(String objectId) {
        realmSet$objectId(objectId);
    }

    public String getImagePath() {
        return realmGet$imagePath();
    }

    public void setImagePath(String imagePath) {
        realmSet$imagePath(imagePath);
    }

    public int getWidth() {
        return realmGet$width();
    }

    public void setWidth(int width) {
        realmSet$width(width);
    }

    public int getHeight() {
        return realmGet$height();
    }

    public void setHeight(int height) {
        realmSet$height(height);
    }

    public boolean isPhotoExist() {
        return realmGet$photoExist();
    }

    public void setPhotoExist(boolean photoExist) {
        realmSet$photoExist(photoExist);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getCaption() {
        return realmGet$caption();
    }

    public void setCaption(String caption) {
        realmSet$caption(caption);
    }

    public String getLink() {
        return realmGet$link();
    }

    public void setLink(String link) {
        realmSet$link(link);
    }

    /**
     * Returns null when no size was stored, so callers must check before unboxing, as NewsMapper
     * does.
     */
    public Integer getSizeType() {
        return realmGet$sizeType();
    }

    public void setSizeType(Integer sizeType) {
        realmSet$sizeType(sizeType);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    /**
     * Null when unset; otherwise it is expected to be a SourceDataType constant name.
     */
    public String getSourceDataType() {
        return realmGet$sourceDataType();
    }

    public void setSourceDataType(String sourceDataType) {
        realmSet$sourceDataType(sourceDataType);
    }

    public String getHtml() {
        return realmGet$html();
    }

    public void setHtml(String html) {
        realmSet$html(html);
    }

    /**
     * Unmanaged-case implementations: each realmGet$ returns its field directly, and a managed
     * proxy replaces them with database reads.
     */
    @Override
    public String realmGet$caption() {
        return this.caption;
    }

    @Override
    public String realmGet$content() {
        return this.content;
    }

    @Override
    public Date realmGet$date() {
        return this.date;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public int realmGet$height() {
        return this.height;
    }

    @Override
    public String realmGet$html() {
        return this.html;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$imagePath() {
        return this.imagePath;
    }

    @Override
    public String realmGet$link() {
        return this.link;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$objectId() {
        return this.objectId;
    }

    @Override
    public boolean realmGet$photoExist() {
        return this.photoExist;
    }

    @Override
    public Integer realmGet$sizeType() {
        return this.sizeType;
    }

    @Override
    public String realmGet$sourceDataType() {
        return this.sourceDataType;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public int realmGet$width() {
        return this.width;
    }

    /**
     * The setter counterparts write the field directly. On a managed object the proxy's override
     * writes the database instead, which Realm allows only inside a write transaction.
     */
    @Override
    public void realmSet$caption(String value) {
        this.caption = value;
    }

    @Override
    public void realmSet$content(String value) {
        this.content = value;
    }

    @Override
    public void realmSet$date(Date value) {
        this.date = value;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    @Override
    public void realmSet$height(int value) {
        this.height = value;
    }

    @Override
    public void realmSet$html(String value) {
        this.html = value;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public void realmSet$imagePath(String value) {
        this.imagePath = value;
    }

    @Override
    public void realmSet$link(String value) {
        this.link = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$objectId(String value) {
        this.objectId = value;
    }

    @Override
    public void realmSet$photoExist(boolean value) {
        this.photoExist = value;
    }

    @Override
    public void realmSet$sizeType(Integer value) {
        this.sizeType = value;
    }

    @Override
    public void realmSet$sourceDataType(String value) {
        this.sourceDataType = value;
    }

    @Override
    public void realmSet$title(String value) {
        this.title = value;
    }

    @Override
    public void realmSet$type(String value) {
        this.type = value;
    }

    @Override
    public void realmSet$width(int value) {
        this.width = value;
    }
}
