/*
 * Persists the service desk section in Realm: dashboard widgets sit in a
 * ServiceDeskWidgetListModel row with id 0, while favorite filters and announcements are stored as
 * whole FilterRealm and AnnouncementRealm tables. save rewrites all three in one asynchronous
 * transaction. saveAnnouncementList and saveFilterList each rewrite just their table by clearing
 * it and copying the model's list in. load resets both ticket periods to MONTH and starts three
 * asynchronous reads that assign widgets, filters and announcements back into the section model.
 * getWidgetsFromBase gives new widgets ids above the highest stored one before copying them.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.ServiceDeskSaveableInterface;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.dashboard.Widget;
import pl.dorvovio.matrix.model.dashboard.mapper.WidgetMapper;
import pl.dorvovio.matrix.model.dashboard.realmModel.WidgetRealm;
import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.model.service_desk.mapper.AnnouncementMapper;
import pl.dorvovio.matrix.model.service_desk.mapper.FilterMapper;
import pl.dorvovio.matrix.model.service_desk.realmModel.AnnouncementRealm;
import pl.dorvovio.matrix.model.service_desk.realmModel.FilterRealm;
import pl.dorvovio.matrix.model.service_desk.realmModel.ServiceDeskWidgetListModel;
import pl.dorvovio.matrix.model.service_desk.viewModel.ServiceDeskSectionModel;
import pl.dorvovio.matrix.services.support.SupportService;

/**
 * Zapis danych service desk do bazy
 */

public class ServiceDeskDatabaseService implements ServiceDeskSaveableInterface {

    @Override
    public void save(SectionModel categoriesSectionModel, Context context) {
        Log_OC.i("App", "Save Service desk to base");
        final ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) categoriesSectionModel;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceDeskWidgetListModel realmModel = realm.where(ServiceDeskWidgetListModel.class).equalTo("id", 0).findFirst();
                if (realmModel == null) {
                    //Tworzymy
                    realmModel = new ServiceDeskWidgetListModel();
                    realmModel.setId(0);
                } else {
                    //czyscimy
                    RealmList<WidgetRealm> open = realmModel.getWidgetList();
                    if (open != null && open.size() > 0) {
                        // Deleting the old widget objects before getWidgetsFromBase runs means
                        // their ids no longer count towards the maximum used to number new
                        // widgets.
                        open.deleteAllFromRealm();
                    }
                }


                realmModel.setId(0);
                RealmList<WidgetRealm> wisgets = WidgetMapper.getRealmWidgetList(sectionModel.getWidgetMap());
                // With no widgets in the model getWidgetsFromBase returns null, and that null
                // becomes the row's widget list.
                realmModel.setWidgetList(getWidgetsFromBase(realm, wisgets));
                realm.copyToRealmOrUpdate(realmModel);

                // Filters and announcements are replaced in the same transaction as the widgets,
                // so all three are committed together or not at all.
                realm.clear(FilterRealm.class);
                RealmList<FilterRealm> filters = FilterMapper.getRealmFilterList(sectionModel.getFavoritesFilterSettings());
                realm.copyToRealmOrUpdate(filters);

                realm.clear(AnnouncementRealm.class);
                RealmList<AnnouncementRealm> announcements = AnnouncementMapper.getRealmAnnouncementList(sectionModel.getAnnouncementList());
                realm.copyToRealmOrUpdate(announcements);
            }
        });
        realm.close();
    }

    @Override
    public void load(SectionModel model, Context context) {
        Log_OC.i("App", "Load Service desk from base");
        ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) model;
        // Both periods are set to MONTH on every load, before the asynchronous reads start, so
        // they are never restored from the database.
        sectionModel.setOpenTicketsPeriod(SupportService.TicketPeriod.MONTH);
        sectionModel.setCloseTicketsPeriod(SupportService.TicketPeriod.MONTH);
        readWidgetList(model);
        readFilterList(model);
        readAnnouncementList(model);
    }


    @Override
    public void saveAnnouncementList(SectionModel model, Context context) {
        final ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) model;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(AnnouncementRealm.class);
                // Here the model's list is mapped inside the background transaction, whereas
                // saveFilterList maps its list on the calling thread before starting the
                // transaction.
                RealmList<AnnouncementRealm> announcements = AnnouncementMapper.getRealmAnnouncementList(sectionModel.getAnnouncementList());
                realm.copyToRealmOrUpdate(announcements);
            }
        });
        realm.close();
    }

    @Override
    public void saveFilterList(SectionModel model, Context context) {
        ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) model;
        final RealmList<FilterRealm> filters = FilterMapper.getRealmFilterList(sectionModel.getFavoritesFilterSettings());
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(FilterRealm.class);
                realm.copyToRealmOrUpdate(filters);
            }
        });
        realm.close();

    }

    /**
     * Odczytuje liste widgetów
     *
     * @param model Model
     */
    private void readWidgetList(SectionModel model) {
        final ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) model;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ServiceDeskWidgetListModel realmModel = realm.where(ServiceDeskWidgetListModel.class).equalTo("id", 0).findFirst();
                // A missing row is replaced by a fresh unmanaged object only to read its widget
                // list; that object is never written back.
                if (realmModel == null) {
                    realmModel = new ServiceDeskWidgetListModel();
                    realmModel.setId(0);
                }
                List<Widget> result = WidgetMapper.getWidgetList(realmModel.getWidgetList());
                // A null or empty stored list leaves the model's current widgets in place instead
                // of wiping them.
                if (result != null && !result.isEmpty()) {
                    // The assignment is made on the transaction's background thread, with no post
                    // to the main thread; the filter and announcement reads do the same.
                    sectionModel.setWidgetMap(result);
                }
            }
        });
        realm.close();
    }

    /**
     * Odczytuje liste filtrow
     *
     * @param model Model
     */
    private void readFilterList(SectionModel model) {
        final ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) model;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                List<Filter> result = FilterMapper.getFilterList(realm.where(FilterRealm.class).findAll());
                // Whatever list the mapper returns is assigned with no null or empty check, unlike
                // the widget and announcement reads.
                sectionModel.setFavoritesFilterSettings(result);
            }
        });
        realm.close();
    }

    /**
     * Odczytuje liste ogloszen
     *
     * @param model Model
     */
    private void readAnnouncementList(SectionModel model) {
        final ServiceDeskSectionModel sectionModel = (ServiceDeskSectionModel) model;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                List<Announcement> result = AnnouncementMapper.getAnnouncementList(realm.where(AnnouncementRealm.class).findAll());
                // Announcements are assigned whenever the mapper returns a non-null list,
                // including an empty one.
                if (result != null) {
                    sectionModel.setAnnouncementList(result);
                }
            }
        });
        realm.close();
    }

    /**
     * Returns null when the input is null or empty; otherwise each widget is upserted and its
     * managed copy collected in input order.
     */
    private RealmList<WidgetRealm> getWidgetsFromBase(Realm realm, RealmList<WidgetRealm> wisgets) {
        RealmList<WidgetRealm> list = null;
        if (wisgets != null && wisgets.size() > 0) {
            Number idNumber = realm.where(WidgetRealm.class).max("id");
            int nextId;
            // With no widgets stored, max gives null and nextId starts at -1, so the first new
            // widget gets id 0.
            if (idNumber == null) {
                nextId = -1;
            } else {
                nextId = idNumber.intValue();
            }
            list = new RealmList<>();
            for (int index = 0; index < wisgets.size(); index++) {
                // Only widgets marked with id -1 get a fresh id; for example a stored maximum of 4
                // and input ids -1, 2, -1 give 5, 2, 6. The new ids are set on the input objects
                // themselves.
                if (wisgets.get(index).getId() == -1) {
                    nextId++;
                    wisgets.get(index).setId(nextId);
                }
                list.add(realm.copyToRealmOrUpdate(wisgets.get(index)));
            }
        }
        return list;
    }
}
