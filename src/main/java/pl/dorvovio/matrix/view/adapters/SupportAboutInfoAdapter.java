/*
 * Shows three fixed rows describing a support request: the user, the asset and the service, each
 * as a title and content text. The values are read from static fields of SupportAboutDialog on
 * every getView, so rows reflect whatever that dialog holds when the list draws.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.view.fragments.support.SupportAboutDialog;

public class SupportAboutInfoAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater = null;

    public SupportAboutInfoAdapter(Context context, int resource) {
        super(context, resource);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public String getItem(int position) {
        // Rows are built from SupportAboutDialog state rather than stored items, so there is no
        // item to return.
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at three rows; any position other than 0 or 1 shows the service row.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.support_create_task_discription_list_item, parent, false);

        TextView title = (TextView) view.findViewById(R.id.title1);
        TextView content = (TextView) view.findViewById(android.support.design.R.id.content);

        if (position == 0) {
            title.setText(R.string.user);
            // Falls back to the current account's name when no contact is set.
            if (SupportAboutDialog.contact == null) {
                content.setText(AccountsService.setCurrentUser().getName());
            } else {
                content.setText(SupportAboutDialog.contact.getDisplayName());
            }
        } else if (position == 1) {
            title.setText(R.string.asset);
            if (SupportAboutDialog.asset == null) {
                content.setText("");
            } else {
                // Asset content is the display name, or the SKU name when that is null, then the
                // manufacturer in parentheses and the model on a second line, as "Name (Maker)"
                // then "M1".
                if (SupportAboutDialog.asset.getDisplayName() != null) {
                    content.setText(SupportAboutDialog.asset.getDisplayName() + " (" + SupportAboutDialog.asset.getSkuManufacturerName() + ")\n" + SupportAboutDialog.asset.getModel());
                } else {
                    content.setText(SupportAboutDialog.asset.getSkuName() + " (" + SupportAboutDialog.asset.getSkuManufacturerName() + ")\n" + SupportAboutDialog.asset.getModel());
                }
            }
        } else {
            title.setText(R.string.service);
            if (SupportAboutDialog.product == null) {
                content.setText("");
            } else {
                content.setText(SupportAboutDialog.product.getName());
            }
        }
        return view;
    }

}
