/*
 * Holds a selectable user interface option as a title with header and selection flags, all of them
 * mutable.
 */
package pl.dorvovio.matrix.model.settings;

import pl.dorvovio.matrix.model.Model;

public class UserInterfaceItem extends Model {

    private String userInterfaceTitle;
    private boolean isHeader;

    /**
     * Starts unselected. setSelected changes only this item, so keeping a single selection across
     * a list is the caller's job.
     */
    private boolean selected = false;

    public UserInterfaceItem(String userInterfaceTitle, boolean isHeader) {
        this.userInterfaceTitle = userInterfaceTitle;
        this.isHeader = isHeader;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getUserInterfaceTitle() {
        return userInterfaceTitle;
    }

    public void setUserInterfaceTitle(String userInterfaceTitle) {
        this.userInterfaceTitle = userInterfaceTitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
