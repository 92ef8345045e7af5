/*
 * Shows a flat list of Product rows as either group headings or indented checkbox options. It also
 * keeps the products' checked and enabled flags consistent as the user taps. Each row uses one
 * layout that holds both a header part and an option part, and getView shows one part and hides
 * the other. A tap calls toggle, which flips the product and clears rival choices in an
 * alternative set. updateChildren then walks each changed product's childServices to enable or
 * disable the options below it and to check mandatory ones. All state lives on the Product objects
 * of the list passed in, and notifyDataSetChanged redraws from them.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.Tools;

/**
 * Rows of the options step: the flattened option tree built by ServiceDetailOptionsFragment.
 * Group rows (clones marked as group) show only the group name; product rows show a checkbox
 * indented by their child level. Tapping a product row checks or unchecks the product itself, so
 * the buy flow later picks up exactly the checked and enabled products.
 */
public class ServiceDetailOptionsAdapter extends ArrayAdapter<Product> {

    /**
     * Indentation per child level, in dp.
     */
    private static final int INDENT_DP = 24;

    /**
     * The caller's list, which ArrayAdapter also shows; toggle searches it for alternatives.
     */
    private LayoutInflater inflater = null;
    /**
     * The row layout; it must contain both the header and the option views looked up below.
     */
    private int resource = -1;
    private List<Product> items;

    public ServiceDetailOptionsAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionHolder holder;
        // The views are looked up once per inflated row and kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
            holder = new OptionHolder();
            holder.header = (TextView) convertView.findViewById(R.id.header_title);
            holder.row = convertView.findViewById(R.id.wrapper);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.option_checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.item_title);
            holder.paymentType = (TextView) convertView.findViewById(R.id.payment_type);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (OptionHolder) convertView.getTag();
        }

        final Product product = getItem(position);

        // A group row shows only the header and is made unclickable, so the listener of a recycled
        // option row does not stay on a heading.
        if (Boolean.TRUE.equals(product.getIsGroup())) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(product.getGroupName());
            holder.row.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            return convertView;
        }

        // Both parts are reset, since the view may have been a group row before.
        holder.header.setVisibility(View.GONE);
        holder.row.setVisibility(View.VISIBLE);

        int level = product.getChildLvl() == null ? 0 : product.getChildLvl();
        float density = getContext().getResources().getDisplayMetrics().density;
        // Only the left padding changes. E.g. level 2 at density 1.5 gives 2 × 24 × 1.5 = 72 px. A
        // null level counts as the top level.
        holder.row.setPadding((int) (level * INDENT_DP * density), holder.row.getPaddingTop(),
                holder.row.getPaddingRight(), holder.row.getPaddingBottom());

        holder.name.setText(product.getName());
        holder.paymentType.setText(product.getPaymentString() != null ? product.getPaymentString() : "");
        holder.price.setText(formatPrice(product));
        holder.price.setTextColor(Tools.getThemeColor(getContext(), 100));

        boolean mandatory = Boolean.TRUE.equals(product.getIsMandatory());
        holder.checkBox.setChecked(product.isChecked());
        // A mandatory product shows a disabled box even when it is enabled, since toggle never
        // changes it.
        holder.checkBox.setEnabled(product.isEnable() && !mandatory);
        // The row handles the tap, so the checkbox only shows the state.
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);
        // The name is greyed only by isEnable, so a mandatory option reads normally while its box
        // is disabled.
        holder.name.setEnabled(product.isEnable());

        // A new listener on every bind captures this row's product and replaces the recycled
        // view's listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(product);
            }
        });
        return convertView;
    }

    /**
     * Checks or unchecks a product. Mandatory and disabled products keep their state. Checking a
     * product of an alternative set unchecks the other products of the same group under the same
     * parent. The options below a product are usable only while it is checked.
     */
    public void toggle(Product product) {
        if (!product.isEnable() || Boolean.TRUE.equals(product.getIsMandatory())) {
            return;
        }
        // Flipped first; the steps below read the new state.
        product.setChecked(!product.isChecked());

        // E.g. options A, B and C with the same parent ID and group name in an alternative set:
        // checking B unchecks A and C (unless mandatory) and disables their children. Unchecking B
        // touches no siblings.
        if (product.isChecked() && Boolean.TRUE.equals(product.getIsAlternativeSet())) {
            for (Product other : items) {
                // Group rows carry the group name too, so they are skipped. Through sameValue,
                // null parent IDs or null names match each other.
                if (other != product && !Boolean.TRUE.equals(other.getIsGroup())
                        && sameValue(other.getParentID(), product.getParentID())
                        && sameValue(other.getGroupName(), product.getGroupName())
                        && !Boolean.TRUE.equals(other.getIsMandatory())) {
                    other.setChecked(false);
                    // The unchecked sibling's subtree is disabled at once.
                    updateChildren(other);
                }
            }
        }
        // Runs for the toggled product in both directions, after the siblings, so its own subtree
        // ends in the right state.
        updateChildren(product);
        notifyDataSetChanged();
    }

    private void updateChildren(Product parent) {
        if (parent.getChildServices() == null) {
            return;
        }
        // A child is usable only while its parent is checked and enabled, so unchecking a top
        // option disables every level below it.
        boolean usable = parent.isChecked() && parent.isEnable();
        for (Product child : parent.getChildServices()) {
            child.setEnable(usable);
            // Mandatory children are checked when they become usable. Nothing is unchecked when a
            // child becomes unusable, so checked flags stay and return with the parent.
            if (usable && Boolean.TRUE.equals(child.getIsMandatory())) {
                child.setChecked(true);
            }
            // Each level works out usable again from the child just updated.
            updateChildren(child);
        }
    }

    private static boolean sameValue(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private String formatPrice(Product product) {
        if (product.getPrice() == null || product.getPrice().isEmpty()) {
            return "";
        }
        BigDecimal price;
        try {
            price = new BigDecimal(product.getPrice());
        } catch (NumberFormatException e) {
            // An unparsable price is shown as written rather than hidden.
            return product.getPrice();
        }
        // compareTo ignores scale, so "0" and "0.00" both read as free.
        if (BigDecimal.ZERO.compareTo(price) == 0) {
            return getContext().getString(R.string.free).toUpperCase(Locale.GERMAN);
        }
        String symbol = product.getCurrencySymbol() != null ? product.getCurrencySymbol() + " " : "";
        // Always a dot as decimal separator, whatever the device locale. E.g. "7.5" with symbol
        // "CHF" gives "CHF 7.50".
        return symbol + new DecimalFormat("#0.00").format(price).replace(",", ".");
    }

    static class OptionHolder {
        TextView header;
        View row;
        CheckBox checkBox;
        TextView name;
        TextView paymentType;
        TextView price;
    }
}
