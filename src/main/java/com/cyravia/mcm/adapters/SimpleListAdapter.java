/*
 * Shows a list of strings, one per simple_list_item_one_line row, and inflates a new row on every
 * getView call.
 */
package com.cyravia.mcm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.mcm.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleListAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater = null;

    List<String> listOfItems = new ArrayList<String>();

    public SimpleListAdapter(Context context, int resource, List<String> listOfItems) {
        // No list goes to ArrayAdapter, so its own storage stays empty. getCount and getItem are
        // overridden to read listOfItems instead, so ArrayAdapter methods such as add do not
        // change what is shown.
        super(context, resource);
        this.inflater = LayoutInflater.from(context);
        this.listOfItems = listOfItems;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        view = inflater.inflate(R.layout.simple_list_item_one_line, viewGroup, false);
        TextView item_text = (TextView) view.findViewById(R.id.item_text);

        String item = getItem(position);
        item_text.setText(item);

        return view;
    }

    @Override
    public int getCount() {
        return listOfItems.size();
    }

    @Override
    public String getItem(int position) {
        return listOfItems.get(position);
    }
}
