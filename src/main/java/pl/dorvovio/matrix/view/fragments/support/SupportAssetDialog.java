/*
 * Lets the user pick one asset from a list that a GetAssetsTask loads in the background, shown
 * inside a parent fragment whose header views (title, back, done and search toggle) this dialog
 * takes over. The first load starts in onAttach, and onViewCreated wires the list, the header
 * buttons, a text filter and a checkbox that reloads the list with a different task flag. The
 * adapter field is shared by the load callbacks, the text watcher and the item click handler, and
 * it is replaced on every successful load. Picking an item passes it to SupportAboutDialog through
 * a static field, then closes this dialog and pops the parent's back stack.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.supportArea.Asset;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.support.GetAssetsTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.adapters.SupportFiltrableTicketCreationAssetsAdapter;
import pl.dorvovio.matrix.view.controls.M42Checkbox;

public class SupportAssetDialog extends DialogFragment {

	private ListView listOfAssets = null;
	private LinearLayout back = null;

	private View loadingFrame;

	private ImageView searchToggle = null;

	private View searchBar;

	private TextView done = null;

	private MaterialEditText searchET = null;

	private M42Checkbox assetsSetET = null;

	/**
	 * Stays null until the first load succeeds, which is why the text watcher checks it; each
	 * later successful load swaps in a new instance.
	 */
	private SupportFiltrableTicketCreationAssetsAdapter adapter = null;

	/**
	 * Holds the last text typed in the search field so that a checkbox reload can apply the same
	 * filter to its new adapter.
	 */
	private String searchedText;

	public SupportAssetDialog() {

		setStyle(R.style.M42_DialogFragment_NoTitleBar, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.support_assets_list_view, container, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Only the window animation is changed here; the dialog itself is the one DialogFragment
		// builds.
		dialog.getWindow().getAttributes().windowAnimations = R.style.new_ticket_dialog_animation;
		return dialog;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Activity context = activity;

		// The first load starts in onAttach, before any view exists; the callbacks touch
		// listOfAssets and loadingFrame, so they rely on the task finishing after onViewCreated
		// has run.
		GetAssetsTask loader = new GetAssetsTask(context, new CallbackAsyncTask.Callback<List<Asset>>() {
			@Override
			public void onSuccess(List<Asset> result) {

				if (getActivity() == null) {
					Log_OC.e("error", "context is null");
				}

				// The null check above only logs and does not return, so the adapter is built from
				// the activity captured in onAttach rather than from getActivity().
				adapter = new SupportFiltrableTicketCreationAssetsAdapter(context, -1, result);

				listOfAssets.setAdapter(adapter);
				hideLoading();

			}
		}, new CallbackAsyncTask.ErrorListener() {

			@Override
			public void onError(CallbackAsyncTask.ErrorTask error) {
				// The loading frame is hidden first, so the spinner stops even when no activity is
				// left to show a message on.
				hideLoading();

				Exception e = error.getException();

				// A maintenance error gets the alert dialog and any other error gets the offline
				// snackbar. Either one falls back to the activity held by ActivityMediator when
				// this fragment is detached, and nothing is shown when that is null as well.
				if (e instanceof MaintenanceException) {
					if (getActivity() != null) {
						AlertDialogHelper.showDialog(getActivity());
					} else {
						if (ActivityMediator.getInstance().getActivity() != null) {
							AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
						}
					}
				} else {
					if (getActivity() != null) {
						Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
								R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

					} else {
						if (ActivityMediator.getInstance().getActivity() != null) {
							Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView()
									.findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		}, true);
		// Both this load and the checkbox reloads are submitted to the same SERIAL_EXECUTOR, so
		// they run one after another in the order they were submitted.
		loader.executeOnExecutor(GetAssetsTask.SERIAL_EXECUTOR);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The title, back, done and search toggle views are looked up in the parent fragment's
		// layout. This needs a parent fragment whose view holds those ids.
		View parent = getParentFragment().getView();
		TextView tittle = (TextView) parent.findViewById(R.id.back_button_text);
		tittle.setText(R.string.create_incident);

		loadingFrame = view.findViewById(R.id.loading_frame);

		ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
		circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75),
				PorterDuff.Mode.SRC_IN);

		// The frame is shown as soon as it is found. The load callbacks hide it, and hideLoading
		// would fail if it ran before loadingFrame is assigned here.
		showLoading();

		listOfAssets = (ListView) view.findViewById(R.id.assets_list);

		back = (LinearLayout) parent.findViewById(R.id.back);

		done = (TextView) parent.findViewById(R.id.done_button);

		searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);

		searchToggle.setVisibility(View.VISIBLE);

		searchET = (MaterialEditText) view.findViewById(R.id.service_search_et);
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is stored even while adapter is still null, so a later reload from the
				// checkbox still applies it.
				searchedText = s.toString();
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		searchET.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));

		searchBar = view.findViewById(R.id.searchbar);

		listOfAssets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The chosen asset is handed over through the static SupportAboutDialog.asset. If
				// that dialog is already registered in the parent's child manager under the
				// about-title tag, it is redrawn at once.
				Asset asset = adapter.getItem(position);

				FragmentManager manager = getParentFragment().getChildFragmentManager();

				SupportAboutDialog about = (SupportAboutDialog) manager
						.findFragmentByTag(getString(R.string.myAccount_title_about));

				SupportAboutDialog.asset = asset;
				if (about != null) {

					about.redraw();
				}
				dismiss();
				// One back-stack entry is popped only when the stack has one, so popBackStack
				// never runs on an empty stack.
				if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
					getParentFragment().getChildFragmentManager().popBackStack();
				}

				// The toggle belongs to the parent's header, so it has to be hidden by hand when
				// this dialog closes; the back and done handlers do the same.
				searchToggle.setVisibility(View.GONE);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchToggle.setVisibility(View.GONE);
				dismiss();
				if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
					getParentFragment().getChildFragmentManager().popBackStack();
				}
				Tools.hideKeyboard(getView());
			}
		});

		// This handler is identical to the back handler. Done saves nothing here, because the
		// selection already happens in the item click.
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchToggle.setVisibility(View.GONE);
				dismiss();
				if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
					getParentFragment().getChildFragmentManager().popBackStack();
				}
				Tools.hideKeyboard(getView());
			}
		});

		searchToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only GONE counts as hidden. Any other visibility, INVISIBLE included, is treated
				// as shown, so the click hides the bar and the keyboard.
				if (searchBar.getVisibility() == View.GONE) {
					searchBar.setVisibility(View.VISIBLE);
					Tools.showKeyboard(getActivity(), searchET);
				} else {
					searchBar.setVisibility(View.GONE);
					Tools.hideKeyboard(getView());
				}
			}
		});

		assetsSetET = (M42Checkbox) view.findViewById(R.id.assets_set);
		assetsSetET.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle reloads the list with isChecked as the task's last flag; a failed
				// reload hides the loading frame and shows a message.
				GetAssetsTask getAssets = new GetAssetsTask(getActivity(), new CallbackAsyncTask.Callback<List<Asset>>() {
					@Override
					public void onSuccess(List<Asset> result) {

						if (getActivity() == null) {
							Log_OC.e("error", "context is null");
						}

						adapter = new SupportFiltrableTicketCreationAssetsAdapter(getActivity(), -1, result);
						// The last search text is applied to the fresh adapter, so the reload
						// keeps the user's filter.
						adapter.getFilter().filter(searchedText);
						listOfAssets.setAdapter(adapter);
						hideLoading();

					}
				}, new CallbackAsyncTask.ErrorListener() {

					@Override
					public void onError(CallbackAsyncTask.ErrorTask error) {
						// Unlike the first load's error path, this one has no fallback activity
						// and shows nothing once the fragment is detached.
						hideLoading();
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						if (error.getException() instanceof MaintenanceException) {
							AlertDialogHelper.showDialog(activity);
						} else {
							Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content),
									R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
						}
					}
				}, isChecked);
				// The frame is shown before the task is queued, so it is already visible when a
				// callback hides it.
				showLoading();
				getAssets.executeOnExecutor(GetAssetsTask.SERIAL_EXECUTOR);
			}
		});

		RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
		cancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the text triggers the watcher, which sets searchedText to "" and
				// refilters the adapter with an empty query.
				searchET.setText("");
				searchBar.setVisibility(View.GONE);

			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Both loading helpers rely on loadingFrame having been set in onViewCreated, because it is
	 * null before that.
	 */
	public void showLoading() {
		loadingFrame.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingFrame.setVisibility(View.GONE);
	}

}
