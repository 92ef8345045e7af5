/*
 * Keeps knowledge base articles in a KnowledgeBasedSectionModel that every method reads or writes.
 * Saving and loading go to one KnowledgeBaseDatabaseService, and the filter calls go to a second,
 * separate instance. Both services receive the same model, so a load fills the lists that
 * filtering then works on. The model holds three article lists (main, temporary and filtered) and
 * a loading flag.
 */
package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.KnowledgeBaseDatabaseService;
import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.model.knowledge.ViewModel.KnowledgeBasedSectionModel;

/**
 * Klasa KnowledgeBaseSection.
 */
public class KnowledgeBaseSection implements SectionSaveable {

    KnowledgeBasedSectionModel sectionModel;
    SectionSaveableService currentService;
    FilterService filterService;

    /**
     * Instantiates a new knowledge base section.
     */
    public KnowledgeBaseSection() {
        sectionModel = new KnowledgeBasedSectionModel();
        // currentService and filterService are distinct objects of the same class, reached through
        // different interfaces.
        currentService = new KnowledgeBaseDatabaseService();
        filterService = new KnowledgeBaseDatabaseService();

    }

    /**
     * Aktualizacja artykulu.
     * @param article the article
     */
    public void updateArticle(Article article) {
        // i follows the position of art so that set replaces the match in place. If the matching
        // id is the third element, i is 2 when set runs. If no id matches, the list is left
        // unchanged and the article is not added.
        int i = 0;
        for (Article art : sectionModel.getListOfKnowLedgeBase()) {
            if (art.getArticleId().equals(article.getArticleId())) {
                sectionModel.getListOfKnowLedgeBase().set(i, article);
                // Stop at the first match, so a duplicate id further along is not replaced.
                break;
            } else
                i++;
        }
    }

    /**
     * Czyszczenie powiazanych list.
     */
    public synchronized void clear() {
        // All three lists are emptied together so that neither the temporary nor the filtered list
        // keeps articles from the cleared main list.
        sectionModel.getListOfKnowLedgeBase().clear();
        sectionModel.getTmpListOfKnowLedgeBase().clear();
        sectionModel.getFilteredListOfKnowLedgeBase().clear();
    }

    /**
     * Filtrowanie wyszukiwania.
     *
     * @param filter the filter
     * @param context the context
     */
    public void filter(String filter, Context context) {
        filterService.filter(sectionModel, filter, context);
    }

    /**
     *  Starts the filter.
     */
    public void startFilter() {
        filterService.startFilter(sectionModel);
    }

    /**
     *  Cancels the filter.
     */
    public void cancelFilter() {
        filterService.cancelFilter(sectionModel);
    }

    @Override
    public void save(Context context) {
        currentService.save(sectionModel, context);

    }

    @Override
    public void load(Context context) {
        currentService.load(sectionModel, context);

    }

    @Override
    public boolean isLoadingOnProgress() {
        return sectionModel.isLoadingOnProgress();
    }

    @Override
    public void setLoadingOnProgress(boolean value) {
        sectionModel.setLoadingOnProgress(value);
    }

    /**
     * Metoda zwracajaca liste artykolow bazy wiedzy.
     *
     * @return the article list
     */
    public List<Article> getArticleList() {

        return sectionModel.getListOfKnowLedgeBase();
    }

}
