/*
 * Flattens a product's tree of child services into one depth-first list for the options ListView,
 * inserting group header entries among top-level items. prepareData sets each item's depth, parent
 * ID, enabled and checked flags, fills a missing currency symbol from the parent, then recurses.
 * The static groupName carries the last group name across calls.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.view.adapters.ServiceDetailOptionsAdapter;

/**
 * Created through a constructor that takes the product; a recreated instance made by the system
 * takes it from the options page's arguments.
 */
@SuppressLint("ValidFragment")
public class ServiceDetailOptionsFragment extends Fragment {
    /**
     * This field is shared by every instance and every prepareData call, and holds the name of the
     * last group that got a header.
     */
    private static String groupName = null;

    private Product product;
    private ListView lv_contained_services = null;
    private ServiceDetailOptionsAdapter adapter = null;
    private View supportInnerFragment = null;

    public ServiceDetailOptionsFragment() { }

    public ServiceDetailOptionsFragment(Product product) {
        this.product = product;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list takes its product from the
        // options page's arguments.
        if (product == null) {
            product = (Product) getParentFragment().getArguments().getSerializable("product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so that the first top-level group of this build always gets a header, even if the
        // previous build ended with the same group name.
        groupName = null;
        supportInnerFragment = inflater.inflate(R.layout.service_detail_options_item_list, container, false);
        lv_contained_services = (ListView) supportInnerFragment.findViewById(R.id.listView_hardware_items);

        adapter = new ServiceDetailOptionsAdapter(getActivity(), R.layout.service_detail_options_item,
                prepareData(product.getChildServices(), 0, product.getID(), product.getCurrencySymbol()));

        lv_contained_services.setAdapter(adapter);
        return supportInnerFragment;
    }

    public static List<Product> prepareData(List<Product> objects, int childLvl, String parentID, String currencySymbol) {
        List<Product> result = new ArrayList<Product>();

        // Headers are added only at depth 0, when the group name differs from the last one seen,
        // so top-level groups X, X, Y, X give three headers: X, Y, X.
        for (Product p : objects) {
            p.setChildLvl(childLvl);
            if (childLvl == 0 && p.getGroupName() != null) {
                if (groupName == null || !p.getGroupName().equals(groupName)) {
                    groupName = p.getGroupName();
                    p.setIsGroup(true);
                    // The header is a clone taken while isGroup is true; the product itself is set
                    // back to isGroup false below and added as an ordinary row after it.
                    result.add(p.clone());
                }
            }
            // Enabled is decided before preselected or mandatory items get checked, so a mandatory
            // child that arrives unchecked ends up checked but disabled. Top-level items are
            // always enabled.
            if (childLvl != 0 && (!p.isChecked() || !p.isEnable())) {
                p.setEnable(false);
            } else {
                p.setEnable(true);
            }

            if (p.getIsPreselected() || p.getIsMandatory()) {
                p.setChecked(true);
            }

            p.setIsGroup(false);
            p.setParentID(parentID);
            if (p.getCurrencySymbol() == null) {
                p.setCurrencySymbol(currencySymbol);
            }
            result.add(p);
            // A product without child services adds no children; the loop moves on to its later
            // siblings at that level.
            if (p.getChildServices() == null) {
                continue;
            }

            List<Product> childList = p.getChildServices();

            // Children follow right after their parent, one level deeper, with the parent's ID and
            // its possibly inherited currency symbol.
            result.addAll(prepareData(childList, childLvl + 1, p.getID(), p.getCurrencySymbol()));

        }

        return result;
    }

}
