/*
 * Shows the saved favourite incident filters as swipeable rows, each with a delete button pulled
 * out from the right edge. A short tap on a row copies that filter into the section model as the
 * current filter and calls the fragment's back action. Delete drops the filter from the list and
 * from DataContext's favourites, saves them, and adjusts the current filter if it was the removed
 * one. Touch and click timing are kept in adapter fields shared by every row.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter.IncidentFilterFavoritesFragment;

public class ServiceDeskIncidentMgmtFilterFavoritesAdapter extends BaseSwipeAdapter<ServiceDeskIncidentMgmtFilterFavoritesAdapter.ViewHolder> {

	LayoutInflater inflater = null;
	List<Filter> filterList = null;
	private Context context;
	private IncidentFilterFavoritesFragment fragment;

	public ServiceDeskIncidentMgmtFilterFavoritesAdapter(final IncidentFilterFavoritesFragment fragment) {
		super();
		this.fragment = fragment;
		this.context = fragment.getActivity();

		filterList = new ArrayList<Filter>();
		// Replaces the empty list made just above, so rows come straight from the section model's
		// favourite filters. An empty result is reported to the fragment only here, once.
		filterList = DataContext.serviceDesk.getSectionModel().getFavoritesFilterSettings();
		if (filterList.isEmpty()) {
			fragment.showEmptyFavouritesMessage();
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();

		final View view = LayoutInflater.from(context).inflate(R.layout.service_desk_inc_mgmt_favourites_filter_item_swiped, parent, false);

		final ViewHolder viewHolder = new ViewHolder(view);

		final SwipeLayout swipeLayout = viewHolder.swipeLayout;
		swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
		swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
		// Returning false lets the swipe layout still receive every event and drag the row; the
		// tap test only reacts to DOWN and UP.
		swipeLayout.setOnTouchListener(new View.OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {

				Calendar cal = Calendar.getInstance();

				// a short tap without horizontal movement applies the filter
				switch (event.getAction()) {
				case (MotionEvent.ACTION_DOWN):
					// Wall-clock milliseconds that UP compares against. Example: DOWN at x=50 and
					// UP at x=62 after 80 ms gives a distance of 12, under 100 ms and within 20
					// px, so the filter is applied.
					startTime = cal.getTime().getTime();
					startX = event.getX();
					break;
				case (MotionEvent.ACTION_UP):
					float tempDistance = startX - event.getX();
					tempDistance = Math.abs(tempDistance);
					if (cal.getTime().getTime() - startTime < MINIMAL_CLICK_TIME && tempDistance <= MAXIMAL_CLICK_DISTANCE) {
						// A deep clone is stored so later edits to the current filter leave the
						// favourite unchanged. The position is read at tap time, so it reflects
						// rows removed since binding.
						DataContext.serviceDesk.getSectionModel().setCurrentFilterSettings((Filter) getItem(viewHolder.getPosition()).deepClone());
						fragment.backAction();
					}

					startTime = 0;
					startX = 0;
					break;
				}
				return false;
			}
		});

		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// mis-clicking prevention, using threshold of 1000 ms
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				remove(viewHolder.getPosition());
			}
		});
		viewHolder.undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeLayout.close(true);
			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		Filter item = getItem(position);
		// Height is forced back to wrap content on each bind so a recycled row gets its normal
		// size.
		ViewGroup.LayoutParams lp = holder.wrapper.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		holder.title.setText(item.getFilterName());

		holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

		holder.wrapper.setLayoutParams(lp);
	}
	@Override
	public int getItemCount() {
		return filterList.size();
	}

	/**
	 * Closes the row's swipe state, drops the item from the list and notifies the view, then
	 * updates DataContext and persists. Positions at or past the end are ignored, which guards
	 * against a stale position from a repeated click.
	 */
	public void remove(int position) {

		if (position < filterList.size()) {
			Filter item = getItem(position);
			closeItem(position);
			filterList.remove(position);
			notifyItemRemoved(position);

			// Runs before the save: if the removed filter equals the current one, the current
			// filter becomes a fresh Filter.
			if (DataContext.serviceDesk.getCurrentFilterSettings().equals(item)) {
				DataContext.serviceDesk.setCurrentFilterSettings(new Filter());
			}

			DataContext.serviceDesk.getFavoritesFilterSettings().remove(item);

			DataContext.serviceDesk.saveFilterList(ActivityMediator.getInstance().getActivity());

			// A current filter that is not equal to the removed one but has the same name is
			// relabelled with the not-saved string.
			if (item.getFilterName().equals(DataContext.serviceDesk.getCurrentFilterSettings().getFilterName())) {
				DataContext.serviceDesk.getCurrentFilterSettings().setFilterName(context.getResources().getString(R.string.not_saved));
			}

			// Once the last favourite is gone, the fragment leaves the screen.
			if (filterList.isEmpty()) {
				fragment.backAction();
			}
		}
	}

	public Filter getItem(int position) {
		return filterList.get(position);
	}

	public static class ViewHolder extends BaseSwipeableViewHolder {
		public RippleLinearLayout ripple;
		public TextView title;
		public View deleteButton;
		public View undo;
		public View wrapper;

		public ViewHolder(View itemView) {
			super(itemView);
			wrapper = itemView.findViewById(R.id.wrapper);
			ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
			title = (TextView) itemView.findViewById(R.id.item_title);
			deleteButton = itemView.findViewById(R.id.delete);
			undo = itemView.findViewById(R.id.undo);
		}

	
	}

	private static final int MINIMAL_CLICK_TIME = 100;
	private static final int MAXIMAL_CLICK_DISTANCE = 20;

	private long startTime;
	private float startX;
	/**
	 * One timestamp for the whole adapter, so the 1000 ms guard also blocks a delete on another
	 * row within that second.
	 */
	private long mLastClickTime = 0;

}
