/*
 * Shows assets in a drop-down list that narrows as the user types. Both the full list and the
 * visible list start as the list passed in. The filter collects assets from the full list whose
 * display name contains the typed text, ignoring case, and publishResults swaps that subset in as
 * the visible list and refreshes. getCount, getItem and getView all read the visible list rather
 * than ArrayAdapter's own storage.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.supportArea.Asset;

public class SupportFiltrableTicketCreationAssetsAdapter extends ArrayAdapter<Asset>
        implements Filterable {

    LayoutInflater infalter = null;
    /**
     * Source every filter pass searches; it is not changed after construction.
     */
    List<Asset> fullListOfAssets = new ArrayList<>();
    /**
     * Rows currently shown; replaced by each publishResults.
     */
    List<Asset> filtredListOfAssets = new ArrayList<>();

    private AssetsTicketCreationFilter filter;

    public SupportFiltrableTicketCreationAssetsAdapter(Context context, int resource,
                                                       List<Asset> objects) {
        // Only context and resource reach super, so ArrayAdapter's own item list stays empty and
        // the overrides below supply the data.
        super(context, resource);

        infalter = LayoutInflater.from(context);
        fullListOfAssets = objects;
        filtredListOfAssets = objects;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // A fresh row is inflated on every call; the passed view is overwritten, not reused.
        cv = infalter.inflate(R.layout.support_asset_list_item, parent, false);
        TextView manufacturer = (TextView) cv.findViewById(R.id.header);
        TextView model = (TextView) cv.findViewById(R.id.content);

        // asset shown at this position
        Asset item = getItem(position);

        // Header is the display name, or the SKU name when that is null, followed by the
        // manufacturer in parentheses, e.g. "Name (Maker)".
        if (item.getDisplayName() != null) {
            manufacturer.setText(item.getDisplayName() + " (" + item.getSkuManufacturerName() + ")");
        } else {
            manufacturer.setText(item.getSkuName() + " (" + item.getSkuManufacturerName() + ")");
        }
        model.setText(item.getModel());
        return cv;
    }

    @Override
    public int getCount() {
        return filtredListOfAssets.size();
    }

    @Override
    public Asset getItem(int position) {
        return filtredListOfAssets.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null) {
            filter = new AssetsTicketCreationFilter();
        }
        return filter;
    }

    private class AssetsTicketCreationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // Null or empty text restores the full list.
            if (constraint == null || constraint.length() == 0) {
                result.values = fullListOfAssets;
                result.count = fullListOfAssets.size();
            } else {

                List<Asset> tempAssetsList = new ArrayList<Asset>();
                for (Asset asset : fullListOfAssets) {
                    // Both sides are lowercased and matched anywhere in the name, so "LAP" matches
                    // "my laptop".
                    if (asset.getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempAssetsList.add(asset);
                    }
                }
                result.values = tempAssetsList;
                result.count = tempAssetsList.size();

            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, and the refresh makes getCount and
            // getView use the new subset.
            filtredListOfAssets = (ArrayList<Asset>) results.values;
            notifyDataSetChanged();
        }
    }
}
