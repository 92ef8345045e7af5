/*
 * Edits one announcement inside a parent dialog fragment, whose done and back buttons it takes
 * over, and on done either creates or updates the announcement in a background task. The chosen
 * visibility and the start and end of a timespan live in static fields of
 * AnnouncementDialogFragment, so they survive while this form's view is torn down and rebuilt.
 * Each rebuild happens when the form swaps itself for the rich text editor or the visibility list
 * in the parent's container and the back stack brings it back. Two collapsible sections, the date
 * range and the date/time pickers, are measured once per view, then opened and closed by animating
 * their height.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.announcement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyravia.m42mobile.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.services.service_desk.announcement.AnnouncementCreate;
import pl.dorvovio.matrix.services.service_desk.announcement.AnnouncementUpdate;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomDatePicker;
import pl.dorvovio.matrix.view.controls.datetimepicker.CustomTimePicker;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.DateTimePickerFragment;

@SuppressLint("ValidFragment")
public class AnnouncementFragment extends Fragment implements WysiwygFragment.OnResult {

	/**
	 * Root of the inflated form; expandSwitcher looks up the switch and section views through it.
	 */
	private View viewFragment = null;
	private View backButton = null;
	private TextView doneButton = null;
	private View loadingFrame = null;
	private Announcement model = null;
	
	private LinearLayout visibilityLayout = null;
	private TextView visibilityTv = null;
	
	private View createDate = null;
	private TextView createDateTv = null;
	
	private String htmlSource = null;
	private WebView content = null;
	private TextView hintMessage = null;
	private MaterialAutoCompleteTextView subject = null;
	
	private CustomDatePicker  datePicker = null;
	private CustomTimePicker timePicker = null;
	
	private View startDate = null;
	private TextView startDateTV = null;
	private View endDate = null;
	private TextView endDateTV = null;

	/**
	 * Natural heights measured before collapsing; the slide animations open a section to exactly
	 * this height.
	 */
	private int pickersHeight = 0;
	private int datesHeight = 0;
	
	/**
	 * Sentinel meaning no visibility chosen; the done button refuses to save while it is set.
	 */
	private static final int VISIBILITY_DEFAULT_VALUE = -1;
	/**
	 * Stored as both visibleFrom and visibleTo when the visibility is not TIMESPAN.
	 */
	private static final String TIME_DEFAULT_VALUE = "0";

	public AnnouncementFragment() {
	}

	public AnnouncementFragment(Announcement model){
		this.model = model;
		// Kept in the arguments too, so the fragment that the system recreates (rotation, process
		// restore) through the empty constructor has its model.
		Bundle args = new Bundle();
		args.putSerializable(AnnouncementDialogFragment.ANNOUNCEMENT_MODEL, model);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the arguments when the empty constructor was used, as on system
		// recreation.
		if (model == null)
			model = (Announcement) getArguments().getSerializable(AnnouncementDialogFragment.ANNOUNCEMENT_MODEL);
		// Seeds the shared visibility only when the fragment is created. Returning from the editor
		// or the visibility list rebuilds just the view, so a choice made there is not
		// overwritten.
		AnnouncementDialogFragment.visibility = model.getVisibility();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.viewFragment = inflater.inflate(R.layout.service_desk_ann_detail, container, false);
		inflateControls(viewFragment);
		initControls();
		return viewFragment;
	}

	private void inflateControls(View view) {

		// The done and back buttons belong to the parent's view, not this form, so they are looked
		// up there on each view creation.
		View parent = getParentFragment().getView();
		this.doneButton = (TextView) parent.findViewById(R.id.done_button);
		this.backButton = parent.findViewById(R.id.back);
		
		this.visibilityLayout = (LinearLayout) view.findViewById(R.id.visibility);
		// A tag of 0 means the date range section is collapsed and 1 means expanded;
		// expandSwitcher flips it. A new view always starts collapsed, and onResume reopens it for
		// TIMESPAN.
		this.visibilityLayout.setTag(0);
		this.visibilityTv = (TextView) view.findViewById(R.id.visibility_tv);
		
		this.createDate = view.findViewById(R.id.create_date);
		this.createDateTv = (TextView) view.findViewById(R.id.create_date_tv);
		
		// Measure the collapsible sections first, then collapse them
		RelativeLayout dateTimePicker = (RelativeLayout) view.findViewById(R.id.pickers);
		pickersHeight = getLayoutHeight(dateTimePicker);
		// Zero height hides the pickers without GONE, and expandSwitcher treats a height of 0 as
		// the cue to animate open.
		dateTimePicker.getLayoutParams().height = 0; 
		
		LinearLayout datesWrapper = (LinearLayout) view.findViewById(com.cyravia.mcm.R.id.dates);
		datesHeight = getLayoutHeight(datesWrapper);
		datesWrapper.getLayoutParams().height = 0; 
		
		
		this.startDate = view.findViewById(R.id.start_date_wrapper);
		// Start and end tags say which field the tablet pickers are editing; checkDate writes to
		// the end date only while the end tag is 1.
		this.startDate.setTag(0);
		this.startDateTV = (TextView) view.findViewById(R.id.start_date_tv);
		this.startDateTV.setTextColor(getTVSelector());
		
		this.endDate = view.findViewById(R.id.end_date_wrapper);
		this.endDate.setTag(0);
		this.endDateTV = (TextView) view.findViewById(R.id.end_date_tv);
		this.endDateTV.setTextColor(getTVSelector());
		
		datePicker = (CustomDatePicker) view.findViewById(R.id.datePicker);
		timePicker = (CustomTimePicker) view.findViewById(R.id.timePicker);
		
		
		this.content = (WebView) view.findViewById(android.support.design.R.id.content);
		this.hintMessage = (TextView) view.findViewById(R.id.content_hint);
		this.subject = (MaterialAutoCompleteTextView) view.findViewById(R.id.subject_et);
		
		loadingFrame =  view.findViewById(R.id.progress_frame);
		ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
		circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);
	}

	private void initControls() {
		
		// The theme color at full strength is used for the subject underline and the time picker
		// dividers.
		final int themeColor = Tools.getThemeColor(getActivity(),100);
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are zeroed so the default range starts on a whole minute,
		// matching what the minute-level pickers can express.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Long currentTime = c.getTimeInMillis();
		
		// A null start marks the first build since the shared dates were last set; later rebuilds
		// keep whatever range the user has picked.
		if (AnnouncementDialogFragment.createDateLong == null){
			AnnouncementDialogFragment.createDateLong = currentTime;
			AnnouncementDialogFragment.endDateLong = currentTime;
			
			// A TIMESPAN model overrides the defaults with its stored range, only here, so a range
			// picked earlier in this session is kept on every rebuild.
			if (model.getVisibility() == Announcement.Visibility.TIMESPAN.getValue()){
				AnnouncementDialogFragment.createDateLong = Tools.getTimeStamp(model.getVisibleFrom());
				AnnouncementDialogFragment.endDateLong = Tools.getTimeStamp(model.getVisibleTo());
			}
		}
		
		this.createDateTv.setText(Tools.getDateFromTimeStamp(model.getCreateDate()));
		this.startDateTV.setText(Tools.getDateFromTimeStamp(AnnouncementDialogFragment.createDateLong.toString()));
		this.endDateTV.setText(Tools.getDateFromTimeStamp(AnnouncementDialogFragment.endDateLong.toString()));
		// A model that was never saved has no create date, so that row is hidden.
		if (model.getCreateDate() == null)
			createDate.setVisibility(View.GONE);
		
		// The field outlives the view, so text returned by the editor through onResult is kept
		// rather than reloaded from the model.
		if (htmlSource == null)
			htmlSource = model.getMessage();
		checkMessage(htmlSource);
		content.getSettings().setLoadWithOverviewMode(true);
		this.content.loadData(htmlSource, "text/html; charset=UTF-8", null);
		
		this.content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opens the editor on finger release. Returning false still lets the WebView
				// handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP){
					showWysiwygFragment();
				}
				return false;
			}
		});
		
		this.hintMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWysiwygFragment();
			}
		});
		// Validation gathers every problem before showing anything. With all three missing, the
		// snackbar shows three lines, which is why its line limit is raised to 3.
		this.subject.setPrimaryColor(themeColor);
		this.subject.setText(model.getSubject());
		
		this.doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.hideKeyboard(visibilityLayout);
				boolean error = false;
				String errorText = "";
				if (AnnouncementDialogFragment.visibility == VISIBILITY_DEFAULT_VALUE){
					error = true;
					errorText += getResources().getString(R.string.please_select_visibility);
				}
				
				if (subject.getText().length() == 0){
					error = true;
					if (!errorText.isEmpty())
						errorText += "\n";
					errorText += getResources().getString(R.string.please_enter_subject);
				}
				
				if (htmlSource == null || htmlSource.length() == 0 ){
					error = true;
					if (!errorText.isEmpty())
						errorText += "\n";
					errorText += getResources().getString(R.string.please_enter_content);
				}
				
				if (error){
					Snackbar snackbar = Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT);
					TextView textView = (TextView) snackbar.getView().findViewById(com.cyravia.mcm.R.id.snackbar_text);
					textView.setMaxLines(3);
					snackbar.show();
					return;
				}
					
				
				// Only at this point are the edits copied into the model. Leaving any other way,
				// including back, drops them.
				model.setVisibility(AnnouncementDialogFragment.visibility);
				if (model.getVisibility() == Announcement.Visibility.TIMESPAN.getValue()){
					model.setVisibleFrom(AnnouncementDialogFragment.createDateLong.toString());
					model.setVisibleTo(AnnouncementDialogFragment.endDateLong.toString());
				}
				else{
					model.setVisibleFrom(TIME_DEFAULT_VALUE);
					model.setVisibleTo(TIME_DEFAULT_VALUE);
				}
				model.setSubject(subject.getText().toString());
				model.setMessage(htmlSource);
				
				// A model without an id has never been stored, so it is created; otherwise the
				// existing record is updated.
				if (model.getId() == null)
					new AnnouncementCreate(model, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					new AnnouncementUpdate(model,getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				// The button is disabled before the parent dialog is dismissed, and the request
				// then runs on the thread pool without this fragment.
				doneButton.setEnabled(false);
				((DialogFragment)getParentFragment()).getDialog().dismiss();
				
			}
		});

		// Rebound on every view creation because the visibility list replaces this listener on the
		// same shared button while it is shown.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DialogFragment)getParentFragment()).getDialog().dismiss();
			}
		});

		this.visibilityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.hideKeyboard(visibilityLayout);
				// Hidden while the visibility list is shown; onResume shows it again when the form
				// returns.
				doneButton.setVisibility(View.GONE);
				showVisibilityListFragment();
			}
		});
		
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tablets edit the date inline with the shared pickers panel, while phones open a
				// separate dialog picker. Clearing the other field's tag first routes picker
				// changes to this field. If the end date had the panel open, its height is not 0,
				// so the panel stays open without animating and only the start's tag becomes 1. A
				// second tap on start closes it.
				if (Tools.isTablet(getActivity())){
					endDate.setTag(0);
					endDateTV.setSelected(false);
					startDateTV.setSelected(true);
					expandSwitcher(viewFragment, R.id.start_date_wrapper, R.id.pickers, pickersHeight);
				}
				else
				{
					FragmentManager fm = getFragmentManager();
					DateTimePickerFragment picker =  DateTimePickerFragment.getInstance(AnnouncementDialogFragment.createDateLong, Boolean.TRUE);
					// Capping the start at the current end keeps the range ordered; the end picker
					// mirrors this with a minimum.
					picker.setMaxDate(AnnouncementDialogFragment.endDateLong);
					picker.setCallback(new DateTimePickerFragment.Callback() {
						@Override
						public void onFinished(Long time) {
							AnnouncementDialogFragment.createDateLong = time;
							startDateTV.setText(Tools.getDateFromTimeStamp(time.toString()));
						}
					});
					picker.show(fm, "dateTimePicker");
				}
			}
		});
		
		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.isTablet(getActivity())){
					startDate.setTag(0);
					startDateTV.setSelected(false);
					endDateTV.setSelected(true);
					expandSwitcher(viewFragment, R.id.end_date_wrapper, R.id.pickers, pickersHeight);
				}
				else{
					FragmentManager fm = getFragmentManager();
					DateTimePickerFragment picker = DateTimePickerFragment.getInstance(AnnouncementDialogFragment.endDateLong, Boolean.TRUE);
					picker.setMinDate(AnnouncementDialogFragment.createDateLong);
					picker.setCallback(new DateTimePickerFragment.Callback() {
						@Override
						public void onFinished(Long time) {
							AnnouncementDialogFragment.endDateLong = time;
							endDateTV.setText(Tools.getDateFromTimeStamp(time.toString()));
						}
					});
					picker.show(fm, "dateTimePicker");
				}
			}
		});
		
		timePicker.setIs24HourView(true);
		timePicker.setDividerColor(themeColor);
		timePicker.setTextColor(getResources().getColor(com.cyravia.mcm.R.color.m42_gray));
		// Both pickers feed the same check, so changing either the time or the date rebuilds the
		// full timestamp from both controls.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Long pickedTime = Tools.getTimeStampFromControls(datePicker, timePicker);
				checkDate(pickedTime);

			}
		});
		
		
		// The date picker starts on today, not on the start or end currently stored.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Long pickedTime = Tools.getTimeStampFromControls(datePicker, timePicker);
				checkDate(pickedTime);
			}
		});
	}
	
	// Applies the picked date to the active field, resetting the pickers if it leaves the start/end range
	private void checkDate(long selectedDate){
		if (endDate.getTag().equals(1)){
			if (AnnouncementDialogFragment.createDateLong != null && selectedDate < AnnouncementDialogFragment.createDateLong){
				setDateToPickers(AnnouncementDialogFragment.createDateLong);
			}
			else {
				AnnouncementDialogFragment.endDateLong = selectedDate;	
				endDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(selectedDate)));
			}

		}
		else{
			if (AnnouncementDialogFragment.endDateLong != null && selectedDate > AnnouncementDialogFragment.endDateLong){
				setDateToPickers(AnnouncementDialogFragment.endDateLong);
			}
			else {
				AnnouncementDialogFragment.createDateLong = selectedDate;
				startDateTV.setText(Tools.getDateFromTimeStamp(String.valueOf(AnnouncementDialogFragment.createDateLong)));
			}


		}

	}
	
	/**
	 * Moves both pickers to the given instant in the default time zone, hour and minute on the
	 * time picker and year, month and day on the date picker.
	 */
	private void setDateToPickers(long date){
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(date);
		
		timePicker.setCurrentHour(calender.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calender.get(Calendar.MINUTE));
		datePicker.updateDate(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
	}
	
	@SuppressWarnings("deprecation")
	private ColorStateList getTVSelector(){
		
		int colorSelected = Tools.getThemeColor(getActivity(), 100);
		int colorOthers = getResources().getColor(R.color.gray);
		int[][] states = new int[][] {
			    new int[] { android.R.attr.state_selected}, 
			    new int[] {android.R.attr.state_focused },
			    new int[]{android.R.attr.state_pressed },
			    new int[] { android.R.attr.state_enabled }, 
			};

			int[] colors = new int[] {
			    colorSelected,
			    colorSelected,
			    colorSelected,
			    colorOthers
			};

		return new ColorStateList(states, colors);
	}


	private void showWysiwygFragment() {
		// Any screen already pushed on the parent's child back stack is popped before the editor
		// replaces this form. The editor gets the current HTML and this fragment as the target for
		// its result.
		getParentFragment().getChildFragmentManager().popBackStack();
		FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		WysiwygFragment wysiwygFragment = new WysiwygFragment(htmlSource,this);
		ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
		ft.replace(android.support.design.R.id.container, wysiwygFragment,"Wysiwyg");
		// Putting the swap on the back stack is what later brings this form back, and with it a
		// new view and a new initControls run.
		ft.addToBackStack("announcementDialog");
		ft.commit();
	}
	
	private void showVisibilityListFragment() {
		loadingFrame.setVisibility(View.GONE);
		getParentFragment().getChildFragmentManager().popBackStack();
		FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		// The list is built in Visibility.values() order.
		AnnouncementVisibilityFragment visibilityFragment = new AnnouncementVisibilityFragment(getVisbilityList());
		ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
		ft.replace(android.support.design.R.id.container, visibilityFragment, "Visibility");
		ft.addToBackStack("announcementDialog");
		ft.commit();

	}

	private List<String> getVisbilityList(){
		
		List<String> list = new ArrayList<String>();
		Announcement.Visibility[] values = Announcement.Visibility.values();
		for (Announcement.Visibility eachValue : values) {
			list.add(getVisibilityName(eachValue));
		}
		return list;
	}
	
	private String getVisibilityName(Announcement.Visibility value){
		String name = null;
		// Null is shown as not yet set, and so is any constant without its own case.
		if (value == null)
			name = getResources().getString(R.string.not_yet_set);
		else{
			switch (value) {
			case TIMESPAN:
				name = getResources().getString(R.string.time_period);
				break;
			case NEVER:
				name = getResources().getString(R.string.never);
				break;
			case ALWAYS:
				name = getResources().getString(R.string.always);
				break;
			case RETIRED:
				name = getResources().getString(R.string.retired);
				break;
			default:
				name = getResources().getString(R.string.not_yet_set);
				break;
			}
		}
		
		return name;
	}

	@Override
	public void onResume() {

		this.doneButton.setVisibility(View.VISIBLE);
		
		// Opens the date range for TIMESPAN and closes it otherwise, only when the tag shows it in
		// the other state, since expandSwitcher toggles rather than sets. This applies a choice
		// just made in the visibility list.
		Announcement.Visibility visibility = Announcement.Visibility.getEnumByValue(AnnouncementDialogFragment.visibility);
		if ((visibility == Announcement.Visibility.TIMESPAN) && visibilityLayout.getTag().equals(0))
			expandSwitcher(viewFragment, R.id.visibility, com.cyravia.mcm.R.id.dates, datesHeight);
		else if ((visibility != Announcement.Visibility.TIMESPAN) && visibilityLayout.getTag().equals(1))
			expandSwitcher(viewFragment, R.id.visibility, com.cyravia.mcm.R.id.dates, datesHeight);
		this.visibilityTv.setText(getVisibilityName(visibility));

		super.onResume();
	}

	/**
	 * The hint and the WebView take turns: an empty message shows the hint, otherwise the rendered
	 * HTML.
	 */
	private void changehintVisibility(boolean visible){
		if (hintMessage != null)
		{
			if (visible)
			{
				this.hintMessage.setVisibility(View.VISIBLE);
				this.content.setVisibility(View.GONE);
			}
			else
			{
				this.hintMessage.setVisibility(View.GONE);
				this.content.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Resets the shared visibility and the visible fields; the static start and end dates are left
	 * as they are.
	 */
	public void clearData(){
		// The next dialog starts with no visibility and saving is blocked until one is chosen.
		AnnouncementDialogFragment.visibility = VISIBILITY_DEFAULT_VALUE;
		model = null;
		visibilityTv.setText(getResources().getString(R.string.always));
		content.loadData("", "text/html; charset=UTF-8", null);
		subject.setText("");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		clearData();
	}
	
	/**
	 * Toggles a section using the switch view's tag. A tag of 1 slides it from heightOriginal down
	 * to 0 and then sets it GONE, and the tag becomes 0. Any other tag makes it visible, animates
	 * from 0 only when it is fully collapsed, and sets the tag to 1.
	 */
	private void expandSwitcher(View root, int switchButton, int elementToShowHide, final int heightOriginal)
	{
		View switcher = root.findViewById(switchButton);
		int tag = Integer.parseInt(switcher.getTag().toString());
		final View wrapper = root.findViewById(elementToShowHide);
		if(tag == 1)
		{
			ValueAnimator animator = slideAnimator(wrapper, heightOriginal, 0);		
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					wrapper.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animator.start();
			switcher.setTag(0);
		}
		else
		{
			wrapper.setVisibility(View.VISIBLE);
			if(wrapper.getLayoutParams().height == 0)
			{
				ValueAnimator animator = slideAnimator(wrapper, 0, heightOriginal);
				animator.start();
			}

			switcher.setTag(1);
		}

	}

	/**
	 * Returns an unstarted animator that writes each frame's value into the element's layout
	 * height, which triggers a new layout at every step.
	 */
	private ValueAnimator slideAnimator(final View element, int start, int end)
	{
		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator)
			{
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = element.getLayoutParams();
				layoutParams.height = value;
				element.setLayoutParams(layoutParams);
			}
		});

		return animator;
	}
	
	/**
	 * Works out a group's natural height before it is laid out. The width is capped at the screen
	 * width and the height is left unbounded, so the result is the height the content wants at
	 * that width.
	 */
	public int getLayoutHeight (ViewGroup linearLayout)
	{
	    WindowManager wm = (WindowManager) linearLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size.x, View.MeasureSpec.AT_MOST);
	    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	    
	    linearLayout.measure(widthMeasureSpec, heightMeasureSpec);
	    return linearLayout.getMeasuredHeight();
	}

	@Override
	public void onResult(String result) {
		
		this.htmlSource = result;
		checkMessage(result);
	}

	private void checkMessage(String  result) {
		if (result != null && !result.isEmpty())
			changehintVisibility(false);
		
		else
			changehintVisibility(true);
	}
	
}
