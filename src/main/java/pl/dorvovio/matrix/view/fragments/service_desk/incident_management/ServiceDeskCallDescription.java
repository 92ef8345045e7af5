/*
 * Lets the user edit an incident template's title, body, category, impact and urgency in a dialog
 * nested inside a parent fragment. onCreateView reads the template from the arguments and copies
 * its category, impact and urgency into static fields, and onViewCreated replaces any null among
 * them with the first entry of NewIncidentDialogFragment's matching list. fillControls then binds
 * the text fields and an expandable list whose child clicks overwrite those static fields. The
 * parent's done button writes all five values back into the template and publishes it through
 * NewIncidentDialogFragment's static fields before closing, so the arguments must hold a template
 * before the view is created.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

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
import pl.dorvovio.matrix.view.adapters.ServiceDeskCreationTicketExpandableAdapter;

/**
 * Lint is suppressed because the constructor in use takes an argument, which the system cannot
 * supply when it recreates the fragment; the template it shows stays in its arguments.
 */
@SuppressLint("ValidFragment")
public class ServiceDeskCallDescription extends DialogFragment {

    /**
     * Key under which the arguments bundle carries the IncidentTemplate being edited.
     */
    public static String TEMPLATE_ITEM = "TEMPLATE_ITEM";
    /**
     * These selections are static, so they are shared by every instance; onCreateView reloads them
     * from the template each time and the child-click listener changes them.
     */
    public static Category category = null;
    public static Impact impact = null;
    public static Urgency urgency = null;

    private EditText title = null;
    private EditText description = null;
    private ExpandableListView exListView = null;

    private NewIncidentStepFirstFragment dialog = null;
    /**
     * Holds -1 while no group is open, otherwise the index of the group the group-click listener
     * last opened.
     */
    private int lastGroupItem = -1;
    private ExpandableListAdapter adapter = null;
    private IncidentTemplate template = null;

    public ServiceDeskCallDescription() { }

    public ServiceDeskCallDescription(NewIncidentStepFirstFragment newTicketDialog) {
        this.dialog = newTicketDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.support_new_ticket_discription_view, container, false);
        Bundle args = getArguments();
        // With no arguments, or no template under TEMPLATE_ITEM, this line or the next throws a
        // NullPointerException.
        template = (IncidentTemplate) args.getSerializable(TEMPLATE_ITEM);
        // Overwrites any selection left over from an earlier dialog, possibly with null, which
        // onViewCreated then replaces with a default.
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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // A template without a category falls back to the first list entry; an empty list throws
        // IndexOutOfBoundsException here.
        if (category == null) {
            category = NewIncidentDialogFragment.categoryList.get(0);
        }

        if (impact == null) {
            impact = NewIncidentDialogFragment.impactList.get(0);
        }

        if (urgency == null) {
            urgency = NewIncidentDialogFragment.urgencyList.get(0);
        }

        // The header buttons belong to the parent fragment's view, so this fragment relabels them
        // and replaces their click listeners with its own.
        View parent = getParentFragment().getView();
        final TextView tittle = (TextView) parent
                .findViewById(R.id.back_button_text);
        tittle.setText(R.string.create_incident);
        TextView done = (TextView) parent.findViewById(R.id.done_button);
        done.setText(R.string.done);

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A save is accepted only when both the trimmed title and the trimmed description
                // are non-empty; a title of "   " shows the snackbar instead.
                if (title.getText().toString() != null
                        && description.getText().toString() != null &&
                        !description.getText().toString().trim().isEmpty() &&
                        !title.getText().toString().trim().isEmpty()) {
                    template.setDisplayName(tittle.getText().toString().trim());
                    template.setBody(description.getText().toString().trim());
                    // The static selections, which the list may have changed, are copied into the
                    // template only at this point.
                    template.setCategory(category);
                    template.setImpact(impact);
                    template.setUrgenty(urgency);
                    template.setDisplayName(title.getText().toString().trim());
                    template.setBody(description.getText().toString().trim());
                    // Publishes the edited template and its name through
                    // NewIncidentDialogFragment's static fields.
                    NewIncidentDialogFragment.template = template;
                    NewIncidentDialogFragment.lastQuickCallName = NewIncidentDialogFragment.template.getDisplayName();
                    ServiceDeskCallDescription.this.dismiss();
                    // The pop happens only when the parent's child back stack has an entry, so an
                    // empty stack is left alone.
                    if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                        getParentFragment().getChildFragmentManager().popBackStack();
                    }
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } else {
                    // On rejection nothing is written and the dialog stays open.
                    Snackbar.make(getView(), getString(R.string.title_content_not_allowed), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        View back = parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back writes nothing into the template, although a category, impact or urgency
                // chosen in the list stays in the static fields.
                ServiceDeskCallDescription.this.dismiss();
                if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragment().getChildFragmentManager().popBackStack();
                }
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });

        // Both click listeners read these fields, so they must be assigned before any click can
        // arrive; they are set here before fillControls.
        title = (EditText) view.findViewById(R.id.title);
        description = (EditText) view.findViewById(R.id.discription);
        exListView = (ExpandableListView) view
                .findViewById(R.id.importance);
        fillControls();
    }

    /**
     * Fills the text fields from the template and makes the three groups act as an accordion, with
     * at most one group open at a time.
     */
    private void fillControls() {
        title.setText(template.getDisplayName());
        description.setText(template.getBody());
        adapter = new ServiceDeskCreationTicketExpandableAdapter(getActivity());
        exListView.setAdapter(adapter);

        exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // On a first click on group 1, lastGroupItem goes from -1 to 1 and false lets the
                // list expand it by default. A second click on 1 collapses it by hand and resets
                // to -1. Clicking 2 while 1 is open collapses 1 and expands 2. The last two cases
                // return true to consume the click.
                boolean answer = true;
                if (lastGroupItem == -1) {
                    lastGroupItem = groupPosition;
                    answer = false;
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
                return answer;
            }
        });

        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                String value = null;
                // Group 0 selects a category, group 1 an impact and any other group an urgency,
                // each indexed by childPosition in the matching static list.
                if (groupPosition == 0) {
                    category = NewIncidentDialogFragment.categoryList.get(childPosition);
                    value = category.getcATdisplayName();
                } else if (groupPosition == 1) {
                    impact = NewIncidentDialogFragment.impactList.get(childPosition);
                    value = impact.getiMPdisplayName();
                } else {
                    urgency = NewIncidentDialogFragment.urgencyList.get(childPosition);
                    value = urgency.getuRdisplayName();
                }
                // For a tapped child at childPosition 2 with flat position 7 and first visible
                // position 3, the header view index is 7 - 1 - 2 - 3 = 1.
                final int position = exListView.getPositionForView(v);
                // the group header row sits just above the group's first child
                View tmp = exListView.getChildAt(
                        position - 1 - childPosition - exListView.getFirstVisiblePosition());
                // When the header row is scrolled off screen, getChildAt returns null and only the
                // stored selection changes, not the shown label.
                if (tmp != null) {
                    TextView content = (TextView) tmp
                            .findViewById(R.id.content);
                    if (content != null) {
                        content.setText(value);
                    }
                }
                // Closing the group and resetting lastGroupItem keeps the accordion state in step,
                // so the next group click starts from the "none open" case.
                exListView.collapseGroup(groupPosition);
                lastGroupItem = -1;
                return false;
            }
        });
    }
}
