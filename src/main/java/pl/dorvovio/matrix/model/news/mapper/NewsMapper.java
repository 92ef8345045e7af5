/*
 * Converts news field by field between the in-memory NewsModel and the Realm-stored
 * NewsRealmModel, in both directions. List helpers apply the single-item conversions to
 * collections. Two enum-valued fields change form on the way: size becomes an Integer weight and
 * source becomes its constant name, and each is decoded back on read. Every method is static, and
 * each builds new objects without opening or writing any Realm.
 */
package pl.dorvovio.matrix.model.news.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;
import pl.dorvovio.matrix.model.news.realmModel.NewsRealmModel;
import pl.dorvovio.matrix.view.adapters.NewsAdapter;

public class NewsMapper {

    /**
     * Returns a new unmanaged Realm object, so persisting it is left to the caller. A null size or
     * source is skipped, which leaves that Realm field null.
     */
    public static NewsRealmModel getRealmNews(NewsModel news) {
        NewsRealmModel realmNews = new NewsRealmModel();
        realmNews.setCaption(news.getCaption());
        realmNews.setContent(news.getContent());
        realmNews.setDate(news.getDate());
        realmNews.setDescription(news.getDescription());
        realmNews.setHeight(news.getHeight());
        realmNews.setHtml(news.getHtml());
        realmNews.setId(news.getId());
        realmNews.setImagePath(news.getImagePath());
        realmNews.setLink(news.getLink());
        realmNews.setName(news.getName());
        realmNews.setObjectId(news.getObjectId());
        realmNews.setPhotoExist(news.isPhotoExist());
        if (news.getSizeType() != null) {
            realmNews.setSizeType(news.getSizeType().getWeight());
        }
        if (news.getSourceDataType() != null) {
            realmNews.setSourceDataType(news.getSourceDataType().name());
        }
        realmNews.setTitle(news.getTitle());
        realmNews.setType(news.getType());
        realmNews.setWidth(news.getWidth());

        return realmNews;
    }

    /**
     * Null input gives null, not an empty list. Iteration follows HashSet order, so the order of
     * the resulting list is not defined.
     */
    public static RealmList<NewsRealmModel> getRealmNewsList(HashSet<NewsModel> cList) {
        RealmList<NewsRealmModel> list = null;
        if (cList != null) {
            list = new RealmList<>();
            for (NewsModel newsModel : cList) {
                list.add(getRealmNews(newsModel));
            }
        }
        return list;
    }

    /**
     * Inverse of getRealmNews. A null stored size or source leaves that model field unset.
     */
    public static NewsModel getNews(NewsRealmModel realmNews) {
        NewsModel news = new NewsModel();
        news.setCaption(realmNews.getCaption());
        news.setContent(realmNews.getContent());
        news.setDate(realmNews.getDate());
        news.setDescription(realmNews.getDescription());
        news.setHeight(realmNews.getHeight());
        news.setHtml(realmNews.getHtml());
        news.setId(realmNews.getId());
        news.setImagePath(realmNews.getImagePath());
        news.setLink(realmNews.getLink());
        news.setName(realmNews.getName());
        news.setObjectId(realmNews.getObjectId());
        news.setPhotoExist(realmNews.isPhotoExist());
        if (realmNews.getSizeType() != null) {
            news.setSizeType(NewsAdapter.NewsSize.getSize(realmNews.getSizeType()));
        }
        if (realmNews.getSourceDataType() != null) {
            // valueOf throws IllegalArgumentException when the stored string matches no
            // SourceDataType constant, so renaming a constant breaks reading records written
            // earlier.
            news.setSourceDataType(SourceDataType.valueOf(realmNews.getSourceDataType()));
        }
        news.setTitle(realmNews.getTitle());
        news.setType(realmNews.getType());
        news.setWidth(realmNews.getWidth());

        return news;
    }



    /**
     * Null input gives null; otherwise the result holds one converted model per element, in list
     * order.
     */
    public static List<NewsModel> getNewsList(RealmList<NewsRealmModel> cList) {
        ArrayList<NewsModel> list = null;
        if (cList != null) {
            list = new ArrayList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getNews(cList.get(i)));
            }
        }
        return list;
    }

    /**
     * Same as the RealmList overload but for query results; the order follows the results.
     */
    public static List<NewsModel> getNewsList(RealmResults<NewsRealmModel> cList) {
        ArrayList<NewsModel> list = null;
        if (cList != null) {
            list = new ArrayList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getNews(cList.get(i)));
            }
        }
        return list;
    }

}
