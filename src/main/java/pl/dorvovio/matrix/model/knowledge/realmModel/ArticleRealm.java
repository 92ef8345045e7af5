/*
 * Stores one knowledge-base article as a Realm object, with the same fields as Article plus the
 * image fields Article takes from its Model base. Each public getter and setter goes through a
 * matching realmGet$ or realmSet$ method from the proxy interface instead of touching its field.
 * On a plain instance built with new, those methods read and write the fields below; on an
 * instance managed by Realm, the library's proxy subclass overrides them so the same calls read
 * and write the database. ArticleMapper fills instances of this class from Article and turns them
 * back.
 */
package pl.dorvovio.matrix.model.knowledge.realmModel;

import io.realm.ArticleRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class ArticleRealm extends RealmObject implements ArticleRealmRealmProxyInterface {
    @Required
    @PrimaryKey
    private String articleId = "";
    private boolean allowRating;
    private int rate;
    /**
     * Kept as a primitive double, so it cannot hold null; Article exposes the same value boxed as
     * Double.
     */
    private double ratingAvarage;
    private String solution;
    private String typeName;
    private String subject;
    private String createOn;
    private String creator;
    private String createdInFull;
    /**
     * imagePath, width, height, objectId and photoExist carry the image data that ArticleMapper
     * copies from the Model side of Article.
     */
    private String imagePath;
    private int width;
    private int height;
    private String objectId;
    /**
     * Explicitly false, the same value a boolean field would get anyway.
     */
    private boolean photoExist = false;

    /**
     * Public accessors never read a field directly; routing through realmGet$ and realmSet$ is
     * what lets a managed proxy redirect them to the database.
     */
    public boolean isAllowRating() {
        return realmGet$allowRating();
    }

    public void setAllowRating(boolean allowRating) {
        realmSet$allowRating(allowRating);
    }

    public String getArticleId() {
        return realmGet$articleId();
    }

    public void setArticleId(String articleId) {
        realmSet$articleId(articleId);
    }

    public String getCreateOn() {
        return realmGet$createOn();
    }

    public void setCreateOn(String createOn) {
        realmSet$createOn(createOn);
    }

    public String getCreatedInFull() {
        return realmGet$createdInFull();
    }

    public void setCreatedInFull(String createdInFull) {
        realmSet$createdInFull(createdInFull);
    }

    public String getCreator() {
        return realmGet$creator();
    }

    public void setCreator(String creator) {
        realmSet$creator(creator);
    }

    public String getSolution() {
        return realmGet$solution();
    }

    public void setSolution(String solution) {
        realmSet$solution(solution);
    }

    public String getTypeName() {
        return realmGet$typeName();
    }

    public void setTypeName(String typeName) {
        realmSet$typeName(typeName);
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    /**
     * Returns a primitive, which ArticleMapper passes to Article's Double setter through boxing.
     */
    public double getRatingAvarage() {
        return realmGet$ratingAvarage();
    }

    public void setRatingAvarage(double ratingAvarage) {
        realmSet$ratingAvarage(ratingAvarage);
    }

    public int getRate() {
        return realmGet$rate();
    }

    public void setRate(int rate) {
        realmSet$rate(rate);
    }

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

    /**
     * Field-backed reads used by the public getters on a plain instance; each returns the field as
     * last written by its realmSet$ counterpart.
     */
    public boolean realmGet$allowRating() {
        return allowRating;
    }

    public String realmGet$articleId() {
        return articleId;
    }

    public String realmGet$createOn() {
        return createOn;
    }

    public String realmGet$createdInFull() {
        return createdInFull;
    }

    public String realmGet$creator() {
        return creator;
    }

    public int realmGet$height() {
        return height;
    }

    public String realmGet$imagePath() {
        return imagePath;
    }

    public String realmGet$objectId() {
        return objectId;
    }

    public boolean realmGet$photoExist() {
        return photoExist;
    }

    public int realmGet$rate() {
        return rate;
    }

    public double realmGet$ratingAvarage() {
        return ratingAvarage;
    }

    public String realmGet$solution() {
        return solution;
    }

    public String realmGet$subject() {
        return subject;
    }

    public String realmGet$typeName() {
        return typeName;
    }

    public int realmGet$width() {
        return width;
    }

    /**
     * Field-backed writes with no checks; on a plain instance they change only memory, and nothing
     * is saved until the object is copied into a Realm.
     */
    public void realmSet$allowRating(boolean allowRating) {
        this.allowRating = allowRating;
    }

    public void realmSet$articleId(String articleId) {
        this.articleId = articleId;
    }

    public void realmSet$createOn(String createOn) {
        this.createOn = createOn;
    }

    public void realmSet$createdInFull(String createdInFull) {
        this.createdInFull = createdInFull;
    }

    public void realmSet$creator(String creator) {
        this.creator = creator;
    }

    public void realmSet$height(int height) {
        this.height = height;
    }

    public void realmSet$imagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void realmSet$objectId(String objectId) {
        this.objectId = objectId;
    }

    public void realmSet$photoExist(boolean photoExist) {
        this.photoExist = photoExist;
    }

    public void realmSet$rate(int rate) {
        this.rate = rate;
    }

    public void realmSet$ratingAvarage(double ratingAvarage) {
        this.ratingAvarage = ratingAvarage;
    }

    public void realmSet$solution(String solution) {
        this.solution = solution;
    }

    public void realmSet$subject(String subject) {
        this.subject = subject;
    }

    public void realmSet$typeName(String typeName) {
        this.typeName = typeName;
    }

    public void realmSet$width(int width) {
        this.width = width;
    }
}
