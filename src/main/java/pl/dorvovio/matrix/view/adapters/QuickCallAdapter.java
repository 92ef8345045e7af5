/*
 * Lists incident templates as one-line rows, each showing the template's display name.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;

public class QuickCallAdapter extends ArrayAdapter<IncidentTemplate> {

    LayoutInflater infalter = null;
    List<IncidentTemplate> incidentTemplates = new ArrayList<>();

    /**
     * The list is not handed to ArrayAdapter, so ArrayAdapter's own storage stays empty and
     * getCount and getItem below read the caller's list instead. Only the reference is kept, so
     * changes to that list appear after notifyDataSetChanged.
     */
    public QuickCallAdapter(Context ctx, @LayoutRes int resource, List<IncidentTemplate> incidentTemplates) {
        super(ctx, resource);
        this.infalter = LayoutInflater.from(ctx);
        this.incidentTemplates = incidentTemplates;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View contentView = infalter.inflate(R.layout.service_desk_inc_mgmt_list_item_one_line, parent, false);
        TextView templateName = (TextView) contentView.findViewById(R.id.item_text);

        IncidentTemplate incidentTemplate = getItem(position);

        templateName.setText(incidentTemplate.getDisplayName());
        return contentView;
    }

    @Override
    public int getCount() {
        return incidentTemplates.size();
    }

    @Override
    public IncidentTemplate getItem(int position) {
        return incidentTemplates.get(position);
    }
}
