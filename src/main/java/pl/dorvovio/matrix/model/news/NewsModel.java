/*
 * Represents one news item from any of several sources, holding its texts, link, date, source type
 * and display size. Its identity is the pair of id and source type, which equals and hashCode use
 * together. The same id from two different sources therefore gives two distinct items in a set.
 * Ordering is separate from identity: compareTo looks only at the date, so two different items
 * with the same date compare as 0.
 */
package pl.dorvovio.matrix.model.news;

import java.util.Date;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.view.adapters.NewsAdapter;

/**
 * One news item: a company announcement, a Facebook post or a tweet. Items are equal when they
 * come from the same source with the same id, and sort newest first.
 */
public class NewsModel extends Model implements Comparable<NewsModel> {

    private String id;
    private String title;
    /**
     * The text of the item; HTML for announcements.
     */
    private String content;
    private String description;
    private String type;
    private String name;
    private String caption;
    private String link;
    private String html;
    private Date date;
    /**
     * Together with id, this field makes up the identity of the item that equals and hashCode use.
     */
    private SourceDataType sourceDataType;
    /**
     * The display size chosen for the item in the news list; it takes no part in equality or
     * ordering.
     */
    private NewsAdapter.NewsSize sizeType;
    /**
     * Facebook object (photo) of a post; its picture is shown for the post.
     */
    private String objectID;

    public NewsModel() {
    }

    /**
     * This constructor fills only the fields every source provides; type, name, caption, link,
     * html, description and size stay null until they are set.
     */
    public NewsModel(String objectId, String id, String title, String content, Date date, SourceDataType sourceDataType) {
        this.objectId = objectId;
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.sourceDataType = sourceDataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public SourceDataType getSourceDataType() {
        return sourceDataType;
    }

    public void setSourceDataType(SourceDataType sourceDataType) {
        this.sourceDataType = sourceDataType;
    }

    public NewsAdapter.NewsSize getSizeType() {
        return sizeType;
    }

    public void setSizeType(NewsAdapter.NewsSize sizeType) {
        this.sizeType = sizeType;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /**
     * Newer items come first; items without a date go last.
     */
    @Override
    public int compareTo(NewsModel another) {
        // Null dates are handled first, so Date.compareTo is never called with null; two items
        // without a date tie.
        if (date == null) {
            return another.date == null ? 0 : 1;
        }
        if (another.date == null) {
            return -1;
        }
        // The arguments are swapped to sort in descending order. If this item is older,
        // another.date.compareTo(date) is positive, so the newer item sorts ahead of this one.
        return another.date.compareTo(date);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsModel)) {
            return false;
        }
        NewsModel other = (NewsModel) o;
        // Two null ids count as equal, and source types are compared by reference with ==. An item
        // with id "7" from one source therefore never equals an item with id "7" from another
        // source.
        return (id == null ? other.id == null : id.equals(other.id)) && sourceDataType == other.sourceDataType;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal items always share a hash; for
        // example, an item with a null id and a null source hashes to 0.
        return (id == null ? 0 : id.hashCode()) * 31 + (sourceDataType == null ? 0 : sourceDataType.hashCode());
    }
}
