/*
 * Persists the news list in Realm and restores it into a NewsSectionModel. save maps the section's
 * news to Realm objects on the calling thread. Then, in a background transaction, it wipes every
 * stored NewsRealmModel before copying the new ones in, so the table holds only the latest list.
 * load reads all stored rows back synchronously, deduplicates them into a set, drops Twitter or
 * Facebook items according to the global Settings and marks the model as coming from saved data.
 * hasSavedFile reports whether any news row is stored at all.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.NewsSaveableInterface;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;
import pl.dorvovio.matrix.model.news.mapper.NewsMapper;
import pl.dorvovio.matrix.model.news.realmModel.NewsRealmModel;
import pl.dorvovio.matrix.model.news.viewModel.NewsSectionModel;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

/**
 * Zapis i odczyt z bazy danych; listy wiadomości
 */

public class NewsDatabaseSection implements NewsSaveableInterface {
    @Override
    public boolean hasSavedFile() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<NewsRealmModel> realmresult = realm.where(NewsRealmModel.class).findAll();
        Boolean result = false;
        // The result is true as soon as at least one NewsRealmModel is stored; an empty table or a
        // null result gives false.
        if(realmresult != null && realmresult.size() > 0)
        {
            result = true;
        }
        realm.commitTransaction();
        realm.close();
        return result;
    }

    @Override
    public void save(SectionModel newsSectionModel, Context context)
    {
        Log_OC.i("App","Save news to base");
        final NewsSectionModel model = (NewsSectionModel) newsSectionModel;
        // The mapping runs here, before the transaction starts, so the background task only
        // captures the ready Realm list and never reads the section model itself.
        final RealmList<NewsRealmModel> articles = NewsMapper.getRealmNewsList(model.getListOfNews());

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Clearing the whole table first means articles missing from the new list
                // disappear instead of lingering beside the new ones.
                realm.clear(NewsRealmModel.class);
                realm.copyToRealmOrUpdate(articles);
            }
        });
        realm.close();
    }

    @Override
    public void load(SectionModel newsSectionModel, Context context)
    {
        Log_OC.i("App","Load news from base");
        final NewsSectionModel model = (NewsSectionModel) newsSectionModel;
        final List<NewsModel> articles = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        // The list is filled inside a synchronous transaction, so the model is complete and
        // filtered before load() returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<NewsRealmModel> realmList = realm.where(NewsRealmModel.class).findAll();
                articles.addAll(NewsMapper.getNewsList(realmList));
                // Wrapping the mapped list in a HashSet drops entries that are equal to each
                // other; the loop below then iterates the model's list and removes items from it
                // in place.
                model.setListOfNews(new HashSet<>(articles));
                Settings settings = GlobalSettings.getSettings();
                for (Iterator<NewsModel> iterator = model.getListOfNews().iterator(); iterator.hasNext(); ) {
                    NewsModel element = iterator.next();
                    if(element.getSourceDataType() == SourceDataType.TWITTER){
                        // A flag equal to "0" removes every item of that source, any other value
                        // keeps them, and items of any other source type are never filtered out.
                        if(settings.getTwitterAllowed().equals("0")){
                            iterator.remove();
                        }
                    }else if(element.getSourceDataType() == SourceDataType.FACEBOOK){
                        if(settings.getFacebookAllowed().equals("0")){
                            iterator.remove();
                        }
                    }
                }
                model.setFromSavedData(true);
            }
        });
        realm.close();
    }


}
