/*
 * Copies saved incident filters between the plain Filter model and the Realm-persisted
 * FilterRealm, in both directions, and converts lists of them. The sort order is the one field
 * that changes form: it is stored as its int value and turned back into a Filter.SortBy when read.
 * The list methods delegate to the single-item methods, keep order and return null for a null
 * input.
 */
package pl.dorvovio.matrix.model.service_desk.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.service_desk.realmModel.FilterRealm;

public class FilterMapper {

    /**
     * Builds a new unmanaged FilterRealm from c; c must be non-null. filterName becomes the Realm
     * primary key, so filters with equal names map to the same key.
     */
    public static FilterRealm getRealmFilter(Filter c)
    {
        FilterRealm cr = new FilterRealm();

        cr.setCreateDateAfter(c.getCreateDateAfter());
        cr.setFilterByContact(c.getFilterByContact());
        cr.setFilterByContactName(c.getFilterByContactName());
        cr.setFilterByState(c.getFilterByState());
        cr.setFilterByStateName(c.getFilterByStateName());
        cr.setFilterByUrgency(c.getFilterByUrgency());
        cr.setFilterByUrgencyName(c.getFilterByUrgencyName());
        cr.setFilterName(c.getFilterName());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setShowOnlyMyIncidents(c.isShowOnlyMyIncidents());
        cr.setShowOnlyOpenIncidents(c.isShowOnlyOpenIncidents());
        // The enum is stored as its int value; c.getSortBy() must be non-null, or getValue()
        // throws NullPointerException.
        cr.setSortBy(c.getSortBy().getValue());
        cr.setWidth(c.getWidth());

        return cr;
    }

    /**
     * A null input gives null and order is kept.
     */
    public static RealmList<FilterRealm> getRealmFilterList(List<Filter> cList)
    {
        RealmList<FilterRealm> rList = null;
        if(cList != null)
        {
            rList = new RealmList<FilterRealm>();
            FilterRealm cr;
            for (Filter n : cList) {
                cr = getRealmFilter(n);
                rList.add(cr);
            }
        }

        return rList;
    }

    /**
     * Reverse of getRealmFilter; every copied field keeps its value and only sortBy changes type.
     */
    public static Filter getFilter(FilterRealm c)
    {
        Filter cr = new Filter();

        cr.setCreateDateAfter(c.getCreateDateAfter());
        cr.setFilterByContact(c.getFilterByContact());
        cr.setFilterByContactName(c.getFilterByContactName());
        cr.setFilterByState(c.getFilterByState());
        cr.setFilterByStateName(c.getFilterByStateName());
        cr.setFilterByUrgency(c.getFilterByUrgency());
        cr.setFilterByUrgencyName(c.getFilterByUrgencyName());
        cr.setFilterName(c.getFilterName());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setShowOnlyMyIncidents(c.isShowOnlyMyIncidents());
        cr.setShowOnlyOpenIncidents(c.isShowOnlyOpenIncidents());
        // Turns the stored int back into a SortBy through the enum's own lookup, undoing
        // getValue() in getRealmFilter.
        cr.setSortBy(Filter.SortBy.getSortBy(c.getSortBy()));
        cr.setWidth(c.getWidth());

        return cr;
    }

    /**
     * Indexes through the RealmList, converting each element with getFilter into a new ArrayList;
     * null gives null and order is kept.
     */
    public static List<Filter> getFilterList(RealmList<FilterRealm> cList)
    {
        List<Filter> rList = null;
        if(cList != null)
        {
            rList = new ArrayList<Filter>();
            Filter cr;
            for (int index = 0; index < cList.size(); index++ ) {
                cr = getFilter(cList.get(index));
                rList.add(cr);
            }
        }

        return rList;
    }

    /**
     * Same conversion for query results, so both Realm collection types go through getFilter.
     */
    public static List<Filter> getFilterList(RealmResults<FilterRealm> cList)
    {
        List<Filter> rList = null;
        if(cList != null)
        {
            rList = new ArrayList<Filter>();
            Filter cr;
            for (int index = 0; index < cList.size(); index++ ) {
                cr = getFilter(cList.get(index));
                rList.add(cr);
            }
        }

        return rList;
    }
}
