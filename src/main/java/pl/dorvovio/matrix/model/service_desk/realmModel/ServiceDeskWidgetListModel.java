/*
 * Realm object that stores one list of WidgetRealm entries under an int primary key. The list is a
 * RealmList field, so its widgets are persisted with the object.
 */
package pl.dorvovio.matrix.model.service_desk.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import pl.dorvovio.matrix.model.dashboard.realmModel.WidgetRealm;

public class ServiceDeskWidgetListModel extends RealmObject{

    /**
     * An int key has no required flag, and it defaults to 0 when setId is never called.
     */
    @PrimaryKey
    private int id;
    private RealmList<WidgetRealm> widgetList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public RealmList<WidgetRealm> getWidgetList() {
        return widgetList;
    }

    /**
     * Replaces the whole list reference rather than adding to the current list.
     */
    public void setWidgetList(RealmList<WidgetRealm> widgetList) {
        this.widgetList = widgetList;
    }
}
