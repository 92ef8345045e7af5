/*
 * Lists the products in the user's workplace as rows with an image, a name and a popup action
 * menu. The data comes from the workplace list of the shared service catalog, not from the list
 * handed to the constructor. Each notifyDataSetChanged call rebuilds a private copy from that
 * catalog, and getCount and getItem read only that copy. On tablets a row also shows order date,
 * id, requestor, order type, total price and a status bar whose marker moves by a left margin; on
 * phones only the order id is shown. Menu actions open accept or deny dialogs, start repair,
 * return or withdraw tasks on the serial executor, or open a new support ticket dialog.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceRepair;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceReturn;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceWithdraw;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogWorkplaceAcceptDialog;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceCatalogWorkplaceDenyDialog;
import pl.dorvovio.matrix.view.fragments.catalog.ServiceWorkspaceFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportNewTicketDialogFragment;

public class WorkplaceAdapter extends ArrayAdapter<Product> {


    /**
     * These codes are compared with Product.getOrderType in getOrderType.
     */
    static final int ORDER_TYPE_INSTALL = 10;
    static final int ORDER_TYPE_UNINSTALL = 20;
    static final int ORDER_TYPE_REPAIR = 30;
    /**
     * These codes are compared with Product.getOrderState in getView and setStatus. A state code
     * not listed here is shown as its raw number.
     */
    static final int STATE_DECLINED = 1043;
    static final int STATE_ACCEPTANCE_DENIED = 1051;
    static final int STATE_WITHDRAWN = 1048;
    static final int STATE_CANCELLED = 1052;
    static final int STATE_FULFILLED = 1049;
    static final int STATE_APPROVED = 1042;
    static final int STATE_OPEN = 1040;
    static final int STATE_PROVISIONED = 1045;
    /**
     * A private copy that notifyDataSetChanged rebuilds. getCount and getItem read only this list,
     * so the rows never show the objects passed to the constructor.
     */
    private List<Product> list;
    private LayoutInflater inflater = null;
    private int resource = -1;
    private Context context = null;

    private EditText searchEditText = null;
    private ServiceWorkspaceFragment fragment = null;
    /**
     * Nothing in this class changes this flag. When it is true, getView hides the popup button of
     * every row.
     */
    private boolean hideAll = false;


    public WorkplaceAdapter(Context context, int resource,
                            List<Product> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Calls the overridden notifyDataSetChanged, which fills list from the service catalog, so
        // the adapter has data before the first getView. The catalog's workplace list must
        // therefore be available when the adapter is built.
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkplaceItemHolder holder = null;
        Product prodactOfUserWithId = getItem(position);
        // A new row is inflated and its views are looked up once, then kept in a holder in the
        // view's tag; recycled rows reuse that holder. Phone and tablet rows look up different
        // views, so any later use of a holder field must match the branch taken here.
        if (convertView == null) {
            holder = new WorkplaceItemHolder();
            convertView = inflater.inflate(resource, parent, false);
            holder.ripple = (RippleLinearLayout) convertView
                    .findViewById(R.id.ripple);
            holder.iconRowView = (ImageView) convertView
                    .findViewById(R.id.item_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_title);
            holder.popup = (RelativeLayout) convertView
                    .findViewById(R.id.popup);
            if (!Tools.isTablet((Activity) context))
                holder.descreption = (TextView) convertView
                        .findViewById(R.id.item_description);
            else {
                holder.ordered = (TextView) convertView
                        .findViewById(R.id.ordered);
                holder.orderId = (TextView) convertView
                        .findViewById(R.id.order_id);
                holder.requestor = (TextView) convertView
                        .findViewById(R.id.requestor);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.status = (ImageView) convertView
                        .findViewById(R.id.status_value);
                holder.statusBackground = (ImageView) convertView
                        .findViewById(R.id.status_background);
                holder.statusText = (TextView) convertView
                        .findViewById(com.google.android.gms.R.id.status_text);
                holder.ripple = (RippleLinearLayout) convertView
                        .findViewById(R.id.ripple);
            }
            convertView.setTag(holder);
        } else
            holder = (WorkplaceItemHolder) convertView.getTag();

        // With an image path, PictureDownloader loads a thumbnail and is given the placeholder.
        // Without a path, the placeholder is set at once, which also replaces any image a recycled
        // row still shows.
        int placeHolder = R.drawable.no_image_available;
        if (prodactOfUserWithId.getImagePath() != null) {
            new PictureDownloader.Builder(prodactOfUserWithId,
                    holder.iconRowView, placeHolder).thumb(true).buildAndStart();
        } else
            holder.iconRowView.setImageDrawable(context.getResources()
                    .getDrawable(placeHolder));

        holder.ripple.setEffectColor(Tools.getThemeColor(
                (Activity) getContext(), 50));
        holder.name.setText(prodactOfUserWithId.getName());

        final RelativeLayout popup = holder.popup;
        // A new PopupMenu is built on every bind, so its items and listeners always refer to the
        // product now at this position, not to the one a recycled row showed earlier.
        final PopupMenu menu = new PopupMenu(getContext(), popup);
        menu.inflate(R.menu.catalog_service_menu);
        initLisiteners(menu.getMenu(), prodactOfUserWithId);
        // Both branches set the visibility, so a recycled row does not keep the state left by an
        // earlier bind.
        if (this.hideAll)
            holder.popup.setVisibility(View.GONE);
        else
            holder.popup.setVisibility(View.VISIBLE);

        // Only tablet rows have these views, so this condition must agree with the one used when
        // the holder was filled.
        if (Tools.isTablet((Activity) context)) {
            holder.statusBackground.setBackground(new ColorDrawable(Tools
                    .getThemeColor((Activity) context, 100)));
            holder.ordered.setText(prodactOfUserWithId.getCreateDate());
            holder.orderId.setText(prodactOfUserWithId.getOrderID());
            holder.requestor.setText(prodactOfUserWithId.getRequestor());
            holder.type.setText(getOrderType(prodactOfUserWithId.getOrderType()));
            setPrice(prodactOfUserWithId, holder);
            // An approved order whose acceptance status is 1 is shown as fulfilled. This changes
            // the state stored in the product object itself, so later reads of that product also
            // see STATE_FULFILLED.
            if (prodactOfUserWithId.getOrderState() == STATE_APPROVED

                    && prodactOfUserWithId.getAcceptanceStatus() == 1)
                prodactOfUserWithId.setOrderState(STATE_FULFILLED);
            // This must come after the state change above, so that an approved and accepted order
            // draws its bar at 100 instead of 40.
            setStatus(prodactOfUserWithId.getOrderState(), holder);
        } else
            holder.descreption.setText(prodactOfUserWithId.getOrderID());

        // The listener shows the menu built above for this bind, so it acts on the product
        // currently bound to the row.
        holder.popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                menu.show();

            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // Returns 0 while list is unset, which keeps the adapter empty instead of failing.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Product getItem(int position) {
        return list.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // A fresh list is copied from the catalog each time, so changes to the catalog's products
        // appear only after this call.
        list = new ArrayList<Product>();
        for (Product product : DataContext.serviceCatalog.getWorkplaceList()
                .getProducts())
            list.add(product);
        super.notifyDataSetChanged();
    }

    public void setFragment(ServiceWorkspaceFragment fragment) {
        this.fragment = fragment;
    }

    public void setSearchText(EditText editText) {
        this.searchEditText = editText;
    }


    /**
     * Six of the items are hidden here and nothing in this class shows them again; only the
     * incident item keeps the visibility the menu resource gives it. The remind item gets no
     * listener. Every listener returns false, so the click is not marked as consumed.
     */
    private void initLisiteners(final Menu menu, final Product service) {
        final MenuItem accept = menu.findItem(R.id.catalog_menu_accept);
        accept.setVisible(false);

        final MenuItem remind = menu.findItem(R.id.catalog_menu_remind);
        remind.setVisible(false);

        final MenuItem repair = menu.findItem(R.id.catalog_menu_repair);
        repair.setVisible(false);

        final MenuItem returnItem = menu.findItem(R.id.catalog_menu_return);
        returnItem.setVisible(false);

        final MenuItem deny = menu.findItem(R.id.catalog_menu_deny);
        deny.setVisible(false);

        final MenuItem withdraw = menu.findItem(R.id.catalog_menu_withdraw);
        withdraw.setVisible(false);

        final MenuItem incident = menu.findItem(R.id.catalog_menu_incident);

        accept.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final ServiceCatalogWorkplaceAcceptDialog dialog = new ServiceCatalogWorkplaceAcceptDialog(
                        (Activity) context, R.layout.service_catalog_rate_service, service,
                        com.cyravia.mcm.R.style.MyDialogTheme);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return false;
            }
        });

        // Repair, return and withdraw run as AsyncTasks on the serial executor, so requests
        // started one after another run in that order. Each task gets the fragment set through
        // setFragment, which stays null if it was never set.
        repair.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final CatalogActionSetServiceRepair catalogActionSetServiceRepair = new CatalogActionSetServiceRepair(
                        (Activity) context, fragment);

                catalogActionSetServiceRepair.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                        service);

                return false;
            }

        });

        returnItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final CatalogActionSetServiceReturn catalogActionSetServiceReturn = new CatalogActionSetServiceReturn(
                        (Activity) context, fragment, service);

                catalogActionSetServiceReturn.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, service);
                return false;
            }
        });

        deny.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final ServiceCatalogWorkplaceDenyDialog dialog = new ServiceCatalogWorkplaceDenyDialog(
                        (Activity) context, R.layout.service_catalog_deny_service, service,
                        com.cyravia.mcm.R.style.MyDialogTheme);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                return false;
            }
        });

        withdraw.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final CatalogActionSetServiceWithdraw setWithdraw = new CatalogActionSetServiceWithdraw(
                        (Activity) context, fragment);
                setWithdraw.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, service);
                return false;
            }
        });

        incident.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The ticket dialog opens only when checkConnection passes. The cast to
                // FragmentActivity requires the adapter's context to be one.
                if (NetworkConnectionHelper.checkConnection((Activity) context, true)) {
                    FragmentManager fm = ((FragmentActivity) context)
                            .getSupportFragmentManager();
                    SupportNewTicketDialogFragment.getInstance(
                            Tools.isTablet((Activity) context)).show(fm,
                            "support_new_ticket");
                }
                return false;
            }
        });
    }

    /**
     * Maps 10, 20 and 30 to localized install, uninstall and repair labels; any other code, for
     * example 40, gives an empty string.
     */
    private String getOrderType(int orderType) {
        String convertedType = "";
        switch (orderType) {
            case ORDER_TYPE_INSTALL:
                convertedType = context.getResources().getString(R.string.install);
                break;
            case ORDER_TYPE_UNINSTALL:
                convertedType = context.getResources().getString(R.string.uninstall);
                break;
            case ORDER_TYPE_REPAIR:
                convertedType = context.getResources().getString(R.string.catalog_repair);
        }
        return convertedType;
    }

    /**
     * The bar position shows how far an order has progressed: open 20, approved 40, provisioned
     * 60, acceptance denied 80, fulfilled 100, and 0 for declined, withdrawn and cancelled. Only
     * some states set a label in statusText; the others leave it empty.
     */
    private void setStatus(int status, WorkplaceItemHolder holder) {
        // The label is cleared first because rows are recycled and not every case below sets it.
        holder.statusText.setText("");
        switch (status) {
            case STATE_OPEN:
                setProgress(holder.status, 20);
                break;
            case STATE_DECLINED:
                setProgress(holder.status, 0);
                break;
            case STATE_ACCEPTANCE_DENIED:
                setProgress(holder.status, 80);
                break;
            case STATE_WITHDRAWN:
                setProgress(holder.status, 0);
                break;
            case STATE_CANCELLED:
                setProgress(holder.status, 0);
                break;
            case STATE_FULFILLED:
                holder.statusText.setText(getContext().getResources().getString(
                        R.string.fulfilled));
                setProgress(holder.status, 100);
                break;
            case STATE_PROVISIONED:
                holder.statusText.setText(getContext().getResources().getString(
                        R.string.provisioned));
                setProgress(holder.status, 60);
                break;
            case STATE_APPROVED:
                holder.statusText.setText(getContext().getResources().getString(
                        R.string.approved));
                setProgress(holder.status, 40);
                break;
            // An unknown code is shown as its own number with the marker at 0; for example, 1041
            // is displayed as "1041".
            default:
                holder.statusText.setText("" + status);
                setProgress(holder.status, 0);
        }
    }

    // progress from 0 to 100
    private void setProgress(ImageView status, int progress) {
        // Copies the current layout params so the width and other settings are kept, then moves
        // the marker right by a share of that width. For a width of 200 and progress 60, the left
        // margin is 200 * 60 / 100 = 120; integer division drops any fraction.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                status.getLayoutParams());
        int marging = params.width * progress / 100;
        params.setMargins(marging, 0, 0, 0);
        status.setLayoutParams(params);
    }

    /**
     * The sum of price and install price is shown only when the product and both strings are
     * present. Otherwise the field is cleared, so a recycled row shows no old price.
     */
    private void setPrice(Product service, WorkplaceItemHolder holder) {
        if (service != null && service.getPrice() != null && service.getInstallPrice() !=  null) {
            // Float.parseFloat throws NumberFormatException if a price string is not a number.
            float price = Float.parseFloat(service.getPrice());
            float installPrice = Float.parseFloat(service.getInstallPrice());
            price += installPrice;
            BigDecimal bd = new BigDecimal(price);

            bd.setScale(2, RoundingMode.UP);
            // The pattern puts the currency symbol and a space before at least one integer digit
            // and exactly two decimals. A price of "10.5" plus an install price of "2" is
            // therefore shown as the symbol followed by " 12.50".
            DecimalFormat dec = new DecimalFormat(
                    service.getCurrencySymbol()
                            + " #0.00");
            // DecimalFormat uses the decimal separator of the default locale, so the comma is
            // replaced to always show a dot; for example, "12,50" becomes "12.50".
            String priceAsString = dec.format(bd).replace(",", ".");
            holder.price.setText(priceAsString);
        } else
            holder.price.setText("");
    }

    /**
     * Holds the views of one row, looked up once in getView. Which fields are filled depends on
     * the tablet or phone branch; the others stay null.
     */
    class WorkplaceItemHolder {
        RippleLinearLayout ripple = null;
        RelativeLayout popup = null;
        ImageView iconRowView = null;
        TextView name = null;
        TextView descreption = null;
        ImageView status = null;
        ImageView statusBackground = null;
        TextView statusText = null;
        TextView price = null;
        TextView orderId = null;
        TextView type = null;
        TextView ordered = null;
        TextView requestor = null;
    }

}
