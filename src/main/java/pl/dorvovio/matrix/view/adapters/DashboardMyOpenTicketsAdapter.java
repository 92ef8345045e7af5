/*
 * Shows up to ten of the current user's incidents that are not closed, read from Realm and mapped
 * through IncidentMapper into a plain list. The list stays null until prepareData runs. Until then
 * getCount reports zero, so getView and getItem are not reached. Each row shows the ticket number
 * and subject, creation date, category, priority and the user's full name, and reuses inflated
 * views through a tagged ViewHolder.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class DashboardMyOpenTicketsAdapter extends ArrayAdapter<Incident> {

	private Context context;
	private List<Incident> list;
	private Realm realm;

	public DashboardMyOpenTicketsAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0);
		this.context = context;
		this.list = null;
		// One Realm instance is opened with the adapter and used by every prepareData query.
		this.realm = Realm.getDefaultInstance();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Incident item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dashboard_widget_open_incident, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in its tag, so id lookups happen only once
			// per inflated view.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));
		// For ticket 123 with subject "Printer" the title reads "[123] Printer".
		holder.title.setText("[" + item.getTicketNumber() + "]" + " " + item.getSubject());
		holder.reported.setText(Tools.getDateFromTimeStamp(item.getCreatedDateString()));
		holder.category.setText(item.getCategoryName());
		holder.priority.setText(item.getPriorityString());
		holder.contact_person.setText(item.getUserFullName());

		return convertView;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Incident getItem(int position) {
		return list.get(position);
	}

	public void prepareData() {
		// Filters on the user field equal to the current user's id and on a state other than
		// CLOSED.
		RealmResults<Incident> results = realm.where(Incident.class).equalTo("user", AccountsService.setCurrentUser().getUserId()).notEqualTo("state", IncidentState.CLOSED.getValue()).findAll();
		results.sort("ticketNumber", Sort.DESCENDING);
		// Caps the rows at ten: 25 matches give 10, 4 give 4, and none gives an empty sublist.
		int lastIndex = 10;
		if (results.size() < 10) {
			lastIndex = results.size();
		}
		if (lastIndex < 0) {
			lastIndex = 0;
		}
		list = IncidentMapper.getIncidentList(results.subList(0, lastIndex));
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public View wrapper;
		public RippleLinearLayout ripple;
		public TextView title;
		public TextView reported;
		public TextView priority;
		public TextView category;
		public TextView contact_person;

		public ViewHolder(View itemView) {
			ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
			wrapper = itemView.findViewById(R.id.wrapper);
			title = (TextView) itemView.findViewById(R.id.title);
			priority = (TextView) itemView.findViewById(R.id.priority_value);
			reported = (TextView) itemView.findViewById(R.id.reported_value);
			category = (TextView) itemView.findViewById(R.id.category_value);
			contact_person = (TextView) itemView.findViewById(R.id.contact_person_value);
		}
	}
}
