/*
 * Filters the knowledge base by swapping the model's main list. startFilter stores the current
 * list as the temporary list, each query filters that temporary list and installs the result as
 * the main list, and cancelFilter puts the temporary list back. Calls must follow that order,
 * because filter and cancelFilter both read the temporary list that startFilter sets.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import pl.dorvovio.matrix.dataManagement.interfaces.FilterService;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.model.knowledge.ViewModel.KnowledgeBasedSectionModel;
import pl.dorvovio.matrix.utils.search.SearchKnowledge;
import pl.dorvovio.matrix.utils.search.SearchTask;

public class KnowledgeBasedListFilter implements FilterService {

    /**
     * Set only by the constructor; the query filter builds its own local search instead.
     */
    private SearchTask<Article> searcher;

    public KnowledgeBasedListFilter (SectionModel model){
        KnowledgeBasedSectionModel knowledgeSectionModel=((KnowledgeBasedSectionModel)model);
        searcher= new SearchKnowledge(knowledgeSectionModel.getListOfKnowLedgeBase(),"");
    }

    /**
     * Synchronized on this filter, so concurrent queries on it run one at a time.
     */
    @Override
    public synchronized void filter(SectionModel model, String query, Context context) {

        KnowledgeBasedSectionModel knowledgeModel= (KnowledgeBasedSectionModel) model;
        new SearchKnowledge(knowledgeModel.getListOfKnowLedgeBase(),"");
        // Searching the stored list rather than the current main list lets a shorter query widen
        // the results again: typing ab and then deleting back to a filters the full stored list
        // both times.
        SearchTask<Article> searcher=new SearchKnowledge(knowledgeModel.getTmpListOfKnowLedgeBase(),query);
        knowledgeModel.setFilteredListOfKnowLedgeBase(searcher.filter(knowledgeModel.getTmpListOfKnowLedgeBase()));
        // The main list now holds only the matches until cancelFilter restores it.
        knowledgeModel.setListOfKnowLedgeBase(knowledgeModel.getFilteredListOfKnowLedgeBase());
    }

    /**
     * Does nothing, so a refresh without a query leaves both lists as they are.
     */
    @Override
    public void filter(SectionModel model, Context context) {

    }



    @Override
    public void startFilter(SectionModel model) {
        KnowledgeBasedSectionModel knowledgeModel= (KnowledgeBasedSectionModel) model;

        knowledgeModel.setTmpListOfKnowLedgeBase(knowledgeModel.getListOfKnowLedgeBase());

    }

    @Override
    public void cancelFilter(SectionModel model) {
        KnowledgeBasedSectionModel knowledgeModel= (KnowledgeBasedSectionModel) model;
        knowledgeModel.setListOfKnowLedgeBase(knowledgeModel.getTmpListOfKnowLedgeBase());

    }
}
