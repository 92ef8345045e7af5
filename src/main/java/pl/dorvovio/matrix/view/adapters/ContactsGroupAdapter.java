/*
 * Shows the contact groups held in DataContext.contacts as grid cells with single selection and a
 * delete/edit popup per cell. getCount and getItem read the shared group list instead of the
 * ArrayAdapter's own storage, so each redraw reflects that list. A tap toggles the tapped group,
 * unchecks all others and redraws; the popup actions call back into
 * ContactGroupManagementActivity, so the context passed in must be that activity.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.contacts.ContactGroupManagementActivity;

public class ContactsGroupAdapter extends ArrayAdapter<ContactGroup> {

	private Context context;
	LayoutInflater inflater = null;
	ArrayList<ContactsModel> list = null;
	private int resourceId;
	
	public ContactsGroupAdapter(Context context, int resource) {
		super(context, resource);
        this.context = context;
        resourceId = resource;
        inflater = LayoutInflater.from(getContext());
	}

    @Override
    public int getCount() {
        return DataContext.contacts.getGroupList().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactGroup item = getItem(position);

        ContactsGroupAdapter.GridItem gridItem;

        // A cell is inflated only when no view is recycled; its looked-up views are kept in a
        // GridItem stored as the view's tag and taken back on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            gridItem = new GridItem(context);
            gridItem.name = (TextView) convertView.findViewById(R.id.group_name);
            gridItem.overflow = (ImageView) convertView.findViewById(R.id.group_overflow);
            gridItem.background = convertView.findViewById(R.id.background);
            convertView.setTag(gridItem);
        }
        else {
            gridItem = (GridItem) convertView.getTag();
        }

        // Checked groups get theme colour 50 and others the selector drawable, and one of the two
        // is set on every bind because views are recycled.
        if (item.isChecked()) {
            gridItem.background.setBackgroundColor(Tools.getThemeColor((Activity) context, 50));
        }
        else {
            gridItem.background.setBackground(context.getResources().getDrawable(R.drawable.order_list_item_selector));
        }

        // Listeners are recreated on each bind so that they capture this bind's position and item.
        gridItem.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ContactGroup> groupList = DataContext.contacts.getGroupList();
                ContactGroup clickedGroup = groupList.get(position);
                // Tapping a checked group unchecks it, so no group may be checked at all.
                clickedGroup.setChecked(!clickedGroup.isChecked());

                for (ContactGroup group : groupList) {
                    // indexOf returns the first equal group, which matches the loop's element only
                    // while no two groups are equal.
                    if (groupList.indexOf(group) != position)
                        group.setChecked(false);
                }
                notifyDataSetChanged();
            }
        });

        gridItem.name.setText(item.getName());
        final ImageView over = gridItem.overflow;

        gridItem.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, over);
                MenuInflater inflater = popup.getMenuInflater();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuitem) {
                        switch (menuitem.getItemId()) {
                            case R.id.delete:
                                ((ContactGroupManagementActivity) context).tryDeletedGroup(item.getId());
                                break;

                            case R.id.edit:
                                ((ContactGroupManagementActivity) context).tryUpdateGroup(item);
                                break;
                        }
                        // Returns false for every item, the handled ones included.
                        return false;
                    }
                });

                inflater.inflate(R.menu.contact_group_actions, popup.getMenu());
                popup.show();
            }
        });

        return convertView;
    }

    private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);
    }

    @Override
	public ContactGroup getItem(int position) {
		return DataContext.contacts.getGroupList().get(position);
	}

    /**
     * Holds the views of one cell; the constructor arguments are not used, and getView fills the
     * fields.
     */
    public class GridItem {
        private TextView name = null;
        private ImageView overflow = null;
        private View background = null;

        public GridItem(Context context, Object object, int i) {
        }

        public GridItem(Context context) {
            this(context, null, 0);
        }
    }

}
