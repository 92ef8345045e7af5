/*
 * Feeds an ExpandableListView with three fixed groups. The children come from static lists on
 * NewIncidentDialogFragment, and the group rows show the current choice from static fields of
 * ServiceDeskCallDescription. The adapter keeps no data of its own: every count, child and header
 * text is read from those statics when asked, so rows change only after notifyDataSetChanged or a
 * redraw. The group position picks the source the same way everywhere: 0 is category, 1 is impact,
 * and any other position reads urgency.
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
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.NewIncidentDialogFragment;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.ServiceDeskCallDescription;

/**
 * The three choices of a new incident's call description: group 0 the categories, group 1 the
 * impacts and group 2 the urgencies, taken from NewIncidentDialogFragment's lists. Each group row
 * shows the value picked so far (ServiceDeskCallDescription's static fields) in R.id.content,
 * which the description screen also rewrites when a child is picked.
 */
public class ServiceDeskCreationTicketExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Group positions. Urgency has no constant and is whatever falls to default, which
     * getGroupCount limits to position 2.
     */
    private static final int CATEGORY = 0;
    private static final int IMPACT = 1;

    private final Context context;
    private final LayoutInflater inflater;

    public ServiceDeskCreationTicketExpandableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // Fixed at three, matching the three sources in the switches below.
        return 3;
    }

    /**
     * The element type differs per group, so the list is returned as List<?> and each element is
     * cast in getChildView.
     */
    private List<?> getList(int groupPosition) {
        switch (groupPosition) {
            case CATEGORY:
                return NewIncidentDialogFragment.categoryList;
            case IMPACT:
                return NewIncidentDialogFragment.impactList;
            default:
                return NewIncidentDialogFragment.urgencyList;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<?> list = getList(groupPosition);
        // A list that is still null gives a group with no children instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The current choice, which can be null until one is picked; not the group's title.
        switch (groupPosition) {
            case CATEGORY:
                return ServiceDeskCallDescription.category;
            case IMPACT:
                return ServiceDeskCallDescription.impact;
            default:
                return ServiceDeskCallDescription.urgency;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Asked only for indices below getChildrenCount, which is zero for a null list.
        return getList(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so the list does not rely on them across
        // data changes.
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
        // A recycled header view is reused. Both texts are set on every call, so nothing carries
        // over from another group.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.service_desk_creation_ticket_group_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.sd_group_title);
        TextView content = (TextView) convertView.findViewById(R.id.content);

        String value = null;
        switch (groupPosition) {
            case CATEGORY:
                title.setText(context.getString(R.string.sd_category));
                if (ServiceDeskCallDescription.category != null)
                    value = ServiceDeskCallDescription.category.getcATdisplayName();
                break;
            case IMPACT:
                title.setText(context.getString(R.string.sd_impact));
                if (ServiceDeskCallDescription.impact != null)
                    value = ServiceDeskCallDescription.impact.getiMPdisplayName();
                break;
            default:
                title.setText(context.getString(R.string.sd_urgency));
                if (ServiceDeskCallDescription.urgency != null)
                    value = ServiceDeskCallDescription.urgency.getuRdisplayName();
                break;
        }
        // With no choice yet, the not_yet_set text is shown.
        content.setText(value != null ? value : context.getString(R.string.not_yet_set));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.service_desk_creation_ticket_child_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.item_text);
        Object item = getChild(groupPosition, childPosition);
        String name;
        // The element's class, not the group position, picks the name getter. Anything that is not
        // a Category or an Impact is cast to Urgency.
        if (item instanceof Category) {
            Category category = (Category) item;
            name = category.getcATdisplayName();
            // Subcategories show their parent, as the category pickers do.
            if (category.getcATparentDisplayName() != null && !category.getcATparentDisplayName().isEmpty())
                name = category.getcATparentDisplayName() + " / " + name;
        } else if (item instanceof Impact) {
            name = ((Impact) item).getiMPdisplayName();
        } else {
            name = ((Urgency) item).getuRdisplayName();
        }
        text.setText(name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so child clicks reach the list's listener.
        return true;
    }
}
