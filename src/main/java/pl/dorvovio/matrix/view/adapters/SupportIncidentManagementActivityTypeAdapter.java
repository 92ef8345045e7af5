/*
 * Lists activity types in a filterable drop-down. The full and the visible list both start as the
 * list passed in. The filter keeps the types whose display string contains the typed text,
 * ignoring case, and publishResults makes that subset the visible list before refreshing. Row
 * count, item lookup and row binding all read the visible list.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.ActivityType;

public class SupportIncidentManagementActivityTypeAdapter extends ArrayAdapter<ActivityType>
        implements Filterable {

    LayoutInflater infalter = null;
    List<ActivityType> fullListOfActivityTypes = new ArrayList<>();
    /**
     * Visible rows; each publishResults replaces it.
     */
    List<ActivityType> filtredListOfActivityTypes = new ArrayList<>();

    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementActivityTypeAdapter(Context context, int resource, List<ActivityType> objects) {
        // Data is kept in the two lists here, not passed to super, so ArrayAdapter's own storage
        // stays empty.
        super(context, resource);

        infalter = LayoutInflater.from(context);
        fullListOfActivityTypes = objects;
        filtredListOfActivityTypes = objects;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // Every call inflates a new one-line row and ignores the passed view.
        cv = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
        TextView activityTypeName = (TextView) cv.findViewById(R.id.item_text);

        ActivityType activityType = getItem(position);
        // Leading and trailing spaces are trimmed for display only; filtering still matches the
        // untrimmed string.
        activityTypeName.setText(activityType.getDisplayString().trim());
        return cv;
    }

    @Override
    public int getCount() {
        return filtredListOfActivityTypes.size();
    }

    @Override
    public ActivityType getItem(int position) {
        return filtredListOfActivityTypes.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built once on first request and reused afterwards.
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private class PersonTicketCreationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // Null or empty text brings back every activity type.
            if (constraint == null || constraint.length() == 0) {
                result.values = fullListOfActivityTypes;
                result.count = fullListOfActivityTypes.size();
            } else {

                List<ActivityType> tempTypeList = new ArrayList<ActivityType>();
                for (ActivityType activityType : fullListOfActivityTypes) {
                    // Case-insensitive substring match; for example "call" matches "Phone Call".
                    if (activityType.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempTypeList.add(activityType);
                    }
                }
                result.values = tempTypeList;
                result.count = tempTypeList.size();

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The refresh makes getCount and getView switch to the new subset.
            filtredListOfActivityTypes = (ArrayList<ActivityType>) results.values;
            notifyDataSetChanged();
        }
    }
}
