/*
 * Edits an IncidentTemplate passed in through the arguments: its title, body, category, impact and
 * urgency. It runs inside a parent fragment whose header views it uses. The three choices live in
 * static fields that onCreateView seeds from the template, onViewCreated fills any gap with the
 * first entry of the matching SupportNewTicket list, and a three-group expandable list changes
 * them. Done writes the fields back into the template, publishes it through static fields of
 * SupportNewTicket, then closes the dialog and pops the parent's back stack; back closes without
 * saving.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.model.supportArea.Impact;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.model.supportArea.Urgency;
import pl.dorvovio.matrix.view.adapters.SupportCreationTicketExpandableAdapter;

@SuppressLint("ValidFragment")
public class SupportCallDescription extends DialogFragment {

	/**
	 * The arguments must hold the IncidentTemplate under this key, because onCreateView reads it
	 * with no null check.
	 */
	public static String TEMPLATE_ITEM = "TEMPLATE_ITEM";

	/**
	 * These are static, so they outlive this instance and are shared with any other code that
	 * reads them; the done handler reads them directly.
	 */
	public static Category category = null;
	public static Impact impact = null;
	public static Urgency urgency = null;

	private EditText title = null;
	private EditText description = null;
	private ExpandableListView exListView = null;

	private SupportNewTicket dialog = null;

	/**
	 * Holds the flat group position that is currently expanded, or -1 when no group is open.
	 */
	private int lastGroupItem = -1;

	private ExpandableListAdapter adapter = null;
	private IncidentTemplate template = null;

	public SupportCallDescription() {
	}

	public SupportCallDescription(SupportNewTicket newTicketDialog) {
		this.dialog = newTicketDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View dialogView = inflater.inflate(R.layout.support_new_ticket_discription_view, container, false);

		Bundle args = getArguments();
		// getArguments() and the template it holds must both be non-null, or the reads below
		// throw.
		template = (IncidentTemplate) args.getSerializable(TEMPLATE_ITEM);

		category = template.getCategory();
		impact = template.getImpact();
		urgency = template.getUrgenty();

		return dialogView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().getAttributes().windowAnimations = R.style.new_ticket_dialog_animation;
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// When the template has no value, the first entry of each SupportNewTicket list is used,
		// so those lists must not be empty.
		if (category == null) {
			category = SupportNewTicket.categoryList.get(0);
		}

		if (impact == null) {
			impact = SupportNewTicket.impactList.get(0);
		}

		if (urgency == null) {
			urgency = SupportNewTicket.urgencyList.get(0);
		}

		final View parent = getParentFragment().getView();

		final TextView tittle = (TextView) parent.findViewById(R.id.back_button_text);
		tittle.setText(R.string.create_incident);
		TextView done = (TextView) parent.findViewById(R.id.done_button);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The template is saved only when both the title and the description still have
				// text after trimming; otherwise a snackbar explains what is missing.
				if (title.getText().toString() != null && description.getText().toString() != null
						&& !description.getText().toString().trim().isEmpty()
						&& !title.getText().toString().trim().isEmpty()) {

					template.setDisplayName(tittle.getText().toString().trim());
					template.setBody(description.getText().toString().trim());
					template.setCategory(SupportCallDescription.category);

					template.setImpact(impact);
					template.setUrgenty(urgency);

					template.setDisplayName(title.getText().toString().trim());
					template.setBody(description.getText().toString().trim());
					// The edited template and its name reach SupportNewTicket through its static
					// fields, not through a callback.
					SupportNewTicket.template = template;
					SupportNewTicket.lastQuickCallName = SupportNewTicket.template.getDisplayName();
					dismiss();
					if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
						getParentFragment().getChildFragmentManager().popBackStack();
					}
					// The keyboard is hidden after the dismiss call using getView()'s window
					// token, so the view must still be attached at that point.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

				} else {
					Snackbar.make(getView(), getString(R.string.title_content_not_allowed), Snackbar.LENGTH_SHORT)
							.show();
				}
			}
		});

		View back = parent.findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
					getParentFragment().getChildFragmentManager().popBackStack();
				}
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
		});

		title = (EditText) view.findViewById(R.id.title);

		description = (EditText) view.findViewById(R.id.discription);

		exListView = (ExpandableListView) view.findViewById(R.id.importance);

		fillControls();

	}

	private void fillControls() {
		title.setText(template.getDisplayName());
		description.setText(template.getBody());

		adapter = new SupportCreationTicketExpandableAdapter(getActivity());
		exListView.setAdapter(adapter);

		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean retval = true;
				// At most one group is kept open. Tracing it: the first click on group 1 stores 1
				// and returns false, so the list expands it itself. A click on group 2 then
				// collapses 1, stores 2, expands 2 and returns true. Clicking 2 again collapses it
				// and resets to -1.
				if (lastGroupItem == -1) {
					lastGroupItem = groupPosition;
					retval = false;
				} else {
					if (lastGroupItem == groupPosition) {

						lastGroupItem = -1;
						exListView.collapseGroup(groupPosition);
					} else {
						exListView.collapseGroup(lastGroupItem);
						lastGroupItem = groupPosition;
						exListView.expandGroup(groupPosition);
					}
				}
				return retval;
			}
		});

		exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				String name = null;

				// Group 0 is category, group 1 is impact and any other group is urgency. The child
				// position indexes the matching SupportNewTicket list, so the adapter's child
				// order must match those lists.
				if (groupPosition == 0) {
					category = SupportNewTicket.categoryList.get(childPosition);
					name = category.getcATdisplayName();
				} else if (groupPosition == 1) {
					impact = SupportNewTicket.impactList.get(childPosition);
					name = impact.getiMPdisplayName();
				} else {
					urgency = SupportNewTicket.urgencyList.get(childPosition);
					name = urgency.getuRdisplayName();
				}
				int position = exListView.getPositionForView(v);
				// This finds the visible group header row. For example, child 2 at flat position 5
				// gives 5-1-2 = 2, the header's flat position. With the first visible position at
				// 0, that is getChildAt(2). If the header has scrolled out of view the lookup
				// returns null and the label is left unchanged.
				View group = exListView.getChildAt(position - 1 - childPosition - exListView.getFirstVisiblePosition());

				if (group != null) {
					TextView text = (TextView) group.findViewById(android.support.design.R.id.content);
					if (text != null) {
						text.setText(name);
					}
				}

				// Collapsing the group and resetting to -1 means the next group click starts again
				// from the no-open-group case.
				exListView.collapseGroup(groupPosition);
				lastGroupItem = -1;
				return false;
			}
		});

	}
}
