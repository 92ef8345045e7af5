package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

// Implementing ArrayAdapter<T>
public class AnnouncementVisibilityAdapter extends ArrayAdapter<String> {
	/**
	 * Simple list adapter for plain strings; the backing list is held by reference, not copied.
	 */
	LayoutInflater infalter = null;
	List<String> list       = new ArrayList<>();
	// Constructor
	public AnnouncementVisibilityAdapter(Context context, List<String> visibilities) {
		// The super list stays empty and -1 is not used as a layout, so getCount and getItem must
		// be overridden as they are.
		super(context, -1);
// Set the LayoutInflater
		infalter = LayoutInflater.from(context);
// Set the list of reasons
		list = visibilities; }

	// Retrieve the number of rows
	@Override
	public int getCount() {
		// A null list passed in will fail here.
		return list.size();
	}

	// Retrieve the item
	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	// getView() inflates a new row each time
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the view
		convertView = infalter.inflate(
                R.layout.service_desk_inc_mgmt_list_item_one_line,
                parent, false);
// Get the reason textview
		TextView itemName = (TextView) convertView.findViewById(R.id.item_text);

        String item = getItem(position);

		// Bind the textview the reason name
		itemName.setText(item);
// Return the view
		return convertView; } }
