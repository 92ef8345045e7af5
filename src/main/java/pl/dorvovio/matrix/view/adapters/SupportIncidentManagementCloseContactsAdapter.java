/*
 * Lists contacts grouped under letter headers, lets the user tick contacts with a tap, and narrows
 * the list by a search text. Both the shown list and the list of people to inform are static, so
 * every instance and the static helpers share them. A tap only flips a contact's selected flag.
 * prepareUsersList later turns those flags into additions to or removals from
 * IncidentCloseDialogFragment's inform list, using the checked flag to record who is already in
 * it. removeAllUsers clears every selection and that list together.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactHeader;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.fragments.service_desk.incident_management.IncidentCloseDialogFragment;

public class SupportIncidentManagementCloseContactsAdapter extends ArrayAdapter<ContactListItem> implements Filterable {
    /**
     * Set once when the class loads and never reset by the constructor, so a new adapter shows
     * whatever the last filter published; after an empty search it refers to the full contact list
     * itself.
     */
    public static List<ContactListItem> filteredList = DataContext.contacts.getContactList();
    /**
     * Becomes the same list object as IncidentCloseDialogFragment.informFurtherUsers once
     * prepareUsersList walks a non-empty contact list; before that it is a separate empty list.
     */
    static List<ContactsModel> informFurtherUsers = new ArrayList<>();
    private static ContactsModel contact = null;
    private Context context;
    private LayoutInflater inflater = null;
    private ContactsTicketCreationFilter filter = null;

    public SupportIncidentManagementCloseContactsAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactsAdapter.ViewHolder holder;
        View view;

        // The holder comes from convertView's tag when there is one, but a new row is inflated
        // either way and the holder is only stored back on it.
        if(convertView == null)
            holder = new ContactsAdapter.ViewHolder();
        else
            holder = (ContactsAdapter.ViewHolder) convertView.getTag();

        // view type 1 is a header row
        if(getItemViewType(position) == 1){
            view = createHeader(position, parent);
            view.setTag(holder);
        } else{
            view = createContactView(position, parent, holder);
            view.setTag(holder);
        }

        return view;
    }

    private View createHeader(int position, ViewGroup parent){
        View view = inflater.inflate(R.layout.contacts_header_list_tem, parent, false);
        View wrapper = view.findViewById(R.id.wrapper_header);
        TextView character = (TextView) view.findViewById(R.id.character_of_last_name);

        // A header shows only when it is not the last row and the next row is a contact; otherwise
        // the whole row is GONE. For rows [A, B, Brown], header A is hidden and B is shown.
        if(position < getCount()-1 && !(getItem(position + 1).isHeader())){
            ContactHeader header = (ContactHeader) getItem(position);

            character.setText(header.getHeader());
            character.setVisibility(View.VISIBLE);
            wrapper.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else{
            wrapper.setVisibility(View.GONE);
            character.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        return view;
    }

    private View createContactView(final int position, ViewGroup parent, ContactsAdapter.ViewHolder holder){
        View view = inflater.inflate(R.layout.contacts_child_item_with_checker, parent, false);
        ImageView contactChecker = (ImageView) view.findViewById(R.id.ui_checked);
        ImageView image = (ImageView) view.findViewById(R.id.small_picture_image);
        TextView name = (TextView) view.findViewById(R.id.full_name);
        TextView jobPosition = (TextView) view.findViewById(R.id.position);

        // A selected contact shows the coloured checker circle in place of its picture.
        if(filteredList.get(position).isSelected()) {
            contactChecker.setVisibility(View.VISIBLE);
            setSelector(contactChecker, image);
        }else {
            contactChecker.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }

        // The click flips the selected flag of the item at this position in the shared filtered
        // list and redraws; the inform list is left alone until prepareUsersList runs.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filteredList.get(position).isSelected()){
                    filteredList.get(position).setSelected(false);
                }else {
                    filteredList.get(position).setSelected(true);
                }
                notifyDataSetChanged();
            }
        });

        // The cast holds because getView sends only type-2, non-header rows here.
        ContactsModel contacts = (ContactsModel) getItem(position);

        if(holder.downloader != null){
        }

        // A non-empty image path only invalidates the view. Without one, gender "2" picks the
        // female placeholder and any other value the male one.
        if(contacts.getImagePath() != null && !contacts.getImagePath().isEmpty()){
            image.invalidate();
        } else if(!contacts.getGender().equals("2")){
            image.setImageResource(R.drawable.contacts_empty_usermale_rounded);
        }else{
            image.setImageResource(R.drawable.contacts_empty_userfemale_rounded);
        }

        name.setText(contacts.getFirstName()+" "+contacts.getLastName());
        jobPosition.setText(contacts.getJobPosition());

        return view;
    }

    private void setSelector(ImageView contactChecker, ImageView image) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        // The cast requires the adapter's context to be an Activity.
        oval.getPaint().setColor(Tools.getThemeColor((Activity) getContext(), 100));
        contactChecker.setBackground(oval);

        image.setVisibility(View.INVISIBLE);
    }

    public static void removeAllUsers(){
        // Contacts hidden by the search are unselected too.
        for(ContactListItem item : DataContext.contacts.getContactFullList()){
            if(item != null && item.isSelected()){
                item.setSelected(false);
            }
        }
        // The inform list is emptied after the selections are cleared. A Snackbar then appears on
        // the content view of the activity ActivityMediator currently holds.
        informFurtherUsers.clear();
        Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                R.string.all_users_removed, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public ContactListItem getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        ContactListItem item = getItem(position);
        // Headers report type 1 and contacts type 2; getView relies on 1 meaning header.
        return item.isHeader() ? 1 : 2;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new ContactsTicketCreationFilter();

        return filter;
    }

    public static void prepareUsersList(){
        List<ContactListItem> allContacts = DataContext.contacts.getContactFullList();
        // Walks the full list, not the filtered one, so contacts hidden by a search keep their
        // state. A selected but unchecked contact is added and marked checked; a checked but
        // unselected one is removed and unmarked. Calling it twice in a row changes nothing the
        // second time: a contact ticked since the last call is added once, and unticking it and
        // calling again removes it.
        for(int i = 0; i < allContacts.size(); i++){
            // Reassigned on every pass to the fragment's list, so additions go straight into that
            // object; with an empty contact list no assignment happens.
            informFurtherUsers = IncidentCloseDialogFragment.informFurtherUsers;

            boolean selected;
            boolean checked;

            ContactListItem item = allContacts.get(i);

            // Null entries and headers are skipped; only ContactsModel items carry selection state
            // here.
            if(item != null && !item.isHeader()) {
                contact = (ContactsModel) item;
                selected = contact.isSelected();
                checked = contact.isChecked();

                if (selected) {
                    if (!checked) {
                        informFurtherUsers.add(contact);
                        contact.setChecked(true);
                    }
                } else {
                    if (checked) {
                        informFurtherUsers.remove(contact);
                        contact.setChecked(false);
                    }
                }
            }
        }
    }

    private class ContactsTicketCreationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                // The search is split on single spaces, and a contact is kept if its display name
                // contains any of the words, ignoring case; two adjacent spaces give an empty
                // word, which every name contains.
                String[] wordsFromConstrains = constraint.toString().split(" ");

                List<ContactListItem> newList = new ArrayList<>();
                List<ContactListItem> tmpNewList = new ArrayList<>();

                for (ContactListItem item : DataContext.contacts.getContactFullList()) {
                    if(item != null) {
                        // Every header is kept for now; the loop below removes headers left
                        // without contacts.
                        if (item.isHeader()) {
                            tmpNewList.add(item);
                        } else {
                            for (String word : wordsFromConstrains) {
                                if (((ContactsModel) item).getDisplayName().toLowerCase().contains(word.toLowerCase())) {
                                    tmpNewList.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }

                // drop headers that are last or directly followed by another header
                for (int i = 0; i < tmpNewList.size(); i++) {
                    // Short-circuiting keeps i+1 in range. For the last element, a header makes
                    // the first clause false and a contact makes the second clause true early, so
                    // get(i+1) is never read. For [A, B, C, Clark], headers A and B are dropped,
                    // and C and Clark are kept.
                    if((i != tmpNewList.size()-1 || !tmpNewList.get(i).isHeader()) &&
                            (!tmpNewList.get(i).isHeader() || !tmpNewList.get(i+1).isHeader()))
                        newList.add(tmpNewList.get(i));
                }

                results.values = newList;
                results.count = newList.size();
            } else {
                // An empty search publishes the full list object itself, so later taps change the
                // same items the full list holds.
                results.values = DataContext.contacts.getContactFullList();
                results.count = DataContext.contacts.getContactFullList().size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here getCount, getItem and the click handlers index into the new list.
            filteredList = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }
}
