/*
 * Section data carrying a set of news items plus a flag telling whether they came from saved data.
 */
package pl.dorvovio.matrix.model.news.viewModel;

import java.util.HashSet;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.news.NewsModel;

public class NewsSectionModel extends SectionModel {
    /**
     * Starts empty rather than null. Because it is a HashSet, duplicates collapse by NewsModel
     * equality and order is unspecified.
     */
    private HashSet<NewsModel> listOfNews = new HashSet<>();
    private boolean fromSavedData;

    public HashSet<NewsModel> getListOfNews() {
        return listOfNews;
    }

    public void setListOfNews(HashSet<NewsModel> listOfNews) {
        this.listOfNews = listOfNews;
    }

    public boolean isFromSavedData() {
        return fromSavedData;
    }

    public void setFromSavedData(boolean fromSavedData) {
        this.fromSavedData = fromSavedData;
    }
}
