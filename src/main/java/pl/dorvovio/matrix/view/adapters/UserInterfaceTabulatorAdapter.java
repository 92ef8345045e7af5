/*
 * Builds the list for choosing a start tab: a header row followed by one row for each tab the
 * account allows, with a check mark on the chosen row. The choice lives in the static
 * selectedPosition. Tapping a row clears other selections, marks the tapped row, and writes the
 * position to a file through writePrefToFile. Every bind reads that file again through
 * rememberUserChoice. menuIdPosition maps each visible row position to its tab's menu id. Header
 * and item heights are recorded when holders are created.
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
import java.util.HashMap;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.fileDataManagement.FileSerializer;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.settings.Tabs;
import pl.dorvovio.matrix.model.settings.UserInterfaceItem;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class UserInterfaceTabulatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index 0 is always the header; tab rows start at index 1.
     */
    private ArrayList<UserInterfaceItem> userInterfaceList = null;

    /**
     * Keys are row positions counted from 1 and values are menu ids: if only menu ids 0 and 2 are
     * allowed, the map is {1: 0, 2: 2}.
     */
    private HashMap<Integer, Integer> menuIdPosition;
    
    private final Context context;
    /**
     * Static, so it is shared by all instances and can be set by readPrefFromFile without an
     * adapter.
     */
    public static int selectedPosition;

    private int headerHeight = 0;
    private int itemHeight = 0;

    private int noOfItems;

    public UserInterfaceTabulatorAdapter(Activity context) {
        this.context = context;
        createUserInterfaceList();

    }

    private void createUserInterfaceList(){

        userInterfaceList = new ArrayList<UserInterfaceItem>();
        userInterfaceList.add(new UserInterfaceItem(ActivityMediator.getInstance().getActivity().getResources().getString(R.string.start_tab_header), true));
        checkTabPermissions();
    }

    private void checkTabPermissions(){
        int noOfVisibleTabs = 0;
        HashMap<Integer, Tab> permissions;
        permissions = AccountsService.getTabs();
        Tab t;
        menuIdPosition = new HashMap<>();
        // Walks menu ids 0 up to the number of Tabs values; ids with no permission entry, or whose
        // tab is not allowed, add no row.
        for(int i = 0; i < Tabs.values().length; i++){
            if(permissions.get(i) != null){
                t = permissions.get(i);
                if(t.isAllowed()){
                    userInterfaceList.add(new UserInterfaceItem(ActivityMediator.getInstance().getActivity().getResources().getString(Tabs.getEnumByMenuId(i).getResourceId()), false));
                    noOfVisibleTabs++;
                    // The counter is incremented before the put, so keys start at 1 and line up
                    // with list positions after the header.
                    menuIdPosition.put(noOfVisibleTabs, i);
                }
            }

        }

        // The stored count excludes the header, so it is one less than getItemCount.
        setNoOfItems(noOfVisibleTabs);
    }

    public static void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public static int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The view types come from getItemViewType: 1 for the header, 0 for a tab row.
        switch(viewType){
            case 1:
                View headerItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_header, null);
                ViewHolderHeader viewHolderHeader = new ViewHolderHeader(headerItemView);
                setHeaderHeight(viewHolderHeader.itemView.getHeight());
                holder = viewHolderHeader;
                break;
            case 0:
                View userItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_interface_list_item, null);
                final ViewHolderItem viewHolderItem = new ViewHolderItem(userItemView);
                holder = viewHolderItem;
                ((ViewHolderItem) holder).uiWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Every selected row is unmarked and redrawn first, so exactly one check
                        // mark remains after the tap.
                        for( int i = 0; i < userInterfaceList.size(); i++){
                            if(userInterfaceList.get(i).isSelected() ){
                                userInterfaceList.get(i).setSelected(false);
                                notifyItemChanged(i);
                            }
                        }
                        userInterfaceList.get(viewHolderItem.getPosition()).setSelected(true);
                        notifyItemChanged(viewHolderItem.getPosition());
                        // The tapped holder's position is stored in the shared static and then
                        // persisted, so rememberUserChoice restores it on later binds.
                        selectedPosition = viewHolderItem.getPosition();
                        writePrefToFile();
                    }
                });
                setItemHeight(viewHolderItem.itemView.getHeight());
                break;
            // getItemViewType only returns 0 or 1, so this branch is not reached; its rows would
            // get no click listener.
            default:
                View itemDefaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_interface_list_item, null);
                holder = new ViewHolderItem(itemDefaultView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        UserInterfaceItem item = getItem(position);
        if(holder instanceof  ViewHolderItem) {
            ((ViewHolderItem) holder).uiTitle.setText(item.getUserInterfaceTitle());

            // The file is read on every bind; this only marks the stored position and never clears
            // others, so clearing is left to the click handler.
            rememberUserChoice();
            setItemChecker((ViewHolderItem) holder, position);
            setThemeColors((ViewHolderItem)holder);
        }else{
            ((ViewHolderHeader) holder).header.setText(item.getUserInterfaceTitle());
        }
    }

    private void rememberUserChoice(){
        readPrefFromFile(this.context);
        // Position 0 is the header and cannot be chosen; stored values outside the list are
        // ignored.
        if (selectedPosition > 0 && selectedPosition < userInterfaceList.size()) {
            userInterfaceList.get(selectedPosition).setSelected(true);
        }
    }

    private void setItemChecker(ViewHolderItem holder, int position){
        int color = Tools.getThemeColor(context, 100);
        if(userInterfaceList.get(position).isSelected()){
            holder.uiChecked.setVisibility(View.VISIBLE);
            // SRC_ATOP keeps the icon's shape but paints it in the theme color.
            holder.uiChecked.getDrawable().setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
        }else{
            holder.uiChecked.setVisibility(View.GONE);
        }
    }

    private void setThemeColors(ViewHolderItem holder){

        // A new drawable is built on each bind: selected rows get the theme color, all others
        // transparent. The empty state set must be added last because the first matching state
        // wins.
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_selected}, getColorDrawable(Tools.getThemeColor(context, 50)));
        states.addState(new int[]{}, getColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        holder.uiWrapper.setBackground(states);
    }

    private static Drawable getColorDrawable(int colorCode){
        return new ColorDrawable(colorCode);
    }

    public UserInterfaceItem getItem(int position){
        return userInterfaceList.get(position);
    }

    @Override
    public int getItemCount() {
        return userInterfaceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first entry, created in createUserInterfaceList, is built as a header.
        return getItem(position).isHeader()  ? 1 : 0;
    }

    public int getCount() {
        return userInterfaceList.size();
    }

   class ViewHolderItem extends  RecyclerView.ViewHolder{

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

    class ViewHolderHeader extends  RecyclerView.ViewHolder{
        public TextView header;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.ui_header_name);
        }
    }

    /**
     * Writes to the same section, type and name that readPrefFromFile reads, so these three values
     * must stay in step.
     */
    private void writePrefToFile() {

        FileSerializer<UserInterfaceItem> serializer = new FileSerializer<>(SectionType.uiStartTabulator, DataType.data,
                "userInterfaceStartTabulator");
        serializer.writeIntToFile(ActivityMediator.getInstance().getActivity(), UserInterfaceTabulatorAdapter.getSelectedPosition());

    }

    /**
     * Static, so the stored start tab can be loaded into selectedPosition before any adapter
     * exists.
     */
    public static void readPrefFromFile(Context context) {
        FileSerializer<UserInterfaceItem> serializer = new FileSerializer<>(SectionType.uiStartTabulator, DataType.data,
                "userInterfaceStartTabulator");
        setSelectedPosition(serializer.readIntFromFile(context));
    }

    public int getNoOfItems() {
        return noOfItems;
    }

    public void setNoOfItems(int noOfItems) {
        this.noOfItems = noOfItems;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }
}
