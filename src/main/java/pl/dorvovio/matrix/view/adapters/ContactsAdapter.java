package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;

/**
 * The contacts section's list: the filtered list of the contact section, letter headers included,
 * so a row position is also the position in DataContext.contacts.getContactList(). The rows are a
 * copy taken by notifyDataSetChanged, so the list only changes when it is told. Headers cannot be
 * clicked; the selected contact is highlighted.
 */
public class ContactsAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    private Context context;
    private LayoutInflater inflater;
    private List<ContactListItem> items;

    public ContactsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<ContactListItem>(DataContext.contacts.getContactList());
    }

    @Override
    public void notifyDataSetChanged() {
        items = new ArrayList<ContactListItem>(DataContext.contacts.getContactList());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? TYPE_HEADER : TYPE_CONTACT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < getCount() && !getItem(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItem item = getItem(position);
        ViewHolder holder;
        if (item.isHeader()) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contacts_header_list_tem, parent, false);
                holder = new ViewHolder();
                holder.character = (TextView) convertView.findViewById(R.id.character_of_last_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.character.setText(((ContactHeader) item).getHeader());
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_child_item, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.small_picture_image);
            holder.name = (TextView) convertView.findViewById(R.id.full_name);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactsModel contact = (ContactsModel) item;
        holder.name.setText(contact.getFirstName() + " " + contact.getLastName());
        holder.position.setText(contact.getJobPosition());

        // gender "2" is female
        int placeHolder = "2".equals(contact.getGender()) ? R.drawable.contacts_empty_userfemale_rounded
                : R.drawable.contacts_empty_usermale_rounded;
        holder.image.setImageResource(placeHolder);
        if (contact.getImagePath() != null && !contact.getImagePath().isEmpty()) {
            new PictureDownloader.Builder(contact, holder.image, placeHolder).thumb(true).round(true).buildAndStart();
        }

        if (contact.isSelected()) {
            convertView.setBackgroundColor(Tools.getThemeColor(context, 25));
        } else {
            convertView.setBackgroundResource(R.drawable.order_list_item_selector);
        }
        return convertView;
    }

    /**
     * Marks the contact at the position as the selected one and clears the mark of all others.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * The views of one row: the letter of a header row, or picture, name and job of a contact row,
     * with the download of the picture shown in it.
     */
    public static class ViewHolder {
        public PictureDownloader downloader;
        public ImageView image;
        public TextView name;
        public TextView position;
        public TextView character;
    }
}
