/*
 * Carries one knowledge-base article as a plain object for lists in the view layer, with fields
 * for its text, type, author, dates and rating. Image data such as path, size, photo flag and
 * object id come from the Model base class. ArticleMapper copies all of these to and from
 * ArticleRealm for storage, so the two classes must stay in step.
 */
package pl.dorvovio.matrix.model.knowledge;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.view.fragments.knowledge.ArticleListItem;

public class Article extends Model implements Comparable<Article>, ArticleListItem {

    private String solution;
    private String typeName;
    private String subject;
    private String createOn;
    private String creator;
    private String articleId;
    private boolean allowRating;
    private int rate;
    private double ratingAvarage;
    private String createdInFull;

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public boolean getAllowRating() {
        return allowRating;
    }

    public void setAllowRating(boolean allowRating) {
        this.allowRating = allowRating;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Boxes the primitive field on return, so the result is never null.
     */
    public Double getRatingAvarage() {
        return ratingAvarage;
    }

    /**
     * Unboxes the argument, so passing null throws a NullPointerException; ArticleMapper passes a
     * primitive double, which is boxed on the way in.
     */
    public void setRatingAvarage(Double ratingAvarage) {
        this.ratingAvarage = ratingAvarage;
    }

    public String getCreatedInFull() {
        return createdInFull;
    }

    public void setCreatedInFull(String createdInFull) {
        this.createdInFull = createdInFull;
    }

    @Override
    public int compareTo(Article another) {
        return 0;
    }
}
