/*
 * Shows people as one-line full names and filters them by matching a search text against the first
 * or last name. The caller's list serves as both the full and the shown list at first. getCount,
 * getItem and getView read the shown one. The inner filter replaces it with a match list taken
 * from the full list before asking the view to redraw.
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

import pl.dorvovio.matrix.model.supportArea.Person;

public class SupportIncidentManagementForwardResponsiblePersonAdapter extends ArrayAdapter<Person> implements Filterable {

    LayoutInflater infalter = null;
    List<Person> fullListOfPersons = new ArrayList<>();
    List<Person> filtredListOfPersons = new ArrayList<>();
    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementForwardResponsiblePersonAdapter(Context context, int resource, List<Person> listOfPersons) {
        super(context, resource);
        infalter = LayoutInflater.from(context);
        fullListOfPersons = listOfPersons;
        // Both fields refer to the caller's list object, so the first display is unfiltered.
        filtredListOfPersons = listOfPersons;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated per call; position indexes the current filtered list.
        View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);

        TextView personName = (TextView) view.findViewById(R.id.item_text);

        Person person = getItem(position);
        // Null name parts are skipped and the joined text is trimmed. A person with only a last
        // name shows just that name without a leading space, and one with neither name shows an
        // empty row.
        String fullname = "";
        if(person.getfirstName() != null){
            fullname += person.getfirstName();
        }
        fullname += " ";
        if(person.getlastName() != null){
            fullname += person.getlastName();
        }
        personName.setText(fullname.trim());

        return view;
    }

    @Override
    public int getCount() {
        return filtredListOfPersons.size();
    }

    @Override
    public Person getItem(int position) {
        return filtredListOfPersons.get(position);
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new PersonTicketCreationFilter();
        }
        return filter;
    }

    private class PersonTicketCreationFilter extends Filter{
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            if(constraint != null && constraint.length() != 0){
                List<Person> tempList = new ArrayList<>();

                for(Person p : fullListOfPersons){
                    // Each name is tested on its own with a case-insensitive substring match, and
                    // null names never match. The whole search text is one substring, so a text
                    // with a space, such as "an sm", matches only a single name that itself
                    // contains it.
                    if((p.getfirstName() != null && p.getfirstName().toLowerCase().contains(constraint.toString().toLowerCase())) ||
                            (p.getlastName() != null && p.getlastName().toLowerCase().contains(constraint.toString().toLowerCase()))){
                        tempList.add(p);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

            } else{
                // A null or empty search restores the full list object.
                results.values = fullListOfPersons;
                results.count = fullListOfPersons.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread; the shown list becomes the result that getCount and getItem
            // read.
            filtredListOfPersons = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }

}
