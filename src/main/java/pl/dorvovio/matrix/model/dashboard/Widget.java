/*
 * Value object for a dashboard tile, identified by a fixed int id with a changeable visibility
 * flag and title. Ordering uses the id alone, and clone gives a field-by-field copy, so visibility
 * and title can be edited apart from the original.
 */
package pl.dorvovio.matrix.model.dashboard;

import pl.dorvovio.matrix.model.Model;

/**
 * One tile of the dashboard or of the service desk overview: which widget it is (its id picks the
 * fragment and the place), whether the user shows it, and its title.
 */
public class Widget extends Model implements Cloneable, Comparable<Widget> {

    private int id;
    private boolean show;
    private String title;

    public Widget(int id, boolean show, String title) {
        this.id = id;
        this.show = show;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Widgets are shown in the order of their ids.
     */
    @Override
    public int compareTo(Widget another) {
        // This is a three-way comparison of ids that ignores show and title; for example, id 2
        // against id 5 gives -1, and only equal ids give 0.
        return id < another.id ? -1 : (id == another.id ? 0 : 1);
    }

    /**
     * A copy the widget editor can change without touching the shown widgets.
     */
    @Override
    public Widget clone() throws CloneNotSupportedException {
        // Object.clone copies all three fields; the title String is shared, which cannot leak
        // changes because String is immutable.
        return (Widget) super.clone();
    }
}
