/*
 * Accessors for an int id and a RealmList of WidgetRealm objects, each as a realmGet$ and
 * realmSet$ pair.
 */
package io.realm;

import pl.dorvovio.matrix.model.dashboard.realmModel.WidgetRealm;

public interface ServiceDeskWidgetListModelRealmProxyInterface {
    public int realmGet$id();
    public RealmList<WidgetRealm> realmGet$widgetList();
    public void realmSet$id(int value);
    public void realmSet$widgetList(RealmList<WidgetRealm> value);
}
