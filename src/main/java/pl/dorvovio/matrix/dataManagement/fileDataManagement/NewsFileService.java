/*
 * Saves the news section's items to the news data directory through a FileSerializer and reads
 * them back. On reading, items whose source is Twitter or Facebook are dropped when the global
 * settings mark that source as not allowed. load fills a NewsSectionModel in place and flags it as
 * coming from saved data. readFromFileInline returns the filtered set without touching any model.
 * hasSavedFile reports whether that directory holds any entries at all, which callers can check
 * before loading.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.interfaces.NewsSaveableInterface;
import pl.dorvovio.matrix.io.files.DataPathGenerator;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;
import pl.dorvovio.matrix.model.news.viewModel.NewsSectionModel;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

public class NewsFileService implements NewsSaveableInterface {


    @Override
    public boolean hasSavedFile() {
        File file = DataPathGenerator.generateDirectoryLocation(SectionType.news, DataType.data, null);
        // True only when the directory exists and holds at least one entry. isDirectory is checked
        // first so that list() is not called on a plain file or a missing path.
        return file != null && file.isDirectory() && file.list().length > 0;
    }

    @Override
    public void save(SectionModel newsSectionModel, Context context) {
        // The cast expects a NewsSectionModel; any other SectionModel subtype throws
        // ClassCastException here.
        NewsSectionModel model = (NewsSectionModel) newsSectionModel;
        FileSerializer<NewsModel> serializer = new FileSerializer<>(SectionType.news, DataType.data);
        serializer.writeToFile(context, model.getListOfNews());
    }

    @Override
    public void load(SectionModel newsSectionModel, Context context) {
        NewsSectionModel model = (NewsSectionModel) newsSectionModel;
        FileSerializer<NewsModel> serializer = new FileSerializer<>(SectionType.news, DataType.data);
        // The read result is copied into a new HashSet, so entries equal by NewsModel's
        // equals/hashCode collapse into one. The model also ends up owning a mutable set that the
        // loop below can remove from.
        model.setListOfNews(new HashSet<>(serializer.readFromFile(context)));

        Settings settings = GlobalSettings.getSettings();
        // Items are removed through the Iterator because removing from the set directly inside the
        // loop would throw ConcurrentModificationException. The settings are compared as strings,
        // and only exactly "0" disables a source; any other value keeps its items.
        Iterator<NewsModel> iterator = model.getListOfNews().iterator();
        while (iterator.hasNext()){
            NewsModel element = iterator.next();
            if(element.getSourceDataType() == SourceDataType.TWITTER && settings.getTwitterAllowed().equals("0")){
                iterator.remove();
            } else if(element.getSourceDataType() == SourceDataType.FACEBOOK && settings.getFacebookAllowed().equals("0")){
                iterator.remove();
            }
        }
        model.setFromSavedData(true);
    }

    public HashSet<NewsModel> readFromFileInline(Context context) {
        FileSerializer<NewsModel> serializer = new FileSerializer<>(SectionType.news, DataType.data);
        // When nothing was read the else branch below supplies an empty set; an empty file
        // yields an empty set.
        Collection<? extends NewsModel> saved = serializer.readFromFile(context);
        HashSet<NewsModel> list = saved != null ? new HashSet<NewsModel>(saved) : null;
        Settings settings = GlobalSettings.getSettings();
        if(list != null){
            Iterator<NewsModel>  iterator = list.iterator();
            // Same rule as in load. For example, a set with one Twitter item and one Facebook
            // item, read with twitterAllowed "0" and facebookAllowed "1", comes back holding only
            // the Facebook item.
            while (iterator.hasNext()){
                NewsModel element = iterator.next();
                if(element.getSourceDataType() == SourceDataType.TWITTER && settings.getTwitterAllowed().equals("0")){
                    iterator.remove();
                } else if(element.getSourceDataType() == SourceDataType.FACEBOOK && settings.getFacebookAllowed().equals("0")){
                    iterator.remove();
                }
            }
        } else
            list = new HashSet<>();
        return list;
    }

}
