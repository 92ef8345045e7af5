/*
 * Adapts a list of SourceModel entries to rows that show each source's icon and name. getView
 * inflates a new source_simple_item row on every call instead of reusing convertView. getItem
 * reads the same list that was passed to the ArrayAdapter constructor.
 */
package com.cyravia.mcm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.SourceModel;

import java.util.List;

public class NewSourceAdapter extends ArrayAdapter<SourceModel>
{
    Context context;
    List<SourceModel> newSources;

    public NewSourceAdapter(Context context, int textViewResourceId, List<SourceModel> newSources)
    {
        // The list is handed to ArrayAdapter too, so the row count follows the same list that
        // getView reads by position.
        super(context, textViewResourceId, newSources);
        this.context = context;
        this.newSources = newSources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.source_simple_item, parent, false);
        ImageView icon = (ImageView) rowView.findViewById(R.id.source_icon);
        TextView name = (TextView) rowView.findViewById(R.id.source_name);

        icon.setImageDrawable(newSources.get(position).getSourceIcon());
        name.setText(newSources.get(position).getSourceName());

        return rowView;
    }

    @Override
    public SourceModel getItem(int position)
    {
        return newSources.get(position);
    }
}
