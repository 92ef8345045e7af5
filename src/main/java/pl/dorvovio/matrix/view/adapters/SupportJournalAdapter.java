/*
 * Shows journal entries as list rows, each with a header and an HTML body in a WebView. When
 * showAllJournals is set, each row also gets a visibility switch. getCount and getItem read the
 * journals field instead of the base adapter's storage, so setJournalList changes what is shown
 * but does not refresh the list itself. Toggling the switch starts an UpdateJournalEntry, writes
 * the new flag into the Realm object inside a transaction, and redraws the list. Before the HTML
 * is loaded, root-relative image sources are rewritten to point at the account's server over
 * https.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.realmModel.Journal;
import pl.dorvovio.matrix.services.service_desk.UpdateJournalEntry;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class SupportJournalAdapter extends ArrayAdapter<Journal>{

	private Activity activity;
	List<Journal> journals;
	int layout; 
	private final boolean showAllJournals;
	
	public SupportJournalAdapter(Context context, int resource, List<Journal> data, boolean showAllJournals) {
		// No data is passed to the base class, so its own list stays empty and the getCount and
		// getItem overrides below are what make rows appear.
		super(context, resource);
		// The context must be an Activity, or this cast throws; it is later used for connection
		// checks and tablet detection.
		activity = (Activity)context;
		journals = data;
		layout = resource;
		this.showAllJournals = showAllJournals;
	}

	@Override
	public int getCount() {
		return journals.size();
	}

	@Override
	public Journal getItem(int position) {
		return journals.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		final Journal journal = getItem(position);
		
		final Holder holder;
		// Reused rows carry their Holder in the view tag, so the views are looked up only once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if(showAllJournals){
			holder.visible.setVisibility(View.VISIBLE);
			holder.visibleSwitch.setVisibility(View.VISIBLE);

			holder.visibleSwitch.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Clickability is reset on every touch before the switch handles it, so taps
					// only toggle while a connection is reported; returning false lets the switch
					// process the touch.
					holder.visibleSwitch.setClickable(NetworkConnectionHelper.checkConnection(activity, false));
					return false;
				}
			});
			// The bound value is set with no listener attached, so binding sends no update.
			holder.visibleSwitch.setOnCheckedChangeListener(null);
			holder.visibleSwitch.setChecked(journal.isVisible());
			holder.visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					UpdateJournalEntry updateJournalEntry;
					updateJournalEntry = new UpdateJournalEntry(getContext(), journals.get(position).getId(), isChecked);
					updateJournalEntry.execute();
					Realm realm = Realm.getDefaultInstance();
					// The Journal is a Realm object, so its field can only change inside a
					// transaction; the instance is opened and closed around this single write.
					realm.beginTransaction();
					journals.get(position).setVisible(isChecked);
					realm.commitTransaction();
					realm.close();
					notifyDataSetChanged();
				}
			});

			// The date field is only looked up on phones; on tablets it stays null, and the date
			// goes into the header instead.
			if(!Tools.isTablet(activity)) {
				holder.date.setText(journal.getCreatedDate());
			}
		}
		// With an empty date, both layouts show the header alone; on a tablet, date "D" and header
		// "Reset" give "D - Reset".
		if (!journal.getCreatedDate().isEmpty()) {
			if (Tools.isTablet(activity)) {
				holder.header.setText(journal.getCreatedDate() + " - " + journal.getHeader());
			} else {
				holder.header.setText(journal.getHeader());
			}
		} else {
			holder.header.setText(journal.getHeader());
		}
		final String serverName = "https://" + AccountsService.getServiceStoreAccount().getServer();
		String content = "<body style=\"margin: 0; padding: 0\">";
		content += journal.getText().replace("src=\"/", "src=\"" + serverName +"/");
		// Escaped ampersands are turned back into plain ones, so query strings in the rewritten
		// URLs stay usable.
		content = content.replace("&amp;","&");
		holder.text.loadData(content, "text/html; charset=UTF-8", null);
		holder.text.setWebViewClient(
			new WebViewClient() {
				@Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Plain http links are handed to an external app and not loaded here; links
					// containing "#" are swallowed; any other URL, including https, loads inside
					// the WebView.
					boolean shouldOverride = true;
					if (url != null && url.startsWith("http://")) {
						view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}else if (url != null && url.contains("#")){
						shouldOverride = true;
					}else {
						shouldOverride = false;
					}
			return shouldOverride;
		}
	}
	     );
		holder.text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lets the enclosing list keep intercepting touches, so scrolling over the WebView
				// still scrolls the list; returning false leaves the WebView its own handling.
				parent.requestDisallowInterceptTouchEvent(false);
				Log_OC.i("web_log", "web" + event.getAction());
				return false;
			}
		});
		return convertView;
	}

	public void setJournalList(List<Journal> journals){
		this.journals = journals;
	}

	/**
	 * Caches the row's child views; date is only filled on non-tablet devices.
	 */
	class Holder{
		TextView visible = null;
		M42SwitchButton visibleSwitch = null;
		TextView header = null;
		TextView date = null;
		WebView text = null;

		public Holder(View view) {
				visible = (TextView)view.findViewById(R.id.visible);
				visibleSwitch = (M42SwitchButton)view.findViewById(com.cyravia.m42mobile.R.id.visible_switch);

			header = (TextView)view.findViewById(com.cyravia.m42mobile.R.id.journal_header);
			text = (WebView) view.findViewById(com.cyravia.m42mobile.R.id.journal_text);
			text.getSettings().setLoadWithOverviewMode(true);
			text.setPadding(30, 30, 30, 30);
			if(!Tools.isTablet((Activity) view.getContext())) {
				date = (TextView) view.findViewById(com.google.android.gms.R.id.date);
			}
		}
	}
}
