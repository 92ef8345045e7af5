/*
 * doInBackground runs on a worker thread and hands the network request to
 * LocalizationDownloader.geocode. onPostExecute runs on the main thread, so setGeoPoint and
 * updateMap are both called there.
 */
package pl.dorvovio.matrix.io.net;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.contacts.LocalizationData;
import pl.dorvovio.matrix.view.fragments.contacts.ContactDetailFragment;

/**
 * Resolves a contact's full address (execute's first argument) into a map point, keeps it on the
 * contact and moves the detail fragment's map to it. Nothing happens when the address cannot be
 * resolved.
 */
public class GeoPointDownloader extends AsyncTask<String, Void, LatLng> {

    private final ContactDetailFragment fragment;
    private final ContactsModel contact;

    public GeoPointDownloader(ContactDetailFragment fragment, ContactsModel contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    protected LatLng doInBackground(String... params) {
        LocalizationData data = LocalizationDownloader.geocode(params[0]);
        if (data == null) {
            return null;
        }
        try {
            // geocode returns the latitude and longitude as text. If either is not a decimal
            // number, parseDouble throws, and the case is treated like an unresolved address.
            return new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(LatLng point) {
        if (point == null) {
            return;
        }
        contact.setGeoPoint(point);
        // The fragment may have been detached while the lookup ran. The point is still stored on
        // the contact, but the map is updated only while the fragment is attached.
        if (fragment.isAdded()) {
            fragment.updateMap(point);
        }
    }
}
