/*
 * Feeds a three-group expandable list in which category, impact and urgency each use the same
 * position in every lookup. Child rows come from static lists held on SupportNewTicket. Each group
 * header shows the value held in a static field of SupportCallDescription. No data is copied into
 * the adapter; every call reads those shared fields again, so the adapter shows whatever they hold
 * when the list next asks. Each group's type is fixed by its position, and every switch sends any
 * position other than 0 or 1 to urgency.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.view.fragments.support.SupportCallDescription;
import pl.dorvovio.matrix.view.fragments.support.SupportNewTicket;

/**
 * Three groups for the ticket being written: category (0), impact (1) and urgency (2). The children
 * come from the lists SupportNewTicket downloaded, and each group row shows the value currently
 * chosen in SupportCallDescription, in the same group order its child click handler uses.
 */
public class SupportCreationTicketExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Positions of the first two groups; urgency has no constant and is the default branch of
     * every switch, so it sits at position 2.
     */
    private static final int GROUP_CATEGORY = 0;
    private static final int GROUP_IMPACT = 1;

    private LayoutInflater inflater = null;
    private Context context = null;

    public SupportCreationTicketExpandableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // Fixed at three to match the three branches of the switches below; any other count would
        // either hide urgency or repeat it.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<?> list = getChildList(groupPosition);
        // A list that has not been downloaded yet is null, and the group then shows no children
        // instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(getGroupTitle(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Has no null guard, so it depends on the list only asking for positions below
        // getChildrenCount, which is 0 while the list is null.
        return getChildList(groupPosition).get(childPosition);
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
        // Ids are plain positions and change meaning when the lists are replaced, so they are
        // reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from an
        // earlier row can carry over.
        View view = inflater.inflate(R.layout.support_create_task_discription_list_item, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title1);
        // SupportCallDescription looks this view up by the same id to show a new pick at once.
        TextView content = (TextView) view.findViewById(R.id.content);

        title.setText(getGroupTitle(groupPosition));
        // Empty until something is chosen, because getChildName turns a null selection into "".
        content.setText(getSelectedName(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
        TextView name = (TextView) view.findViewById(R.id.item_text);
        // The child object is turned into text by getChildName, which casts it according to the
        // group it belongs to.
        name.setText(getChildName(groupPosition, getChild(groupPosition, childPosition)));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns a string resource id and not text; getGroup and getGroupView each resolve it
     * themselves.
     */
    private int getGroupTitle(int groupPosition) {
        switch (groupPosition) {
            case GROUP_CATEGORY:
                return R.string.sup_category;
            case GROUP_IMPACT:
                return R.string.sup_impact;
            default:
                return R.string.sup_urgency;
        }
    }

    /**
     * Returns the live static list every time, so a list replaced after a download is used on the
     * next call.
     */
    private List<?> getChildList(int groupPosition) {
        switch (groupPosition) {
            case GROUP_CATEGORY:
                return SupportNewTicket.categoryList;
            case GROUP_IMPACT:
                return SupportNewTicket.impactList;
            default:
                return SupportNewTicket.urgencyList;
        }
    }

    /**
     * The cast depends only on the group position, so each static list must hold the model type of
     * its own group. Null gives "", which covers a selection that has not been made.
     */
    private String getChildName(int groupPosition, Object item) {
        if (item == null) {
            return "";
        }
        switch (groupPosition) {
            case GROUP_CATEGORY:
                return ((Category) item).getcATdisplayName();
            case GROUP_IMPACT:
                return ((Impact) item).getiMPdisplayName();
            default:
                return ((Urgency) item).getuRdisplayName();
        }
    }

    /**
     * Reads the current selection straight from the static fields on SupportCallDescription. A
     * pick appears here when the header is next drawn, or sooner through the content view that
     * SupportCallDescription updates itself.
     */
    private String getSelectedName(int groupPosition) {
        switch (groupPosition) {
            case GROUP_CATEGORY:
                return getChildName(groupPosition, SupportCallDescription.category);
            case GROUP_IMPACT:
                return getChildName(groupPosition, SupportCallDescription.impact);
            default:
                return getChildName(groupPosition, SupportCallDescription.urgency);
        }
    }
}
