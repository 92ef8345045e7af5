/*
 * Holds one layout row, made of a mutable list of columns and a flag marking the row as big. A new
 * row starts with an empty list and the flag false.
 */
package pl.dorvovio.matrix.model.news;

import java.util.ArrayList;
import java.util.List;

public class Row {

    private List<Column> columns = null;
    boolean isBig;

    public Row() {
        columns = new ArrayList<>();
        isBig = false;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    /**
     * Throws NullPointerException if setColumns was last given null.
     */
    public int getColumnsSize(){
        return columns.size();
    }

    public boolean isBig() {
        return isBig;
    }

    public void setIsBig(boolean isBig) {
        this.isBig = isBig;
    }
}
