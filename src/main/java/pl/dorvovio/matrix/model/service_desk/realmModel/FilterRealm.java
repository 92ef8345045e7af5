/*
 * Realm-stored form of a saved incident filter, filled and read back by FilterMapper. The filter
 * name is the primary key, so each saved name is one row. The state and urgency codes and the
 * created-after bound are boxed types, so they can hold null as well as a value. The sort order is
 * kept as an int that FilterMapper converts to and from Filter.SortBy.
 */
package pl.dorvovio.matrix.model.service_desk.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class FilterRealm extends RealmObject{

    /**
     * Primary key and required, so it may not be null; the empty-string default keeps an unset
     * filter non-null.
     */
    @PrimaryKey
    @Required
    private String filterName = "";
    /**
     * Both flags default to false, so a new filter applies neither restriction until set.
     */
    private boolean showOnlyOpenIncidents = false;
    private boolean showOnlyMyIncidents = false;
    /**
     * Boxed Integer defaulting to 0; because it is boxed, a null passed through setFilterByState
     * is stored as null rather than replaced by 0.
     */
    private Integer filterByState = 0;
    private String filterByStateName;
    /**
     * Contact id and display name default to null, unlike the state and urgency codes, which
     * default to 0.
     */
    private String filterByContactName = null;
    private String filterByContact = null;
    /**
     * Boxed like filterByState, with the same 0 default and the same ability to hold null.
     */
    private Integer filterByUrgency = 0;
    private String filterByUrgencyName;
    /**
     * A Long that defaults to null, so an unset value stays distinct from any real number,
     * including 0.
     */
    private Long createDateAfter = null;
    /**
     * Holds the int that FilterMapper gets from Filter.SortBy.getValue(); the default 1 applies
     * only to objects never passed through the mapper.
     */
    private int sortBy = 1;
    private String objectId;
    private String imagePath;
    private int width;
    private int height;
    /**
     * Defaults to false; width and height default to 0 beside it.
     */
    private boolean photoExist = false;


    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public boolean isShowOnlyOpenIncidents() {
        return showOnlyOpenIncidents;
    }

    public void setShowOnlyOpenIncidents(boolean showOnlyOpenIncidents) {
        this.showOnlyOpenIncidents = showOnlyOpenIncidents;
    }

    public boolean isShowOnlyMyIncidents() {
        return showOnlyMyIncidents;
    }

    public void setShowOnlyMyIncidents(boolean showOnlyMyIncidents) {
        this.showOnlyMyIncidents = showOnlyMyIncidents;
    }

    public Integer getFilterByState() {
        return filterByState;
    }

    public void setFilterByState(Integer filterByState) {
        this.filterByState = filterByState;
    }

    public String getFilterByStateName() {
        return filterByStateName;
    }

    public void setFilterByStateName(String filterByStateName) {
        this.filterByStateName = filterByStateName;
    }

    public String getFilterByContactName() {
        return filterByContactName;
    }

    public void setFilterByContactName(String filterByContactName) {
        this.filterByContactName = filterByContactName;
    }

    public String getFilterByContact() {
        return filterByContact;
    }

    public void setFilterByContact(String filterByContact) {
        this.filterByContact = filterByContact;
    }

    public Integer getFilterByUrgency() {
        return filterByUrgency;
    }

    public void setFilterByUrgency(Integer filterByUrgency) {
        this.filterByUrgency = filterByUrgency;
    }

    public String getFilterByUrgencyName() {
        return filterByUrgencyName;
    }

    public void setFilterByUrgencyName(String filterByUrgencyName) {
        this.filterByUrgencyName = filterByUrgencyName;
    }

    public Long getCreateDateAfter() {
        return createDateAfter;
    }

    public void setCreateDateAfter(Long createDateAfter) {
        this.createDateAfter = createDateAfter;
    }

    public int getSortBy() {
        return sortBy;
    }

    /**
     * The mapper passes the enum's int value here; any int is accepted without checking it against
     * Filter.SortBy.
     */
    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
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
