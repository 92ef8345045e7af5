/*
 * Shows a product description in a justified text view. newInstance stores the text in the
 * fragment arguments under "desc", and onCreateView reads it once when the view is built.
 * setDescription can replace the text later, once the view exists.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.utils.justify.TextViewEx;

/**
 * Fragment z elementem TextViewEx do wyświetlania opisu produktu.
 */
public class ServiceCatalogDescriptionFragment extends Fragment {

    TextViewEx tvProductDiscreption;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.service_catalog_product_descritpion, container, false);
        tvProductDiscreption = (TextViewEx) fragment.findViewById(R.id.product_decription);
        tvProductDiscreption.setText(getArguments().getString("desc"), true);

        return fragment;
    }


    public void setDescription(Product pro) {
        // The view field is set only in onCreateView, so calls made before the view exists are
        // ignored.
        if (tvProductDiscreption != null)
            tvProductDiscreption.setText(pro.getDescription(), true);

    }

    public static ServiceCatalogDescriptionFragment newInstance(String desc) {
        ServiceCatalogDescriptionFragment f = new ServiceCatalogDescriptionFragment();

        // Supply the description as an argument.
        Bundle b = new Bundle();
        // This key must match the one read in onCreateView.
        b.putString("desc", desc);
        f.setArguments(b);

        return f;
    }
}
