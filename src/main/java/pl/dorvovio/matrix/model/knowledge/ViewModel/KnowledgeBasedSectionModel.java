/*
 * Keeps three article lists for a knowledge-base section: a full one, a temporary one and a
 * filtered one. All three start as empty ArrayLists, so each getter returns a non-null list until
 * a setter is given null.
 */
package pl.dorvovio.matrix.model.knowledge.ViewModel;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.knowledge.Article;

public class KnowledgeBasedSectionModel extends SectionModel {

    private List<Article> listOfKnowLedgeBase;
    private List<Article> tmpListOfKnowLedgeBase;
    private List<Article> filteredListOfKnowLedgeBase;

    public KnowledgeBasedSectionModel() {
        super();
        listOfKnowLedgeBase = new ArrayList<>();
        tmpListOfKnowLedgeBase = new ArrayList<>();
        filteredListOfKnowLedgeBase = new ArrayList<>();
    }

    /**
     * Returns the live list itself, so a caller that adds or removes items changes this model's
     * state.
     */
    public List<Article> getListOfKnowLedgeBase() {
        return listOfKnowLedgeBase;
    }

    /**
     * Stores the given reference as is, with no copy and no null check.
     */
    public void setListOfKnowLedgeBase(List<Article> listOfKnowLedgeBase) {
        this.listOfKnowLedgeBase = listOfKnowLedgeBase;
    }

    public List<Article> getTmpListOfKnowLedgeBase() {
        return tmpListOfKnowLedgeBase;
    }

    public void setTmpListOfKnowLedgeBase(List<Article> tmpListOfKnowLedgeBase) {
        this.tmpListOfKnowLedgeBase = tmpListOfKnowLedgeBase;
    }

    public List<Article> getFilteredListOfKnowLedgeBase() {
        return filteredListOfKnowLedgeBase;
    }

    public void setFilteredListOfKnowLedgeBase(List<Article> filteredListOfKnowLedgeBase) {
        this.filteredListOfKnowLedgeBase = filteredListOfKnowLedgeBase;
    }
}
