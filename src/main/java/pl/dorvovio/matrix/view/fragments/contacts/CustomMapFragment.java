/*
 * A SupportMapFragment that calls a single listener from onViewCreated, after the superclass has
 * built the map view. The listener has to be set before the view is created, because a listener
 * set later is not called for a view that already exists.
 */
package pl.dorvovio.matrix.view.fragments.contacts;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of a contact's address in the tablet detail pane. It tells its listener once the map view
 * exists, so that the map can be asked for then.
 */
public class CustomMapFragment extends SupportMapFragment {

	private MapViewCreatedListener mapViewCreatedListener = null;

	public void setMapViewCreatedListener(MapViewCreatedListener mapViewCreatedListener) {
		this.mapViewCreatedListener = mapViewCreatedListener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mapViewCreatedListener != null) {
			mapViewCreatedListener.onMapCreated();
		}
	}

	/**
	 * Told when the map view has been created.
	 */
	public interface MapViewCreatedListener {
		void onMapCreated();
	}
}
