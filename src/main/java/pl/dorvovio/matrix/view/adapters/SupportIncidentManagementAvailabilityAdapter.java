/*
 * Lists availability options in a filterable drop-down. The full and the visible list both start
 * as the list passed in. The filter picks entries whose display string contains the typed text,
 * ignoring case, and publishResults installs that subset as the visible list and refreshes. Count,
 * lookup and row binding all read the visible list.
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

import pl.dorvovio.matrix.model.service_desk.Availability;

public class SupportIncidentManagementAvailabilityAdapter extends ArrayAdapter<Availability>
        implements Filterable {

    LayoutInflater infalter = null;
    List<Availability> fullListOfAvailabilities = new ArrayList<>();
    /**
     * Visible rows; replaced on each publishResults.
     */
    List<Availability> filtredListOfAvailabilities = new ArrayList<>();

    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementAvailabilityAdapter(Context context, int resource, List<Availability> objects) {
        // No items reach super, so ArrayAdapter's own storage stays empty and the overrides supply
        // the data.
        super(context, resource);

        infalter = LayoutInflater.from(context);
        fullListOfAvailabilities = objects;
        filtredListOfAvailabilities = objects;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // Each call inflates a fresh one-line row; the passed view is not reused.
        cv = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
        TextView itemName = (TextView) cv.findViewById(R.id.item_text);

        Availability item = getItem(position);
        // The text is trimmed for display only; filtering matches the untrimmed display string.
        itemName.setText(item.getDisplayString().trim());
        return cv;
    }

    @Override
    public int getCount() {
        return filtredListOfAvailabilities.size();
    }

    @Override
    public Availability getItem(int position) {
        return filtredListOfAvailabilities.get(position);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once on first request, then reused.
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private class PersonTicketCreationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // Null or empty text restores every availability.
            if (constraint == null || constraint.length() == 0) {
                result.values = fullListOfAvailabilities;
                result.count = fullListOfAvailabilities.size();
            } else {

                List<Availability> tempTypeList = new ArrayList<Availability>();
                for (Availability availability : fullListOfAvailabilities) {
                    // Both sides are lowercased, so "BUSY" matches "busy all day".
                    if (availability.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempTypeList.add(availability);
                    }
                }
                result.values = tempTypeList;
                result.count = tempTypeList.size();

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The refresh makes getCount and getView switch to the filtered subset.
            filtredListOfAvailabilities = (ArrayList<Availability>) results.values;
            notifyDataSetChanged();
        }
    }
}
