/*
 * Feeds an expandable list from two lists kept in parallel and matched by index. The headers list
 * sets the group count. Entry i of the target list holds the children for header i. Both lists are
 * replaced from outside through setters, and getAvaibleTargets hands out the live outer list so
 * callers can fill groups in place. Group rows are reused through convertView, so the loader's
 * progress-bar visibility stays on a reused row.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.TechnicalTargetItem;

/**
 * Technical target choice of the buy flow: one group per target kind (computer, account), whose
 * header shows the current choice, and below it the targets loaded for that kind. The group row
 * holds the progress bar that GetAvailableItemsTask shows while it loads the group.
 */
public class TechnicalTargetExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Kept from construction and used for every row inflated.
     */
    private LayoutInflater inflater;
    /**
     * Defines the groups; the list starts empty, so there are no groups before setHeaders is
     * called.
     */
    private List<String> headers = new ArrayList<String>();
    /**
     * Indexed like headers, but may be shorter or hold nulls for groups that have not been loaded
     * yet.
     */
    private List<List<TechnicalTargetItem>> avaibleTargets = new ArrayList<List<TechnicalTargetItem>>();

    public TechnicalTargetExpandableAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the list object itself and not a copy, so changes made through it show up here.
     */
    public List<List<TechnicalTargetItem>> getAvaibleTargets() {
        return avaibleTargets;
    }

    /**
     * Only swaps the reference; the caller must tell the list view that the data changed.
     */
    public void setAvaibleTargets(List<List<TechnicalTargetItem>> avaibleTargets) {
        this.avaibleTargets = avaibleTargets;
    }

    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    @Override
    public int getGroupCount() {
        // Only headers decides the count, so a group can exist before any targets are loaded for
        // it.
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against a group whose targets are missing or null. Example: with two headers and
        // one loaded list, group 1 reports 0 children.
        if (groupPosition < avaibleTargets.size() && avaibleTargets.get(groupPosition) != null) {
            return avaibleTargets.get(groupPosition).size();
        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public TechnicalTargetItem getChild(int groupPosition, int childPosition) {
        // Unguarded, so it relies on being asked only for children counted by getChildrenCount.
        return avaibleTargets.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.service_catalog_target_group_item, parent, false);
            // The progress bar stays hidden until a download for this group starts.
            convertView.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(getGroup(groupPosition));
        ImageView indicator = (ImageView) convertView.findViewById(R.id.right_arrow);
        // The arrow is set again on every bind because reused rows may come from a group with the
        // other expanded state.
        indicator.setImageResource(isExpanded ? R.drawable.ic_expand_less_grey : R.drawable.ic_expand_more_grey);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.service_catalog_target_child_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.item_title);
        // The child title comes from getDisplatName of the TechnicalTargetItem.
        text.setText(getChild(groupPosition, childPosition).getDisplatName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
