/*
 * Lists time-tracking entries, one row each. The header holds the begin and end dates, the
 * activity type name and a computed duration, and the description goes below it. Rows reuse views
 * through a Holder kept in the view tag. Activity names are looked up in the static activity type
 * list of IncidentManagementFragment.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.service_desk.TimeTrack;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class ServiceDeskTimeTrackAdapter extends ArrayAdapter<TimeTrack> {

	int layout = -1;
	List<TimeTrack> journals = null;

	public ServiceDeskTimeTrackAdapter(Context context, int resource, List<TimeTrack> data) {
		super(context, resource);
		journals = data;
		layout = resource;
	}

	@Override
	public int getCount() {
		return journals.size();
	}

	@Override
	public TimeTrack getItem(int position) {
		return journals.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		TimeTrack tt = getItem(position);
		// First use inflates the row and stores its Holder in the tag; recycled rows read the
		// Holder back instead of searching the views again.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		String begin = Tools.getDateFromTimeStamp(tt.getBegin());
		String end = Tools.getDateFromTimeStamp(tt.getEnd());
		tt.getMinutes();
		// Entries without a description show the localised no-comment text.
		String description = getContext().getString(R.string.no_comment_available);
		if (tt.getDescription() != null) {
			description = tt.getDescription();
		}

		// The activity type is stored as a string; a value that is not an integer makes parseInt
		// throw.
		int activityType = Integer.parseInt(tt.getActivityType());

		holder.timeTrackHeader.setText(begin + " - " + end + " (" + getActivityTypeName(activityType) + ", " + getContext().getResources().getString(R.string.duration) + ": "
				+ getDuration(tt.getBegin(), tt.getEnd()) + ")");
		holder.timeTrackDescription.setText(description);

		return convertView;
	}

	/**
	 * Only swaps the backing list. notifyDataSetChanged is not called here, so the caller must
	 * trigger the refresh.
	 */
	public void setJournalList(List<TimeTrack> journals) {
		this.journals = journals;
	}

	class Holder {

		TextView timeTrackHeader = null;
		TextView timeTrackDescription = null;

		public Holder(View view) {
			timeTrackHeader = (TextView) view.findViewById(R.id.header);
			timeTrackDescription = (TextView) view.findViewById(R.id.description);
		}

	}

	/**
	 * Linear search of the activity types by numeric value; returns an empty string when the list
	 * is null or no entry matches.
	 */
	private String getActivityTypeName(int activityId) {
		if (IncidentManagementFragment.activityTypeList != null) {
			for (int i = 0; i < IncidentManagementFragment.activityTypeList.size(); i++) {
				int idFromList = Integer.parseInt(IncidentManagementFragment.activityTypeList.get(i).getValue());
				if (activityId == idFromList) {
					return IncidentManagementFragment.activityTypeList.get(i).getDisplayString();
				}
			}
		}
		return "";
	}

	private String getDuration(String beginStamp, String endStamp) {
		Long begin = Tools.getTimeStamp(beginStamp);
		Long end = Tools.getTimeStamp(endStamp);
		long duration = 0;
		String result = "";
		// If either timestamp fails to convert, the duration text stays empty.
		if (end != null && begin != null) {
			// Example: begin and end 93,780,000 ms apart give 93,780 s. That is 1 day with 7,380 s
			// left, then 2 hours with 180 s left, then 3 minutes; leftover seconds are dropped.
			duration = (end - begin) / 1000;

			int days = (int) (duration / (SECONDS_IN_DAY));
			duration = duration - (days * SECONDS_IN_DAY);

			int hours = (int) (duration / (SECONDS_IN_HOUR));
			duration = duration - (SECONDS_IN_HOUR * hours);

			int minutes = (int) (duration / (SECONDS_IN_MINUTE));

			result = days + " " + getContext().getResources().getString(R.string.days) + " " + hours + " " + getContext().getResources().getString(R.string.hours) + " " + minutes + " "
					+ getContext().getResources().getString(R.string.minutes);
		}
		return result;
	}

	private static final int SECONDS_IN_DAY = 60 * 60 * 24;
	private static final int SECONDS_IN_HOUR = 60 * 60;
	private static final int SECONDS_IN_MINUTE = 60;

}
