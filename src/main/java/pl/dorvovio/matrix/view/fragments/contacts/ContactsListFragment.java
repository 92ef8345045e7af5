package pl.dorvovio.matrix.view.fragments.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.dataManagement.databaseManagement.ContactsDatabaseService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.AbstractController;
import pl.dorvovio.matrix.view.activities.contacts.ContactController;
import pl.dorvovio.matrix.view.activities.contacts.ContactDetailActivity;
import pl.dorvovio.matrix.view.activities.contacts.ContactGroupManagementActivity;
import pl.dorvovio.matrix.view.adapters.ContactsAdapter;
import pl.dorvovio.matrix.view.controls.SpinnerRefreshHelper;
import pl.dorvovio.matrix.view.fragments.Controlable;

/**
 * The colleagues of the user directory, sorted by last name under letter headers, with a search
 * by first or last name. The stored contacts are shown at once; the directory is downloaded when
 * nothing is stored yet, on pull-down and from the menu. A tap opens the contact: in its own
 * screen on phones, in the detail pane (the click listener) on tablets.
 */
public class ContactsListFragment extends Fragment implements Controlable, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * The list; the detail pane moves its selection to the contact it shows.
	 */
	ListView listOfContacts = null;
	private ContactsAdapter adapter = null;
	private SwipeRefreshLayout swipeLayout = null;
	private TextView emptyView = null;
	private View searchBar = null;
	private MaterialEditText searchEditText = null;
	private boolean searchBarVisible = false;
	private BroadcastReceiver receiver = null;
	private ContactItemClickListener contactItemClickListener = null;
	private ContactController controller = new ContactController(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_list_fragment, container, false);

		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.contacts_swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(Tools.getThemeColor(getActivity(), 50), Tools.getThemeColor(getActivity(), 100));
		emptyView = (TextView) view.findViewById(R.id.contacts_empty);

		listOfContacts = (ListView) view.findViewById(R.id.contact_list);
		adapter = new ContactsAdapter(getActivity());
		listOfContacts.setAdapter(adapter);
		listOfContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onContactClick(position);
			}
		});

		initSearchBar(view);
		registerReceiver();
		loadContacts();
		return view;
	}

	/**
	 * Fills the section from Realm (the whole list, and the list without a search, since a search of
	 * an earlier visit is not shown any more) and downloads the directory when nothing is stored.
	 */
	private void loadContacts() {
		if (!DataContext.contacts.isLoadingOnProgress()
				&& DataContext.contacts.getContactFullList().isEmpty()) {
			DataContext.contacts.readFromFile(getActivity());
		}
		DataContext.contacts.filter("", getActivity());
		redrawList();
		if (DataContext.contacts.getContactFullList().isEmpty()) {
			controller.doUpdate();
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ContactsDatabaseService.CONTACTS_FILTER_FINISHED);
		filter.addAction(ContactsDatabaseService.CONTACTS_LOAD_FINISHED);
		filter.addAction(ContactDetailFragment.REFRESH_BROADCAST);
		filter.addAction("downloadContactsList");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				controller.updateView();
				Matrix42Fragment.dataArrived(ContactsListFragment.this);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
		}
	}

	private void initSearchBar(View view) {
		searchBar = view.findViewById(R.id.searchbar);
		searchEditText = (MaterialEditText) view.findViewById(R.id.contacts_search_et);
		searchEditText.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
		view.findViewById(R.id.cancel_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSearchBarVisibility();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				DataContext.contacts.filter(s.toString().trim(), getActivity());
				controller.updateView();
			}
		});
	}

	/**
	 * Shows or hides the search bar; hiding it clears the search, so the whole list is shown again.
	 */
	private void changeSearchBarVisibility() {
		if (searchBarVisible) {
			searchBarVisible = false;
			Tools.hideKeyboard(searchEditText);
			searchEditText.setText("");
			searchBar.setVisibility(View.GONE);
		} else {
			searchBarVisible = true;
			searchBar.setVisibility(View.VISIBLE);
			Tools.showKeyboard(getActivity(), searchEditText);
		}
	}

	private void onContactClick(int position) {
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		ContactListItem item = adapter.getItem(position);
		if (item.isHeader()) {
			return;
		}
		if (Tools.isTablet(getActivity())) {
			adapter.setSelectedPosition(position);
			if (contactItemClickListener != null) {
				contactItemClickListener.onContactItemClick(position);
			}
		} else {
			DataContext.isInApp = true;
			Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
			intent.putExtra(ContactDetailActivity.SELECTED_CONTACT, (ContactsModel) item);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	}

	/**
	 * Redraws the list from the contact section; the spinner runs while a download is on.
	 */
	public void redrawList() {
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
		boolean loading = DataContext.contacts.isLoadingOnProgress();
		emptyView.setVisibility(adapter.getCount() == 0 && !loading ? View.VISIBLE : View.GONE);
		SpinnerRefreshHelper.setProgressVisibility(swipeLayout, loading);
	}

	public void setContactItemClickListener(ContactItemClickListener contactItemClickListener) {
		this.contactItemClickListener = contactItemClickListener;
	}

	/**
	 * Opens the contact at the position as if it had been tapped (used by the contact links on
	 * tablets).
	 */
	public void setClickPosition(int position) {
		if (contactItemClickListener != null) {
			contactItemClickListener.onContactItemClick(position);
		}
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			adapter.setSelectedPosition(position);
			listOfContacts.setSelection(position);
		}
	}

	@Override
	public void onRefresh() {
		controller.doUpdate();
	}

	@Override
	public AbstractController getController() {
		return controller;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contacts_list_actions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search:
				changeSearchBarVisibility();
				return true;
			case R.id.contacts_refresh:
				controller.doUpdate();
				return true;
			case R.id.contacts_sync_phone_book:
				DataContext.isInApp = true;
				startActivity(new Intent(getActivity(), ContactGroupManagementActivity.class));
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Told which row of the list (DataContext.contacts.getContactList()) was tapped.
	 */
	public interface ContactItemClickListener {
		void onContactItemClick(int position);
	}
}
