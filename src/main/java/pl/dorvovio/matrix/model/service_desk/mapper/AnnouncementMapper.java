/*
 * Copies announcements field by field between the plain Announcement model and its Realm-persisted
 * form AnnouncementRealm, in both directions, and converts whole lists the same way. Each list
 * method loops over its input and calls the matching single-item method, so the field mapping
 * lives in one place per direction. Both directions fill the id from the create date, so the Realm
 * primary key is the create-date string.
 */
package pl.dorvovio.matrix.model.service_desk.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.model.service_desk.realmModel.AnnouncementRealm;

public class AnnouncementMapper {

    /**
     * Builds a new unmanaged AnnouncementRealm with every field copied from c; c must be non-null,
     * as its getters are called directly.
     */
    public static AnnouncementRealm getRealmAnnouncement(Announcement c)
    {
        AnnouncementRealm cr = new AnnouncementRealm();
        cr.setCreateDate(c.getCreateDate());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setMessage(c.getMessage());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setRestricted(c.isRestricted());
        cr.setSubject(c.getSubject());
        cr.setVisibility(c.getVisibility());
        cr.setVisibleFrom(c.getVisibleFrom());
        cr.setVisibleTo(c.getVisibleTo());
        cr.setWidth(c.getWidth());
        // The primary key is the create date, not a separate identifier, so two announcements with
        // equal create dates map to the same key.
        cr.setId(c.getCreateDate());

        return cr;
    }

    /**
     * A null list gives null rather than an empty list; an empty list gives an empty RealmList.
     * Order is kept, one converted item per input item.
     */
    public static RealmList<AnnouncementRealm> getRealmAnnouncementList(List<Announcement> cList)
    {
        RealmList<AnnouncementRealm> rList = null;
        if(cList != null)
        {
            rList = new RealmList<AnnouncementRealm>();
            AnnouncementRealm cr;
            for (Announcement n : cList) {
                cr = getRealmAnnouncement(n);
                rList.add(cr);
            }
        }

        return rList;
    }

    /**
     * Reverse of getRealmAnnouncement: the stored id is not read back, because the id is rebuilt
     * from the create date.
     */
    public static Announcement getAnnouncement(AnnouncementRealm c)
    {
        Announcement cr = new Announcement();
        cr.setCreateDate(c.getCreateDate());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setMessage(c.getMessage());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setRestricted(c.isRestricted());
        cr.setSubject(c.getSubject());
        cr.setVisibility(c.getVisibility());
        cr.setVisibleFrom(c.getVisibleFrom());
        cr.setVisibleTo(c.getVisibleTo());
        cr.setWidth(c.getWidth());
        cr.setId(c.getCreateDate());

        return cr;
    }

    /**
     * Walks the RealmList by index and converts each element with getAnnouncement into a new
     * ArrayList; null gives null and order is kept.
     */
    public static List<Announcement> getAnnouncementList(RealmList<AnnouncementRealm> cList)
    {
        List<Announcement> rList = null;
        if(cList != null)
        {
            rList = new ArrayList<Announcement>();
            Announcement cr;
            for (int index = 0; index < cList.size(); index++ ) {
                cr = getAnnouncement(cList.get(index));
                rList.add(cr);
            }
        }

        return rList;
    }

    /**
     * Same as the RealmList overload but for query results, so both Realm collection types convert
     * through getAnnouncement.
     */
    public static List<Announcement> getAnnouncementList(RealmResults<AnnouncementRealm> cList)
    {
        List<Announcement> rList = null;
        if(cList != null)
        {
            rList = new ArrayList<Announcement>();
            Announcement cr;
            for (int index = 0; index < cList.size(); index++ ) {
                cr = getAnnouncement(cList.get(index));
                rList.add(cr);
            }
        }

        return rList;
    }
}
