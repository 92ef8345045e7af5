/*
 * Shows a contact list made of letter headers and contacts, and filters it by typed words. The
 * full list, contactsList, is kept unchanged, while filtredList is what getCount, getItem and
 * getView read. The filter builds a new filtered list on its worker thread and swaps it in on the
 * UI thread. getView inflates a fresh header or contact layout for each position, hides headers
 * that no contact follows and starts a picture download for contacts with an image path.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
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
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;

public class FilterableContactsAdapter extends ArrayAdapter<ContactListItem> implements Filterable {
    private LayoutInflater inflater = null;
    /**
     * Full, unfiltered list; an empty constraint brings it back as filtredList.
     */
    private List<ContactListItem> contactsList;
    private ContactsTicketCreationFilter filter = null;
    /**
     * What the adapter displays; it starts from the same source as contactsList and is replaced by
     * each filter result.
     */
    private List<ContactListItem> filtredList;

    public FilterableContactsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.inflater = LayoutInflater.from(context);
        contactsList = DataContext.contacts.getContactFullList();
        filtredList = DataContext.contacts.getContactFullList();
    }

    public FilterableContactsAdapter(Context context, int textViewResourceId, List<ContactListItem> contactListItems) {
        super(context, textViewResourceId);
        this.inflater = LayoutInflater.from(context);
        this.contactsList = contactListItems;
        this.filtredList = contactListItems;
    }

    @Override
    public int getCount() {
        return filtredList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is only carried over as the tag. A new view is inflated for every position,
        // so a header layout and a contact layout are never mixed up on reuse.
        ContactsAdapter.ViewHolder holder = convertView == null ? new ContactsAdapter.ViewHolder() : (ContactsAdapter.ViewHolder) convertView.getTag();
        View currentView;
        if (getItemViewType(position) == 1) {
            currentView = createHeader(position, parent);
            currentView.setTag(holder);
        } else {
            currentView = createContactView(position, parent, holder);
            currentView.setTag(holder);
        }
        return currentView;
    }

    private View createHeader(int position, ViewGroup parent) {
        View headerOrigin = inflater.inflate(R.layout.contacts_header_list_tem, parent, false);
        View headerWrapper = headerOrigin.findViewById(R.id.wrapper_header);
        TextView character = (TextView) headerOrigin.findViewById(R.id.character_of_last_name);

        // A header is shown only when it is not the last row and the next row is a contact. For
        // rows A, B, contact, header A is set to GONE and B is shown.
        if (!(position == getCount() - 1) && !(getItem(position + 1).isHeader())) {
            ContactHeader header = (ContactHeader) getItem(position);
            character.setText(header.getHeader());
            character.setVisibility(View.VISIBLE);
            headerWrapper.setVisibility(View.VISIBLE);
            headerOrigin.setVisibility(View.VISIBLE);

        } else {
            headerWrapper.setVisibility(View.GONE);
            character.setVisibility(View.GONE);
            headerOrigin.setVisibility(View.GONE);

        }
        return headerOrigin;
    }

    private View createContactView(int position, ViewGroup parent, ContactsAdapter.ViewHolder holder) {
        View contactView = inflater.inflate(R.layout.contacts_child_item, parent, false);
        ImageView image = (ImageView) contactView.findViewById(R.id.small_picture_image);
        TextView name = (TextView) contactView.findViewById(R.id.full_name);
        TextView jobPosition = (TextView) contactView.findViewById(R.id.position);
        // Non-header rows are ContactsModel, which this cast relies on.
        ContactsModel contact = (ContactsModel) getItem(position);
        int placeHolder;
        // gender "2" is female
        if (!contact.getGender().equals("2")) {
            image.setImageResource(R.drawable.contacts_empty_usermale_rounded);
            placeHolder = R.drawable.contacts_empty_usermale_rounded;
        } else {
            image.setImageResource(R.drawable.contacts_empty_userfemale_rounded);
            placeHolder = R.drawable.contacts_empty_userfemale_rounded;
        }
        // Only contacts with a non-empty image path start a download; the rest keep the gender
        // placeholder set above.
        if (contact.getImagePath() != null && !contact.getImagePath().isEmpty()) {
            new PictureDownloader.Builder(contact, image, placeHolder).thumb(true).round(true).buildAndStart();
        }
        name.setText(contact.getFirstName() + " " + contact.getLastName());
        jobPosition.setText(contact.getJobPosition());
        return contactView;
    }

    @Override
    public ContactListItem getItem(int position) {
        return filtredList.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        ContactListItem item = getItem(position);
        // 1 marks a header and 2 a contact; getView branches on these values.
        return item.isHeader() ? 1 : 2;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every call returns the same filter.
        if (filter == null) {
            filter = new ContactsTicketCreationFilter();
        }
        return filter;
    }

    private class ContactsTicketCreationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                // The constraint is split on single spaces, and a contact matches if its
                // lower-cased display name contains any one of the words. For "ab cd", a name
                // containing "ab" and another containing "cd" both stay.
                String[] wordsFromConstrains = constraint.toString().split(" ");
                List<ContactListItem> newList = new ArrayList<>();
                List<ContactListItem> tmpNewList = new ArrayList<>();
                for (ContactListItem item : contactsList) {
                    if (item != null) {
                        // Headers pass through unconditionally here and are pruned in the pass
                        // below; null entries are skipped.
                        if (item.isHeader()) {
                            tmpNewList.add(item);
                        } else {

                            //search on entire array wordsFromConstrains
                            for (String word : wordsFromConstrains) {

                                if (((ContactsModel) item).getDisplayName().toLowerCase().contains(word.toLowerCase())) {
                                    tmpNewList.add(item);
                                    // Stops at the first matching word, so a contact is added once
                                    // even when several words match.
                                    break;
                                }
                            }
                        }
                    }
                }
                //drop headers that have no contacts under them
                for (int i = 0; i < tmpNewList.size(); i++) {
                    // A header is dropped when it is last or directly followed by another header.
                    // The && order keeps get(i + 1) from being reached at the last index. For
                    // example, A, B, contact, C becomes B, contact.
                    if ((i == tmpNewList.size() - 1 && tmpNewList.get(i).isHeader()) ||
                            (tmpNewList.get(i).isHeader() && tmpNewList.get(i + 1).isHeader())) {
                        continue;
                    } else {
                        newList.add(tmpNewList.get(i));
                    }
                }
                results.values = newList;
                results.count = newList.size();
            } else {
                results.values = contactsList;
                results.count = contactsList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the list is swapped where getView reads it.
            filtredList = (ArrayList<ContactListItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
