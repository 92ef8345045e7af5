/*
 * Shows a settings list from which the user picks one service desk start tab, and keeps that
 * choice in a file. The rows are four entries built from string resources. Entries whose item
 * reports isHeader use a header layout, and the rest are selectable rows. Tapping a row clears
 * every selected flag, marks the tapped entry, stores its position in a static field and writes it
 * to the file. Each later bind of a selectable row reads the file back into that field and marks
 * the stored entry before deciding whether to show the check mark.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;

import pl.dorvovio.matrix.dataManagement.fileDataManagement.FileSerializer;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.settings.UserInterfaceItem;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class UserInterfaceTabulatorServiceDeskAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This field is static, so every instance of the adapter shares the choice. It is an index
     * into the item list, starts at 0, and is overwritten from the file on each bind of a
     * selectable row.
     */
    public static int selectedServiceDeskPosition;
    private final Context context;
    private ArrayList<UserInterfaceItem> userInterfaceServiceDeskList = null;
    /**
     * createList sets this to the item count minus one, which is 3 for the four entries built
     * there; nothing inside this class reads it afterwards.
     */
    private int noOfTabs = 0;

    public UserInterfaceTabulatorServiceDeskAdapter(Activity context) {
        this.context = context;
        createList();
    }

    /**
     * The titles come from the resources of the activity held by ActivityMediator, not from the
     * context field, so that activity must already be set. The order of the entries fixes the
     * positions that get stored, so reordering them changes which entry a saved position points
     * to.
     */
    private void createList() {
        userInterfaceServiceDeskList = new ArrayList<UserInterfaceItem>();
        userInterfaceServiceDeskList.add(new UserInterfaceItem(ActivityMediator
                .getInstance().getActivity().getResources()
                .getString(R.string.service_desk_start_tab_header), true));
        userInterfaceServiceDeskList.add(new UserInterfaceItem(ActivityMediator
                .getInstance().getActivity().getResources()
                .getString(R.string.dashboard_title), false));
        userInterfaceServiceDeskList.add(new UserInterfaceItem(ActivityMediator
                .getInstance().getActivity().getResources()
                .getString(R.string.overview_title), false));
        userInterfaceServiceDeskList.add(new UserInterfaceItem(ActivityMediator
                .getInstance().getActivity().getResources()
                .getString(R.string.announcements), false));
        // Four entries minus one gives 3, which leaves the first entry, the one built with true,
        // out of the count.
        setNoOfTabs(userInterfaceServiceDeskList.size() - 1);
    }

    public static void setSelectedServiceDeskPosition(
            int selectedServiceDeskPosition) {
        UserInterfaceTabulatorServiceDeskAdapter.selectedServiceDeskPosition = selectedServiceDeskPosition;
    }

    public static int getSelectedServiceDeskPosition() {
        return selectedServiceDeskPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType gives 1 for header items and 0 for all others. Only type 0 rows get the
        // click listener.
        switch (viewType) {
            case 0:
                View userItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_interface_list_item, null);
                final ViewHolderItem viewHolderItem = new ViewHolderItem(
                        userItemView);
                viewHolderItem.uiWrapper
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Clears the selected flag on every item, so that at most one
                                // entry ends up selected, and redraws the list each time a flag is
                                // cleared.
                                for (int i = 0; i < userInterfaceServiceDeskList
                                        .size(); i++) {
                                    if (userInterfaceServiceDeskList.get(i)
                                            .isSelected()) {
                                        userInterfaceServiceDeskList.get(i)
                                                .setSelected(false);
                                        notifyDataSetChanged();
                                    }
                                }
                                // getPosition returns the position this holder shows at click
                                // time, so a recycled holder marks the entry it currently shows,
                                // not the one it was created for.
                                userInterfaceServiceDeskList.get(
                                        viewHolderItem.getPosition())
                                        .setSelected(true);
                                notifyItemChanged(viewHolderItem.getPosition());
                                // This must be stored before the write, because
                                // writeServiceDeskPrefToFile reads the position back through the
                                // static getter.
                                selectedServiceDeskPosition = viewHolderItem
                                        .getPosition();
                                writeServiceDeskPrefToFile();
                            }
                        });
                holder = viewHolderItem;
                break;
            case 1:
                View headerItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ui_header, null);
                ViewHolderHeader viewHolderHeader = new ViewHolderHeader(
                        headerItemView);
                holder = viewHolderHeader;
                break;
            // Falls back to a plain item row without a click listener, so a row of this kind
            // cannot change the choice.
            default:
                View itemDefaultView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_interface_list_item, null);
                holder = new ViewHolderItem(itemDefaultView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserInterfaceItem currentItem = getServiceDeskItem(position);
        if (holder instanceof ViewHolderItem) {
            ((ViewHolderItem) holder).uiTitle.setText(currentItem
                    .getUserInterfaceTitle());
            // Reads the file on every bind and marks the stored position, so the check mark
            // follows the saved choice even after the adapter is recreated. It has to run before
            // setItemChecker, which only looks at the selected flags.
            rememberServiceDeskUserChoice();
            setItemChecker((ViewHolderItem) holder, position);
            setThemeColors((ViewHolderItem) holder);
        } else {
            ((ViewHolderHeader) holder).header.setText(currentItem
                    .getUserInterfaceTitle());
        }
    }

    private void rememberServiceDeskUserChoice() {
        readServiceDeskPrefFromFile(context);
        userInterfaceServiceDeskList.get(selectedServiceDeskPosition)
                .setSelected(true);
    }

    /**
     * Gives the row wrapper a background that shows a theme color while the row is in the selected
     * state and is transparent otherwise.
     */
    private void setThemeColors(ViewHolderItem holder) {
        // set theme color
        StateListDrawable background;
        int themeColor = Tools.getThemeColor(context, 50);
        background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected},
                getColorDrawable(themeColor));
        // An empty state set matches any state, and a StateListDrawable uses the first entry that
        // matches. This fallback therefore has to be added after the selected entry, or the theme
        // color would never show.
        background.addState(new int[]{},
                getColorDrawable(context.getResources().getColor(
                        android.R.color.transparent)));
        holder.uiWrapper.setBackground(background);
    }

    private static Drawable getColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Holders are recycled, so the GONE branch matters: without it, a reused row would keep the
     * check mark of the entry it showed before.
     */
    private void setItemChecker(ViewHolderItem holder, int position) {
        int color = Tools.getThemeColor(context, 100);
        if (userInterfaceServiceDeskList.get(position).isSelected()) {
            holder.uiChecked.setVisibility(View.VISIBLE);
            holder.uiChecked.getDrawable().setColorFilter(color,
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.uiChecked.setVisibility(View.GONE);
        }
    }

    public UserInterfaceItem getServiceDeskItem(int position) {
        return userInterfaceServiceDeskList.get(position);
    }

    @Override
    public int getItemCount() {
        return userInterfaceServiceDeskList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header items map to view type 1 and all other items to 0, matching the cases in
        // onCreateViewHolder.
        return (getServiceDeskItem(position).isHeader()) ? 1 : 0;
    }

    /**
     * The section, data type and name here must match those in readServiceDeskPrefFromFile, or the
     * stored position would not be found on reading.
     */
    private void writeServiceDeskPrefToFile() {
        FileSerializer<UserInterfaceItem> dataPrefs = new FileSerializer<UserInterfaceItem>(
                SectionType.uiStartTabulator, DataType.data,
                "userInterfaceServiceDeskTabulator"
        );
        dataPrefs.writeIntToFile(ActivityMediator.getInstance().getActivity(),
                UserInterfaceTabulatorServiceDeskAdapter.getSelectedServiceDeskPosition());
    }

    /**
     * The method is static, so the shared field can be loaded without an adapter. The value read
     * replaces the field as it is, and rememberServiceDeskUserChoice then uses it directly as a
     * list index.
     */
    public static void readServiceDeskPrefFromFile(Context context) {
        FileSerializer<UserInterfaceItem> dataPrefs = new FileSerializer<UserInterfaceItem>(
                SectionType.uiStartTabulator, DataType.data,
                "userInterfaceServiceDeskTabulator"
        );
        setSelectedServiceDeskPosition(dataPrefs.readIntFromFile(context));
    }

    public int getNoOfTabs() {
        return noOfTabs;
    }

    public void setNoOfTabs(int noOfTabs) {
        this.noOfTabs = noOfTabs;
    }

    /**
     * Holds the title, check icon and clickable wrapper of a selectable row, looked up once when
     * the holder is created.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        public TextView uiTitle;
        public ImageView uiChecked;
        public View uiWrapper;

        public ViewHolderItem(View itemView) {
            super(itemView);

            uiTitle = (TextView) itemView.findViewById(R.id.ui_title);
            uiChecked = (ImageView) itemView.findViewById(R.id.ui_checked);
            uiWrapper = itemView.findViewById(R.id.ui_wrapper);
        }
    }

    /**
     * Holds the title view of a header row; header rows get no click listener.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView header;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.ui_header_name);
        }
    }
}
