/*
 * Converts articles between the view object Article and the stored ArticleRealm by copying fifteen
 * fields one by one in each direction, including the image fields Article gets from Model. The
 * list methods loop over their input and call the single-item converters, keeping order, so a list
 * of three articles yields three results in the same positions. A field added to one class must be
 * added to both single-item methods, or its value is lost on a round trip.
 */
package pl.dorvovio.matrix.model.knowledge.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.model.knowledge.realmModel.ArticleRealm;

public class ArticleMapper {

    /**
     * Builds a new ArticleRealm not yet attached to any Realm; it must be copied into a Realm to
     * be stored. A null argument throws a NullPointerException on the first getter.
     */
    public static ArticleRealm getRealmArticle(Article c) {
        ArticleRealm cr = new ArticleRealm();
        cr.setAllowRating(c.getAllowRating());
        cr.setArticleId(c.getArticleId());
        cr.setCreatedInFull(c.getCreatedInFull());
        cr.setCreateOn(c.getCreateOn());
        cr.setCreator(c.getCreator());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setRate(c.getRate());
        cr.setRatingAvarage(c.getRatingAvarage());
        cr.setSolution(c.getSolution());
        cr.setSubject(c.getSubject());
        cr.setTypeName(c.getTypeName());
        cr.setWidth(c.getWidth());
        return cr;
    }

    /**
     * Returns null for a null list rather than an empty one, and an empty RealmList for an empty
     * input.
     */
    public static RealmList<ArticleRealm> getRealmArticleList(List<Article> cList) {
        RealmList<ArticleRealm> list = null;
        if ((cList != null)) {
            list = new RealmList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getRealmArticle(cList.get(i)));
            }
        }
        return list;
    }

    public static Article getArticle(ArticleRealm c) {
        Article cr = new Article();
        cr.setAllowRating(c.isAllowRating());
        cr.setArticleId(c.getArticleId());
        cr.setCreatedInFull(c.getCreatedInFull());
        cr.setCreateOn(c.getCreateOn());
        cr.setCreator(c.getCreator());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setRate(c.getRate());
        cr.setRatingAvarage(c.getRatingAvarage());
        cr.setSolution(c.getSolution());
        cr.setSubject(c.getSubject());
        cr.setTypeName(c.getTypeName());
        cr.setWidth(c.getWidth());
        return cr;
    }

    public static List<Article> getArticleList(RealmList<ArticleRealm> cList) {
        List<Article> list = null;
        if ((cList != null)) {
            list = new ArrayList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getArticle(cList.get(i)));
            }
        }
        return list;
    }

    /**
     * Works like the RealmList overload but reads from query results; the copies are plain Article
     * objects that stay usable after the Realm is closed.
     */
    public static List<Article> getArticleList(RealmResults<ArticleRealm> cList) {
        List<Article> list = null;
        if ((cList != null)) {
            list = new ArrayList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getArticle(cList.get(i)));
            }
        }
        return list;
    }
}
