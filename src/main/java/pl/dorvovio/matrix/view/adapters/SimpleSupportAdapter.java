/*
 * Lists the current user's support incidents as one-line rows of ticket number and subject, and
 * filters them by text. The constructor loads every Realm incident whose userId matches the
 * current account, converts them with IncidentMapper and copies them into both a full and a
 * filtered list. getCount and getItem read only the filtered list. The filter replaces that list
 * with matches from the full list, sorts it in descending ticket-number order and redraws.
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

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;

public class SimpleSupportAdapter extends ArrayAdapter<Incident> implements Filterable {
    LayoutInflater inflater = null;
    List<Incident> fullListOfIncidents = new ArrayList<>();
    List<Incident> filteredListOfIncidents = new ArrayList<>();
    private PersonTicketCreationFilter filter;


    public SimpleSupportAdapter(Context context, int resource, boolean closed) {
        super(context, resource);
        this.inflater = LayoutInflater.from(context);

        Realm realm = Realm.getDefaultInstance();
        fullListOfIncidents.addAll(IncidentMapper.getIncidentList(realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).findAll()));
        filteredListOfIncidents.addAll(fullListOfIncidents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);

        Incident supportItem = getItem(position);


        item_text.setText((supportItem.getTicketNumber() + " - " + supportItem.getSubject()).trim());

        return view;
    }

    @Override
    public int getCount() {
        return filteredListOfIncidents.size();
    }

    @Override
    public Incident getItem(int position) {
        return filteredListOfIncidents.get(position);
    }

    @Override
    public void remove(Incident object) {
        // Removes from the shown list and from ArrayAdapter's own storage; the full list keeps the
        // incident, so a later filter can show it again.
        filteredListOfIncidents.remove(object);
        super.remove(object);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private void sortByTicketNumber() {
        Collections.sort(this.filteredListOfIncidents, new Comparator<Incident>() {
            @Override
            public int compare(Incident one, Incident other) {
                // Descending string comparison: "9" sorts before "10" because '9' is greater than
                // '1'.
                return one.getTicketNumber().compareTo(other.getTicketNumber()) * (-1);
            }
        });
    }

    private class PersonTicketCreationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matches when the lower-cased constraint occurs in the lower-cased ticket number or
            // subject; a null or empty constraint returns the full list itself.
            if (constraint != null && constraint.length() != 0) {
                List<Incident> tempList = new ArrayList<>();
                for (Incident sm : fullListOfIncidents) {
                    if (sm.getTicketNumber().toLowerCase().contains(constraint.toString().toLowerCase()) || sm.getSubject().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(sm);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();
            } else {
                results.values = fullListOfIncidents;
                results.count = fullListOfIncidents.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With an empty constraint the filtered list becomes the same object as the full list,
            // so the sort below reorders the full list too.
            filteredListOfIncidents = (ArrayList<Incident>) results.values;
            sortByTicketNumber();
            notifyDataSetChanged();
        }
    }
}
