package pl.dorvovio.matrix.dataManagement.sectionManagement;

import android.content.Context;

import java.util.HashSet;

import pl.dorvovio.matrix.dataManagement.databaseManagement.NewsDatabaseSection;
import pl.dorvovio.matrix.dataManagement.interfaces.NewsSaveableInterface;
import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.viewModel.NewsSectionModel;

/**
 * The Class NewsSection.
 */
public class NewsSection implements SectionSaveable {
    /**
     * News items are held in a HashSet, so duplicates collapse according to NewsModel equality and
     * the order is not kept.
     */
    NewsSectionModel newsSection;
    NewsSaveableInterface saveService;

    /**
     * Instantiates a new news section.
     */
    public NewsSection() {
        newsSection = new NewsSectionModel();
        saveService = new NewsDatabaseSection();
    }

    /**
     * Sets the list of news.
     *
     * @param listOfNews the new list of news
     */
    public void setListOfNews(HashSet<NewsModel> listOfNews) {
        // The existing set is cleared and refilled rather than replaced, so callers that hold the
        // set returned by getListOfNews see the new contents.
        this.newsSection.getListOfNews().clear();
        this.newsSection.getListOfNews().addAll(listOfNews);
    }

    /**
     * Clear.
     */
    public synchronized void clear() {
        this.newsSection.getListOfNews().clear();
    }

    @Override
    public void save(Context context) {
        saveService.save(newsSection, context);
    }

    @Override
    public void load(Context context) {
        saveService.load(newsSection, context);
    }

    /**
     * Checks for saved file.
     *
     * @return true, if successful
     */
    public boolean hasSavedFile() {
        // Returns the same flag as isFromSavedData.
        return this.newsSection.isFromSavedData();
    }

    /**
     * Checks if is from saved data.
     *
     * @return true, if is from saved data
     */
    public boolean isFromSavedData() {
        return this.newsSection.isFromSavedData();
    }

    @Override
    public boolean isLoadingOnProgress() {
        return newsSection.isLoadingOnProgress();
    }

    @Override
    public void setLoadingOnProgress(boolean loadingOnProgress) {
        newsSection.setLoadingOnProgress(loadingOnProgress);
    }

    /**
     * Gets the list of news.
     *
     * @return the list of news
     */
    public HashSet<NewsModel> getListOfNews() {
        return this.newsSection.getListOfNews();
    }

}
