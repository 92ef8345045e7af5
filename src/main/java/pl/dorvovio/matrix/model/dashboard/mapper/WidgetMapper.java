/*
 * Converts dashboard widgets between the plain Widget type and the Realm-stored WidgetRealm,
 * copying eight fields one by one in each direction. List helpers wrap that copy for plain lists,
 * RealmList and RealmResults. A field added to either type must be added to both single-item
 * methods, or its value is lost in the round trip.
 */
package pl.dorvovio.matrix.model.dashboard.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.dashboard.realmModel.WidgetRealm;

public class WidgetMapper {
    public static WidgetRealm getRealmWidget(Widget c) {
        // Created with new, so the result is an unmanaged Realm object that is not stored until a
        // caller copies it into a Realm.
        WidgetRealm cr = new WidgetRealm();
        cr.setHeight(c.getHeight());
        cr.setId(c.getId());
        cr.setImagePath(c.getImagePath());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setShow(c.isShow());
        cr.setTitle(c.getTitle());
        cr.setWidth(c.getWidth());
        return cr;
    }

    public static RealmList<WidgetRealm> getRealmWidgetList(List<Widget> cList) {
        // A null input yields null, while an empty input yields an empty list. Elements are mapped
        // in index order and must be non-null.
        RealmList<WidgetRealm> list = null;
        if(cList!=null){
            list = new RealmList<>();
            for(int i =0;i<cList.size();i++){
                list.add(getRealmWidget(cList.get(i)));
            }
        }
        return list;
    }

    public static Widget getWidget(WidgetRealm c) {
        // Id, show and title go through the constructor; the other five fields are set afterwards.
        Widget cr = new Widget(c.getId(), c.isShow(), c.getTitle());
        cr.setHeight(c.getHeight());
        cr.setImagePath(c.getImagePath());
        cr.setObjectId(c.getObjectId());
        cr.setPhotoExist(c.isPhotoExist());
        cr.setWidth(c.getWidth());
        return cr;
    }

    public static List<Widget> getWidgetList(RealmList<WidgetRealm> cList) {
        List<Widget> list = null;
        if(cList!=null){
            list = new ArrayList<>();
            for(int i =0;i<cList.size();i++){
                list.add(getWidget(cList.get(i)));
            }
        }
        return list;
    }

    public static List<Widget> getWidgetList(RealmResults<WidgetRealm> cList) {
        List<Widget> list = null;
        if(cList!=null){
            list = new ArrayList<>();
            for(int i =0;i<cList.size();i++){
                // Each result is copied into a new Widget, so the returned list does not follow
                // later changes to the live RealmResults.
                list.add(getWidget(cList.get(i)));
            }
        }
        return list;
    }
}
