/*
 * Supplies a spinner with incident templates from an array. Each row shows the template's display
 * name, or a "without" label for the template whose ID is "0". The closed spinner row and the
 * dropdown rows are built the same way, from Android's stock dropdown item layout. Observer
 * registration does nothing, and the array reference is never replaced after construction.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;

public class SupportIncidentTemplateAdapter implements SpinnerAdapter {

	private LayoutInflater inflate = null;
	private IncidentTemplate[] templates = null;

	public SupportIncidentTemplateAdapter(Context context,IncidentTemplate[] templates){

		// With a null context, both the inflater and the array stay null, so getCount reports 0.
		if(context != null){

			inflate =  LayoutInflater.from(context);
			this.templates = templates;
		}
	}


	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view  = inflate.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		IncidentTemplate template = (IncidentTemplate) getItem(position);
		
		// The ID "0" marks the no-template choice, which gets a fixed label instead of its display
		// name; getID must not return null here.
		if(template.getID().equals("0")){
			
			((TextView)view).setText("Without");
		}
		else {
			
			((TextView)view).setText(template.getDisplayName());
		}
		
		((TextView)view).setBackgroundColor(0x0FFF);
		
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view  = inflate.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		IncidentTemplate template = (IncidentTemplate) getItem(position);
		
		// This is the same ID check as in getDropDownView, but here the label comes from the
		// string resource.
		if(template.getID().equals("0")){
			
			((TextView)view).setText(R.string.without);
		}
		else {
			
			((TextView)view).setText(template.getDisplayName());
		}
		
		((TextView)view).setBackgroundColor(0x0FFF);
		return view;
	}

	@Override
	public int getCount() {
		
		// This guards against the null array left behind when the context was null.
		return templates != null ? templates.length : 0;
	}

	@Override
	public Object getItem(int position) {

		// There is no bounds check, so position must be below getCount.
		return templates[position];
	}

	@Override
	public long getItemId(int position) {

		// Every item reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public int getItemViewType(int position) {

		return 0;
	}

	@Override
	public int getViewTypeCount() {

		return 0;
	}

	@Override
	public boolean isEmpty() {

		return false;
	}


}
