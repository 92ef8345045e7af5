/*
 * Stores the knowledge-base articles of a KnowledgeBasedSectionModel in Realm and searches them.
 * save replaces every stored ArticleRealm row asynchronously, and load refills the model's article
 * list synchronously. filter queries subject and solution on a background thread, then points both
 * the filtered list and the main list at the result. startFilter keeps the current list in the
 * model's tmp list so that cancelFilter can put it back after filtering has replaced it.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;
import android.content.Intent;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.model.knowledge.ViewModel.KnowledgeBasedSectionModel;
import pl.dorvovio.matrix.model.knowledge.mapper.ArticleMapper;
import pl.dorvovio.matrix.model.knowledge.realmModel.ArticleRealm;

public class KnowledgeBaseDatabaseService implements SectionSaveableService, FilterService {

    /**
     * Action of the broadcast sent when filtering completes; the model's lists have been replaced
     * by then.
     */
    public static String KNOWLEDGE_FINISHED_FILTERING = "knowBaseFinishedFilter";

    /**
     * Search text set by filter(model, filter, context) and read inside the background query; null
     * or empty returns every article.
     */
    private String filter = null;

    public KnowledgeBaseDatabaseService() {

    }

    @Override
    public void save(SectionModel sectionModel, final Context context) {
        Log_OC.i("App", "Save knowledge to base");

        KnowledgeBasedSectionModel model = (KnowledgeBasedSectionModel) sectionModel;

        // Mapped on the caller's thread before the asynchronous transaction, which then only
        // clears the table and copies these rows in.
        final RealmList<ArticleRealm> articles = ArticleMapper.getRealmArticleList(model.getListOfKnowLedgeBase());
        final Realm realm = Realm.getDefaultInstance();

        // Runs on Realm's background thread, so save returns before the articles are written, and
        // no broadcast is sent for it.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Log_OC.i("Realm", "Save knowledge to base begin transaction");
                realm.clear(ArticleRealm.class);

                realm.copyToRealmOrUpdate(articles);
                Log_OC.i("Realm", "Save knowledge to base finish transaction");
            }
        });
        // Closes only this thread's instance; the asynchronous transaction uses its own.
        realm.close();
        Log_OC.i("Realm", "Save knowledge to base close realm");
    }

    @Override
    public void load(SectionModel sectionModel, final Context context) {
        Log_OC.i("App", "Load knowledge from base");

        final KnowledgeBasedSectionModel model = (KnowledgeBasedSectionModel) sectionModel;
        final List<Article> articles = new ArrayList<Article>();
        final Realm realm = Realm.getDefaultInstance();

        // Synchronous, so articles holds every stored article, mapped to Article objects, when the
        // transaction returns.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Realm Results nie są rozszerzeniem ArrayList
                RealmResults<ArticleRealm> realmList = realm.where(ArticleRealm.class).findAll();
                articles.addAll(ArticleMapper.getArticleList(realmList));
            }
        });

        realm.close();

        // The transaction is synchronous, so the articles are all read when copied here.
        model.getListOfKnowLedgeBase().clear();
        model.getListOfKnowLedgeBase().addAll(articles);
    }


    @Override
    public void filter(SectionModel model, String filter, Context context) {
        KnowledgeBasedSectionModel knowledgeSectionModel = (KnowledgeBasedSectionModel) model;

        this.filter = filter;

        filter(model, context);
    }

    @Override
    public void filter(SectionModel sectionModel, final Context context) {

        final KnowledgeBasedSectionModel knowledgeModel = (KnowledgeBasedSectionModel) sectionModel;
        final List<Article> articles = new ArrayList<Article>();
        Realm realm = Realm.getDefaultInstance();

        // Unlike load, the query runs on Realm's background thread, so filter returns before the
        // model changes, and callers wait for KNOWLEDGE_FINISHED_FILTERING.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<ArticleRealm> realmList;

                if (filter != null && !filter.isEmpty()) {
                    // Case-insensitive substring match on either subject or solution.
                    realmList = realm.where(ArticleRealm.class).contains("subject", filter, Case.INSENSITIVE).
                            or().contains("solution", filter, Case.INSENSITIVE).
                            findAll();
                } else {
                    realmList = realm.where(ArticleRealm.class).findAll();
                }
                articles.addAll(ArticleMapper.getArticleList(realmList));

                knowledgeModel.setFilteredListOfKnowLedgeBase(articles);
                // Both lists now refer to the same result list, so the unfiltered list is gone
                // from the model unless startFilter saved it first.
                knowledgeModel.setListOfKnowLedgeBase(knowledgeModel.getFilteredListOfKnowLedgeBase());

                sendBroadcast(context, Action.FILTER);
            }
        });
        realm.close();

    }

    @Override
    public void startFilter(SectionModel model) {
        KnowledgeBasedSectionModel knowledgeModel = (KnowledgeBasedSectionModel) model;

        // Saves a reference to the current list before filter overwrites it. It has to run before
        // filter for cancelFilter to bring back the unfiltered articles.
        knowledgeModel.setTmpListOfKnowLedgeBase(knowledgeModel.getListOfKnowLedgeBase());
    }

    @Override
    public void cancelFilter(SectionModel model) {
        KnowledgeBasedSectionModel knowledgeModel = (KnowledgeBasedSectionModel) model;

        // Restores the list that startFilter saved, undoing the replacement made by filter.
        knowledgeModel.setListOfKnowLedgeBase(knowledgeModel.getTmpListOfKnowLedgeBase());
    }

    /**
     * Only the FILTER action sets an action on the intent, and a null context sends nothing.
     */
    private void sendBroadcast(Context context, Action action){
        Intent intent = new Intent();
        switch (action) {
            case FILTER:
                intent.setAction(KNOWLEDGE_FINISHED_FILTERING);
                break;
        }

        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
