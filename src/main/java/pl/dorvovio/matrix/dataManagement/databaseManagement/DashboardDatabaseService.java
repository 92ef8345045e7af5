/*
 * Stores the dashboard widgets of a DashboardSectionModel in Realm and reads them back. save maps
 * the model's widget map to WidgetRealm rows and replaces every stored row asynchronously. load
 * resets both ticket periods to MONTH, then takes the stored widgets synchronously if there are
 * any.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.dashboard.ViewModel.DashboardSectionModel;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.dashboard.mapper.WidgetMapper;
import pl.dorvovio.matrix.model.dashboard.realmModel.WidgetRealm;
import pl.dorvovio.matrix.services.support.SupportService;

public class DashboardDatabaseService implements SectionSaveableService {

    public DashboardDatabaseService() {

    }

    @Override
    public void save(SectionModel sectionModel, Context context) {
        Log_OC.i("App", "Save Widgets to base");
        DashboardSectionModel model = (DashboardSectionModel) sectionModel;

        saveWidgetList(model, context);
    }

    @Override
    public void load(SectionModel sectionModel, Context context) {
        Log_OC.i("App", "Load widgets from base");
        DashboardSectionModel model = (DashboardSectionModel) sectionModel;

        readWidgetList(model, context);
    }

    private void readWidgetList(final DashboardSectionModel sectionModel, Context context) {
        // Both periods are reset on every load, before any widgets are read and whether or not any
        // are found.
        sectionModel.setOpenTicketsPeriod(SupportService.TicketPeriod.MONTH);
        sectionModel.setCloseTicketsPeriod(SupportService.TicketPeriod.MONTH);

        final List<Widget> widgets = new ArrayList<Widget>();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Realm Results nie są rozszerzeniem ArrayList
                RealmResults<WidgetRealm> realmList = realm.where(WidgetRealm.class).findAll();
                widgets.addAll(WidgetMapper.getWidgetList(realmList));

                // An empty table leaves the model's current widget map untouched, so a load never
                // clears widgets that are already set.
                if (widgets != null && !widgets.isEmpty()) {
                    sectionModel.setWidgetMap(widgets);
                }
            }
        });

        realm.close();
    }

    /**
     * Serializację i zapis widgetów
     *
     * @param sectionModel model
     */
    public void saveWidgetList(final DashboardSectionModel sectionModel, Context context) {

        // Mapping runs on the caller's thread before the background transaction, so only the
        // resulting RealmList is passed to it.
        final RealmList<WidgetRealm> widgets = WidgetMapper.getRealmWidgetList(sectionModel.getWidgetMap());

        Realm realm = Realm.getDefaultInstance();

        // Runs on Realm's background thread. Clearing and copying happen in one transaction, so a
        // reader sees either the old set or the new one.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(WidgetRealm.class);
                realm.copyToRealmOrUpdate(widgets);
            }
        });
        // Closes only this thread's instance; the asynchronous transaction uses its own.
        realm.close();

    }

}
