/*
 * Saves the knowledge base article list as one serialized collection in the knowledge section's
 * data directory. Loading refills the same list object from that file.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import java.util.Collection;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.model.knowledge.ViewModel.KnowledgeBasedSectionModel;

public class KnowledgeBasedFileService implements SectionSaveableService{


    @Override
    public void save(SectionModel sectionModel, Context context) {
        KnowledgeBasedSectionModel presentationModel=(KnowledgeBasedSectionModel)sectionModel;
        FileSerializer<Article> serializer= new FileSerializer<Article>(SectionType.knowledge, DataType.data);
        // writeToFile deletes the directory's files first, so only the latest list remains.
        serializer.writeToFile(context, presentationModel.getListOfKnowLedgeBase());
    }

    @Override
    public void load(SectionModel sectionModel, Context context) {
        KnowledgeBasedSectionModel presentationModel=(KnowledgeBasedSectionModel)sectionModel;
        FileSerializer<Article> serializer= new FileSerializer<Article>(SectionType.knowledge, DataType.data);
        // Cleared before reading. When nothing was saved, readFromFile returns null and the list
        // is left empty.
        Collection<? extends Article> articles = serializer.readFromFile(context);
        // The list object is kept and only its contents are replaced, so code holding a reference
        // to it sees the loaded articles.
        presentationModel.getListOfKnowLedgeBase().clear();
        if (articles != null) {
            presentationModel.getListOfKnowLedgeBase().addAll(articles);
        }
    }
}
