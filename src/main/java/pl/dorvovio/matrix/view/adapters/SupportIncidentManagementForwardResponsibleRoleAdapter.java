/*
 * Shows roles as one-line rows and filters them by a search text. The constructor stores the given
 * list as both the full and the shown list. getCount, getItem and getView read the shown list. The
 * inner filter rebuilds a match list from the full list, and publishResults swaps it in and
 * redraws.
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

import pl.dorvovio.matrix.model.supportArea.Role;

public class SupportIncidentManagementForwardResponsibleRoleAdapter extends ArrayAdapter<Role> implements Filterable {
    LayoutInflater infalter = null;
    List<Role> fullListOfRoles = new ArrayList<>();
    List<Role> filtredListOfRoles = new ArrayList<>();
    private PersonTicketCreationFilter filter;

    public SupportIncidentManagementForwardResponsibleRoleAdapter(Context context, int resource, List<Role> listOfRoles) {
        super(context, resource);
        infalter = LayoutInflater.from(context);
        fullListOfRoles = listOfRoles;
        // Both fields refer to the caller's list object, so the adapter starts unfiltered.
        filtredListOfRoles = listOfRoles;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        // A fresh row is inflated per call; position indexes the current filtered list.
        View view = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);

        TextView roleName = (TextView) view.findViewById(R.id.item_text);

        Role role = getItem(position);
        roleName.setText(role.getDisplayString().trim());

        return view;
    }

    @Override
    public int getCount() {
        return filtredListOfRoles.size();
    }

    @Override
    public Role getItem(int position) {
        return filtredListOfRoles.get(position);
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
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if(constraint != null && constraint.length() != 0){
                List<Role> tempList = new ArrayList<>();

                for(Role r : fullListOfRoles){
                    // Case-insensitive substring test on the display string; "admin" keeps both
                    // "Administrator" and "Sysadmin".
                    if(r.getDisplayString().toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(r);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();

            } else{
                // A null or empty search restores the full list object.
                results.values = fullListOfRoles;
                results.count = fullListOfRoles.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; getCount and getItem read this list from now on.
            filtredListOfRoles = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
