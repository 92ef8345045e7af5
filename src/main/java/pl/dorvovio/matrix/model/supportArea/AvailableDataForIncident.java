/*
 * Bundles the three option lists for incident forms. The getters return the stored lists
 * themselves, not copies, so a change made through one reference is seen by every other holder of
 * that list.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices offered when an incident is created or edited: impacts, categories and urgencies.
 * Each list starts empty, never null.
 */
public class AvailableDataForIncident {

    /**
     * The setters store whatever they get, including null, so the never-null starting state holds
     * only until a setter is called.
     */
    private List<Impact> impactList = new ArrayList<>();
    private List<Category> categoryList = new ArrayList<>();
    private List<Urgency> urgencyList = new ArrayList<>();

    public List<Impact> getImpactList() {
        return impactList;
    }

    public void setImpactList(List<Impact> impactList) {
        this.impactList = impactList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public List<Urgency> getUrgencyList() {
        return urgencyList;
    }

    public void setUrgencyList(List<Urgency> urgencyList) {
        this.urgencyList = urgencyList;
    }
}
