/*
 * Binds a list of Site records to swipeable rows, each showing a name, a type icon, and Edit and
 * Delete actions behind a right-edge swipe. One touch listener per row broadcasts whether an outer
 * pager should stop paging, and treats a short, nearly still touch as a tap. A tap selects the
 * site: it sends an authorization-check broadcast, stores the site id in the shared selected
 * field, and rebinds all rows so the highlight moves. Delete asks for confirmation, then updates
 * Realm in two transactions and broadcasts so other screens reload. Edit opens the source wizard
 * dialog for that site, and lockActions turns swiping off for every row.
 */
package com.cyravia.mcm.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.wizard_new_source.WizardNewSourceDialogFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.Rest;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.Calendar;
import java.util.List;

public class SourceAdapter extends BaseSwipeAdapter<SourceAdapter.SimpleViewHolder> {

    /**
     * Local broadcast action sent on every ACTION_UP and ACTION_MOVE of a row; its boolean extra
     * under PAGER_DISABLE_PARAM tells the receiver whether horizontal paging should be blocked
     * while a row is dragged.
     */
    public static final String PAGER_DISABLE = "MCM_DISALLOW_PAGER";
    public static final String PAGER_DISABLE_PARAM = "DISABLED";
    public static final String OPEN_ROOT_CATALOGS = "MCM_OpenRootCatalogs";
    public static final String OPEN_ROOT_CATALOGS_PARAM="MCM_SITE_ID";
    /**
     * Broadcast when a row is tapped and selected, carrying the site's int id; its extra key is
     * the same string as OPEN_ROOT_CATALOGS_PARAM.
     */
    public static final String CHECK_AUTHORIZATION = "MCM_CHECK_AUTHORIZATION";
    public static final String CHECK_AUTHORIZATION_PARAM="MCM_SITE_ID";
    public static final String ROOT_CATALOGS_REFRESH = "MCM_ROOT_REFRESH";
    /**
     * When true, onBindViewHolder disables swiping on every row; setLockActions rebinds all rows
     * so the change shows at once.
     */
    boolean lockActions=false;
    /**
     * A touch counts as a tap only if it lifts less than 200 ms after going down and has moved at
     * most 20 pixels horizontally.
     */
    private static final int MINIMAL_CLICK_TIME = 200;
    private static final int MAXIMAL_CLICK_DISTANCE = 20;
    /**
     * Gesture start, written on ACTION_DOWN and reset to 0 on ACTION_UP; one pair of fields serves
     * every row's listener, so it tracks one gesture at a time.
     */
    private long startTime;
    private float startX;
    /**
     * Member variables.
     */
    private List<Site> mDataset;
    private ServiceInterface serviceInterface;

    public void setSelected(String selected) {
        this.selected = selected;
    }

    /**
     * Highlighted site id stored as a string and compared with "" + item.getId() at bind time;
     * null means no row is highlighted.
     */
    private String selected;
    private Context mContext;
    private Site site;

    /**
     * Constructor of the class
     *
     * @param objects holds the items
     */
    public SourceAdapter(Context context, List<Site> objects) {
        mContext = context;
        mDataset = objects;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // create a new view
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.source_item, parent, false);

        // create view holder to cache the views
        final SimpleViewHolder viewHolder = new SimpleViewHolder(view);

        // handle click events for the swipe layout (drag left)
        final SwipeLayout swipeLayout = viewHolder.swipeLayout;
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        swipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The current time in milliseconds serves as the timestamp on down and is compared
                // with it on up.
                Calendar cal = Calendar.getInstance();
                Intent pagerDisableIntent;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = cal.getTime().getTime();
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at x=100 and up at x=112 within 150 ms gives a distance of
                        // 12, which is within 20, so the touch is handled as a tap on this row.
                        float distanceX = Math.abs(startX - event.getX());
                        pagerDisableIntent = new Intent(PAGER_DISABLE);
                        List<Integer> openItems = getOpenItems();
                        if(distanceX < 0 && openItems.contains(viewHolder.getPosition())) {
                            pagerDisableIntent.putExtra(PAGER_DISABLE_PARAM, true);
                        } else if (distanceX > 0 && !openItems.contains( viewHolder.getPosition()) ) {
                            pagerDisableIntent.putExtra(PAGER_DISABLE_PARAM, true);
                        } else {
                            pagerDisableIntent.putExtra(PAGER_DISABLE_PARAM, false);
                        }
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(pagerDisableIntent);
                        // a short touch with little movement counts as a click
                        if(cal.getTime().getTime() - startTime < MINIMAL_CLICK_TIME && distanceX <= MAXIMAL_CLICK_DISTANCE) {
                            // The bounds check skips the tap when the holder has no adapter
                            // position (-1) or the list has shrunk since binding.
                            int pos  = viewHolder.getAdapterPosition();
                            if(pos >= 0 && !mDataset.isEmpty() && pos < mDataset.size()) {
                                Site site = mDataset.get(viewHolder.getAdapterPosition());
                                if ((site.getPassword() != null && !site.getPassword().isEmpty()) || site.getType() != Site.Type.GOOGLEDRIVE.getValue() || site.getType() != Site.Type.ONEDRIVE.getValue()) {
                                    // Sends the authorization broadcast, then stores the id and
                                    // rebinds every row so only the new selection gets the gray
                                    // background.
                                    checkAuthorization(viewHolder.getAdapterPosition());
                                    selected = "" + mDataset.get(viewHolder.getAdapterPosition()).getId();
                                    notifyDataSetChanged();
                                }else {
                                    String message = "Authentication failed - please enter password";
                                    int duration = Snackbar.LENGTH_SHORT;
                                    // The snackbar anchors to the activity's content view, so
                                    // mContext must be an Activity on this path.
                                    Snackbar.make(((Activity)mContext).getWindow().getDecorView().findViewById(android.R.id.content), message, duration).show();
                                }
                            }
                        }
                        startTime = 0;
                        startX = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While moving, the signed distance is used: a positive value means the
                        // finger is now left of where it started.
                        distanceX = startX - event.getX();
                        pagerDisableIntent = new Intent(PAGER_DISABLE);
                        if(distanceX < 0 && getOpenItems().contains(viewHolder.getPosition()) ) {
                            pagerDisableIntent.putExtra(PAGER_DISABLE_PARAM, true);
                        } else if (distanceX > 0 && !getOpenItems().contains( viewHolder.getPosition()) ) {
                            pagerDisableIntent.putExtra(PAGER_DISABLE_PARAM, true);
                        } else {
                            pagerDisableIntent.putExtra(PAGER_DISABLE_PARAM, false);
                        }
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(pagerDisableIntent);
                        break;
                }

                // Returning false leaves the event unconsumed, so the SwipeLayout still performs
                // the drag and its own click handling.
                return false;
            }
        });
        return viewHolder;
    }

    /**
     * Method is called to fill the list
     *
     * @param viewHolder view layout
     * @param position   position of the element in the list
     */
    @Override
    public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {
        final Site item = mDataset.get(position);
        if((item.getUser().isDemo() && position == 0) || lockActions || item.isPreconfigured() ) {
            viewHolder.swipeLayout.setSwipeEnabled(false);
            viewHolder.swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
        }else {
            viewHolder.swipeLayout.setSwipeEnabled(true);
        }

        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog cannot be cancelled by back or an outside touch, so only
                // OK or Cancel closes it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.MCMDialogStyle);
                final LayoutInflater inflater = LayoutInflater.from(mContext);

                dialog.setTitle(mContext.getResources().getString(R.string.confirm_removal));
                dialog.setCancelable(false);
                dialog.setMessage(mContext.getResources().getString(R.string.do_you_really_want_to_delete_this_account));

                final Site site = mDataset.get(position);

                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK deletes the site at the position captured when this row was bound.
                        deleteSourceFromRealm(position);
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = dialog.create();

                // AlertDialog buttons exist only after show(), so the button text colors are set
                // after it.
                alertDialog.show();

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor( Tools.getThemeColor( mContext, 50 ) );
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor( Tools.getThemeColor( mContext, 50 ) );


            }
        });


        viewHolder.buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this row's swipe panel, then hands the site to the wizard dialog;
                // mContext must be a FragmentActivity here.
                mItemManger.closeItem(position);
                FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
                WizardNewSourceDialogFragment newFragment;

                newFragment = WizardNewSourceDialogFragment.getInstance(Tools.isTablet(mContext));
                newFragment.setSite(mDataset.get(position));
                newFragment.show(fm, "WizardNewSourceDialogFragment");
            }
        });

        viewHolder.textViewData.setText(item.getName());
        // The icon comes from the site's stored type value, turned into a Site.Type and then into
        // a drawable by Rest.
        Glide.with(mContext)
                .load(Rest.getDrawableByType(Site.Type.findByValue(item.getType())))
                .fitCenter()
                .into(viewHolder.icon);

        // Only the row whose id matches the stored selection is gray; all others are reset to
        // white, since recycled views may still carry the gray background.
        if(selected != null && ("" + item.getId()).equals(selected)) {
            viewHolder.front.setBackgroundColor(mContext.getResources().getColor(R.color.m42_light_gray));
        }else {
            viewHolder.front.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }

        // The base adapter's bind runs after this row's content and listeners have been set.
        super.onBindViewHolder(viewHolder, position);
    }

    /**
     * The site is not deleted. Its managed flag is cleared, its items that are not downloaded are
     * removed, and downloaded items keep their files but lose their favourite flag and last-opened
     * date.
     */
    private void deleteSourceFromRealm(int position) {

        Site source = mDataset.get(position);
        int siteId = source.getId();

        Realm realm = Realm.getInstance(RealmConfig.getConfig(mContext));

        realm.beginTransaction();
        // Replaces the dataset with the active user's managed sites from Realm and clears managed
        // on the entry at the same position in that result.
        RealmQuery<Site> query = realm
                .where(Site.class)
                .equalTo("user.active", true)
                .equalTo("managed", true);
        // Execute the query:
        mDataset = query.findAll();
        mDataset.get(position).setManaged(false);

        realm.commitTransaction();

        realm.beginTransaction();

        // Items belong to the site when their id contains "/siteId/". For siteId 7, "/7/" matches
        // but "/17/" does not, because the slash must come right before the 7.
        RealmQuery<Item> queryItem = realm.where(Item.class)
                .contains("id", "/" + String.valueOf(siteId) + "/");
        List<Item> mItems = queryItem.findAll();

        // Walks backwards so that removing entry i does not shift the entries still to be visited.
        for (int i = mItems.size()-1; i >= 0; i--) {
            if (!mItems.get(i).getFile().isDownloaded()) {
                mItems.remove(i);
            } else {
                mItems.get(i).setFavourited(false);
                mItems.get(i).setLastOpenedDate(0L);
            }
        }
        realm.commitTransaction();;
        realm.close();

        // Closes the swipe panel and notifies the removal and the following range, then sends two
        // broadcasts so lists elsewhere redraw and reload from Realm.
        closeItem(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataset.size());


        Intent siteRedrawIntent = new Intent("SiteListRedraw");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(siteRedrawIntent);

        Intent intent = new Intent("MCM_REFRESH_REALM_LIST");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


    }

    /**
     * Sends only the tapped site's id; a receiver of CHECK_AUTHORIZATION does the actual check.
     */
    private void checkAuthorization(int position) {
        int idSelectedItem = mDataset.get(position).getId();
        Intent intent = new Intent(SourceAdapter.CHECK_AUTHORIZATION);
        intent.putExtra(SourceAdapter.CHECK_AUTHORIZATION_PARAM, idSelectedItem);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Returns the first account on the device with type "com.google" whose name equals username,
     * or null when none matches.
     */
    private Account getAccountFromManager(String username) {
        Account googleAccount = null;
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccounts();
        for (Account account : accounts) {
            if (account.type.equals("com.google")) {
                if (account.name.equals(username)) {
                    googleAccount = account;
                    break;
                }

            }
        }
        return googleAccount;
    }

    /**
     * This method is called to get the total count of the items in the list
     *
     * @return the count of the items in the list
     */
    @Override
    public int getItemCount() {
        // Counts whatever list mDataset currently holds, which is the Realm result after a
        // deletion.
        return mDataset.size();
    }

    /**
     * This class is the view holder (manages the layout)
     */
    public static class SimpleViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {
        /**
         * The UI elements in the layout (for each item)
         */
        TextView textViewData;
        View buttonDelete;
        View buttonEdit;
        View front;
        ImageView icon;


        /**
         * The Constructor
         *
         * @param itemView the layout of the item
         */
        public SimpleViewHolder(View itemView) {
            // Views are looked up once per holder, so binding does not repeat the findViewById
            // calls.
            super(itemView);
            textViewData = (TextView) itemView.findViewById(R.id.text_data);
            buttonDelete =  itemView.findViewById(R.id.delete);
            buttonEdit =  itemView.findViewById(R.id.edit);
            front = itemView.findViewById(R.id.front);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    public boolean isLockActions() {
        return lockActions;
    }

    /**
     * Rebinds all rows so the swipe enable state in onBindViewHolder follows the new flag at once.
     */
    public void setLockActions(boolean lockActions) {
        this.lockActions = lockActions;
        notifyDataSetChanged();
    }
}
