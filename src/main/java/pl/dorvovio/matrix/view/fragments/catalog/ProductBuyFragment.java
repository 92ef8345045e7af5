package pl.dorvovio.matrix.view.fragments.catalog;

import android.support.v4.app.Fragment;

import pl.dorvovio.matrix.model.catalog.Product;

/**
 * One step of the buy flow hosted by ServiceCatalogProductDetailFragment (options, custom form,
 * technical target). The host asks the step for its edited product when the user leaves it, in
 * either direction, and puts that product back in its place in the flow.
 */
public abstract class ProductBuyFragment extends Fragment {

	/**
	 * Called when the user goes back from this step.
	 * @return the product as edited so far.
	 */
	public abstract Product backAction();

	/**
	 * Called when the user moves on from this step.
	 * @return the product with the choices of this step applied.
	 */
	public abstract Product nextAction();
}
