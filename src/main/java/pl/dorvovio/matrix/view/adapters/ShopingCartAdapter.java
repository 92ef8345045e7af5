/*
 * Backs a swipeable list of shopping cart items taken from DataContext.cart. Each row shows one
 * item's amount, price, name, ID and payment text, and can be swiped from the left to reveal
 * delete and undo buttons. Items that have a parent or were added as required sit directly after
 * their main item and cannot be swiped. Removing a main item therefore also removes the run of
 * dependent items after it, both locally and through DeleteItemFromShoppingCartTask on the thread
 * pool. A short tap opens the product detail, as a dialog on tablets or as a separate activity on
 * phones.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.ShoppingCart;
import pl.dorvovio.matrix.model.catalog.ShoppingCartItem;
import pl.dorvovio.matrix.services.catalog.shoppingcart.DeleteItemFromShoppingCartTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.catalog.ServiceDetailActivity;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogProductDetailFragment;

public class ShopingCartAdapter extends BaseSwipeAdapter<ShopingCartAdapter.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType for dependent rows; normal rows get 1. An item
     * with a parent is reported as HAS_PARENT even if it was also added as required.
     */
    public static final int HAS_PARENT = -5;
    public static final int REQUIRED_PRODUCT = -4;
    private ShoppingCart cart;
    private Context context;
    /**
     * Touch start time and x position, shared by every row's touch listener; they are set on
     * ACTION_DOWN and reset to zero on ACTION_UP.
     */
    private long startTime;
    private float startX;
    /**
     * MINIMAL_CLICK_TIME is in milliseconds and acts as an upper bound: a touch must last under 80
     * ms and move at most 20 pixels horizontally to count as a tap.
     */
    private final static int MINIMAL_CLICK_TIME = 80;
    private final static int MAXIMAL_CLICK_DISTANCE = 20;


    public ShopingCartAdapter(Context context, ShoppingCart mData) {
        this.cart = mData;
        this.context = context;
        // Replaces the cart just assigned with DataContext.cart, so the rows shown are always that
        // shared cart's items.
        prepareData();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.service_catalog_shoopping_cart_list_item, parent, false);

        final ViewHolder viewHolder = new ViewHolder(view);
        final SwipeLayout swipeLayout = viewHolder.swipeLayout;
        // The delete and undo buttons are pulled out from the left edge as the front view slides.
        swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);


        // Taps are measured by hand rather than with a click listener so that swipe gestures are
        // not taken as taps. Example: down at x=100, up at x=112 after 50 ms gives distance 12 and
        // duration 50, so the detail opens; the same touch lasting 90 ms does not.
        swipeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Calendar cal = Calendar.getInstance();
                long clickTime, endTime;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startTime = cal.getTime().getTime();
                        startX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        float X = startX - event.getX();
                        X = Math.abs(X);
                        endTime = cal.getTime().getTime();
                        clickTime = endTime - startTime;
                        // a short touch with little horizontal movement counts as a click
                        if (clickTime < MINIMAL_CLICK_TIME && X <= MAXIMAL_CLICK_DISTANCE) {
                            openDeatil(viewHolder.getPosition());
                        }
                        startTime = 0;
                        startX = 0;
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the SwipeLayout still handles
                // dragging.
                return false;
            }
        });

        // Deletes the row at the holder's current position together with its dependent rows; see
        // remove.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(viewHolder.getPosition());
            }
        });

        // Undo only closes the swiped row; nothing has been deleted at that point.
        viewHolder.undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeLayout.close(true);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        ShoppingCartItem item = getItem(position);
        holder.amount.setText("" + item.getAmount());

        BigDecimal price = new BigDecimal(item.getProduct().getPrice());
        // Rounds the price to two decimals for display, so 12.5 shows as 12.50 and 7 as 7.00.
        price = price.setScale(2, RoundingMode.HALF_UP);
        holder.price.setText(item.getProduct().getCurrencySymbol() + " " + price);

        holder.title.setText(item.getProduct().getName());
        holder.itemId.setText(item.getProduct().getID());

        String payment_type = item.getProduct().getPaymentString();
        String cycle = item.getProduct().getCycleDisplayString();

        // The cycle text is appended only when present; for main items this combined text is
        // replaced again below.
        if (cycle != null && !cycle.isEmpty()) {
            payment_type += ", " + cycle;
        }

        holder.paymentType.setText(payment_type);

        // Dependent rows show a chain icon and cannot be swiped, so they leave the cart only
        // together with their main item.
        if ((item.isHasParent() || item.isAddedAsRequired())) {
            holder.swipeLayout.setSwipeEnabled(false);
            holder.icon.setImageResource(R.drawable.chain);
        } else {

            if (item.getProduct().isPhotoExist()) {
                new PictureDownloader.Builder(item.getProduct(), holder.icon, R.drawable.no_image_available).thumb(true).buildAndStart();
                // Marking the holder non-recyclable keeps this row's view, whose icon was handed
                // to the downloader, from being reused for another item.
                holder.setIsRecyclable(false);
            }
            // Main rows show the payment string alone, without the cycle appended above.
            holder.paymentType.setText(item.getProduct().getPaymentString());
        }

        if (getItem(position).isAddedAsRequired()) {
            holder.swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return cart.getItems().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ShoppingCartItem item = getItem(position);
        return item.isHasParent() ? HAS_PARENT : (item.isAddedAsRequired() ? REQUIRED_PRODUCT : 1);
    }

    public ShoppingCartItem getItem(int position) {
        return cart.getItems().get(position);
    }

    public void add(ShoppingCartItem item) {
        insert(item, cart.getItems().size());
    }

    /**
     * Inserts item at the given position
     */
    public void insert(ShoppingCartItem item, int position) {
        // Closes every swiped-open row before positions shift, so no open state is left on the
        // wrong row.
        closeAllExcept(null);
        cart.getItems().add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes all swiped-open items together with their dependent items
     */
    public void removeOnScroll() {
        List<Integer> list = getOpenItems();
        List<Integer> listToRemove = new ArrayList<>();

        if (list.size() > 0) {
            List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
            for (int l = 0; l < list.size(); l++) {
                // Walks forward from each open row and stops at the first later row that is not
                // dependent. Example: rows [A, A1, A2, B] with A1 and A2 dependent and row 0 open
                // collect indices 0, 1, 2, leaving B.
                for (int i = list.get(l); i < cart.getItems().size(); i++) {
                    ShoppingCartItem tmpItem = getItem(i);


                    if (i == list.get(l)) {
                        listToRemove.add(i);
                        items.add(tmpItem);
                    } else {
                        if (tmpItem.isHasParent() || tmpItem.isAddedAsRequired()) {
                            listToRemove.add(i);
                            items.add(tmpItem);
                        } else {
                            break;
                        }
                    }
                }
            }

            // Removes from the last collected index backwards so earlier indices still point at
            // the same rows; the bounds check skips indices past the current end.
            for (int i = listToRemove.size() - 1; i >= 0; i--) {
                int item = listToRemove.get(i);
                if (item < cart.getItems().size()) {
                    cart.getItems().remove(item);
                    if (list.contains(i)) {
                        int ind = list.indexOf(i);
                        list.remove(ind);
                    }
                }
                closeItem(item);
                notifyItemRemoved(item);
                notifyItemChanged(item);
            }
            DeleteItemFromShoppingCartTask task = new DeleteItemFromShoppingCartTask(context);
            // The server delete gets every collected item and runs after the local removal.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);

        }
    }

    public void remove(int position) {
        List<Integer> listOpenItems = getOpenItems();
        List<Integer> list = new ArrayList<Integer>();
        List<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();

        int i;
        // Same grouping as removeOnScroll: the row at position plus the dependent rows directly
        // after it.
        for (i = position; i < cart.getItems().size(); i++) {
            ShoppingCartItem tmpItem = getItem(i);

            if (i == position) {
                list.add(i);
                // Only items whose product has an ID are sent to the server delete; rows without
                // one are still removed locally.
                if (tmpItem.getProduct().getID() != null) {
                    items.add(tmpItem);
                }
            } else {
                if (tmpItem.isHasParent() || tmpItem.isAddedAsRequired()) {
                    list.add(i);
                    if (tmpItem.getProduct().getID() != null) {
                        items.add(tmpItem);
                    }

                } else {
                    break;
                }
            }
        }

        DeleteItemFromShoppingCartTask task = new DeleteItemFromShoppingCartTask(context);
        // The server delete starts before the local list changes.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);

        // Removes backwards so the remaining collected indices stay valid.
        for (i = list.size() - 1; i >= 0; i--) {
            int item = list.get(i);
            if (item < cart.getItems().size()) {
                cart.getItems().remove(item);
                if (listOpenItems.contains(i)) {
                    int ind = listOpenItems.indexOf(i);
                    listOpenItems.remove(ind);
                }
            }
            closeItem(item);
        }
        // The list is told at once, not only when the server delete has ended.
        notifyDataSetChanged();
        // Restores swipe state for rows that moved up: the row now at i was at list.size() + i
        // before removal. Example: removing two rows at position 1 reopens the new row 1 if old
        // row 3 was open.
        for (i = position; i < cart.getItems().size(); i++) {
            if (!listOpenItems.contains(list.size() + i)) {
                closeItem(i);
            } else {
                openItem(i);
            }
        }
    }

    public void openDeatil(int position) {
        Product product = getItem(position).getProduct();

        // The context is cast to Activity on both paths and to FragmentActivity on tablets, so it
        // must be one.
        if (Tools.isTablet((Activity) context)) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            // Tablets show the detail as a dialog fragment built on a clone of the product.
            ServiceCatalogProductDetailFragment.getInstance(product.clone(), true, false, false).show(fm, "dialog");
        } else {
            DataContext.isInApp = true;
            // Phones open ServiceDetailActivity with buying, cart display and add-to-cart turned
            // off, and slide it in from the right.
            Intent i = new Intent(context, ServiceDetailActivity.class);
            i.putExtra("buyButtonEnabled", false);
            i.putExtra("showShoppingCart", false);
            i.putExtra("addToCart", false);
            i.putExtra("selectedProduct", product);
            context.startActivity(i);
            ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }


    public void prepareData() {
        // Currency is filled in list order. Example: [A with €, A1 dependent with null, B with $,
        // B1 dependent with null] gives A1 € and B1 $; a dependent item before any main item gets
        // an empty symbol.
        this.cart = DataContext.cart;
        String currency = "";
        List<ShoppingCartItem> items = this.cart.getItems();
        // dependent items inherit the currency of the preceding main item
        for (ShoppingCartItem item : items) {
            if (!(item.isHasParent() || item.isAddedAsRequired())) {
                currency = item.getProduct().getCurrencySymbol();
            } else {
                if (item.getProduct().getCurrencySymbol() == null) {
                    item.getProduct().setCurrencySymbol(currency);
                }
            }
        }
        this.cart.setItems(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once per inflated row; the listeners set in onCreateViewHolder read
     * the holder's position only when triggered.
     */
    public static class ViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder {
        public TextView title;
        public TextView amount;
        public TextView price;
        public TextView itemId;
        public ImageView icon;
        public TextView paymentType;
        public View wrapper;
        public PictureDownloader downloader;
        public TextView deleteButton;
        public TextView undo;


        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.front2);

            title = (TextView) itemView.findViewById(R.id.item_title);
            itemId = (TextView) itemView.findViewById(R.id.item_id);
            amount = (TextView) itemView.findViewById(R.id.amount);
            price = (TextView) itemView.findViewById(R.id.price);
            paymentType = (TextView) itemView.findViewById(R.id.payment_type);
            icon = (ImageView) itemView.findViewById(R.id.item_image);
            deleteButton = (TextView) itemView.findViewById(R.id.delete);
            undo = (TextView) itemView.findViewById(R.id.undo);
        }
    }

}
