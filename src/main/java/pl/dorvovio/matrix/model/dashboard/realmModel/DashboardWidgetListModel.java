/*
 * Stores a list of widgets in Realm under an integer primary key, so at most one such object
 * exists for each id.
 */
package pl.dorvovio.matrix.model.dashboard.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DashboardWidgetListModel extends RealmObject {

    /**
     * Defaults to -1 when no id is set. The widget list stays null until it is set.
     */
    @PrimaryKey
    private int id = -1;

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

    public void setWidgetList(RealmList<WidgetRealm> widgetList) {
        this.widgetList = widgetList;
    }
}
