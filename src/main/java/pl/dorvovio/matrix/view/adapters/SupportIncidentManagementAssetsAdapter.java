/*
 * Lists affected or reported assets in a filterable drop-down and tolerates missing names. The
 * full and the visible list both start as the list passed in, and a null list counts as zero rows.
 * A row shows the display string, or the display expression when that is null, or an empty text.
 * The filter keeps items whose display string or display expression contains the typed text,
 * ignoring case. publishResults replaces the visible list only when results are present.
 */
package pl.dorvovio.matrix.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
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

import pl.dorvovio.matrix.model.service_desk.AffectedAndReportedAssets;

public class SupportIncidentManagementAssetsAdapter extends ArrayAdapter<AffectedAndReportedAssets>
        implements Filterable {

    LayoutInflater inflater;
    private List<AffectedAndReportedAssets> fullListOfAssets;
    /**
     * Rows currently shown; getCount treats null as empty.
     */
    private List<AffectedAndReportedAssets> filteredListOfAssets;

    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementAssetsAdapter(Context context, int resource,
                                                  List<AffectedAndReportedAssets> listOfAssets) {
        // Items are held in the fields below rather than passed to super, so the overrides are the
        // only data path.
        super(context, resource);

        this.inflater = LayoutInflater.from(context);
        this.fullListOfAssets = listOfAssets;
        this.filteredListOfAssets = listOfAssets;
    }

    @SuppressLint("ViewHolder")
    @NonNull
    @Override
    public View getView(int position, View cv, @NonNull ViewGroup parent) {
        // A new row is inflated per call, which is why the ViewHolder lint warning is suppressed.
        cv = inflater.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
        TextView itemName = (TextView) cv.findViewById(R.id.item_text);

        AffectedAndReportedAssets item = getItem(position);
        String itemNameToSet;
        // Fallback chain: display string first, then display expression, then an empty string, so
        // trim below never gets null.
        if (item != null && item.getDisplayString() != null) {
            itemNameToSet = item.getDisplayString();
        } else if (item != null && item.getDisplayExpression() != null) {
            itemNameToSet = item.getDisplayExpression();
        } else {
            itemNameToSet = "";
        }
        itemName.setText(itemNameToSet.trim());
        return cv;
    }

    @Override
    public int getCount() {
        // A null list from the constructor yields zero rows instead of an exception.
        return filteredListOfAssets == null ? 0 : filteredListOfAssets.size();
    }

    @Override
    public AffectedAndReportedAssets getItem(int position) {
        return filteredListOfAssets.get(position);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private class PersonTicketCreationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // Null or empty text shows the full list again.
            if (constraint == null || constraint.length() == 0) {
                result.values = fullListOfAssets;
                result.count = fullListOfAssets.size();
            } else {

                List<AffectedAndReportedAssets> tempTypeList = new ArrayList<AffectedAndReportedAssets>();
                for (AffectedAndReportedAssets affectedAndReportedAssets : fullListOfAssets) {
                    // The filter matches on both the display string and the display expression,
                    // skipping whichever of them is null.
                    String query = constraint.toString().toLowerCase();
                    String displayString = affectedAndReportedAssets.getDisplayString();
                    String displayExpression = affectedAndReportedAssets.getDisplayExpression();
                    // An item whose display string is null but whose expression is "PC-01" still
                    // matches the text "pc".
                    if ((displayString != null && displayString.toLowerCase().contains(query))
                            || (displayExpression != null && displayExpression.toLowerCase().contains(query))) {
                        tempTypeList.add(affectedAndReportedAssets);
                    }
                }
                result.values = tempTypeList;
                result.count = tempTypeList.size();

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null values leave the previous visible list in place; the refresh still runs.
            if (results.values != null)
                filteredListOfAssets = (ArrayList<AffectedAndReportedAssets>) results.values;
            notifyDataSetChanged();
        }
    }
}
