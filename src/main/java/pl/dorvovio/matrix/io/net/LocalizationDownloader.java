/*
 * Geocoding runs on a worker thread; on the main thread a navigation intent is then built from the
 * result. The static geocode method is shared with GeoPointDownloader. It makes one HTTP GET,
 * reads the whole body as UTF-8 through read, and lets GeoCodingJsonParser extract the
 * coordinates. doInBackground keeps the address in a field so that onPostExecute can fall back to
 * it.
 */
package pl.dorvovio.matrix.io.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.dorvovio.matrix.json.GeoCodingJsonParser;
import pl.dorvovio.matrix.model.contacts.LocalizationData;

/**
 * Resolves a contact's address (execute's first argument) into coordinates and starts turn-by-turn
 * navigation to them; when the address cannot be resolved the navigation is asked for the address
 * text itself. Afterwards the address line, disabled by the caller meanwhile, is enabled again.
 */
public class LocalizationDownloader extends AsyncTask<String, Void, LocalizationData> {

    /**
     * Geocoding service; it answers {"results":[{"geometry":{"location":{"lat":..,"lng":..}}}]}.
     */
    static final String GEOCODING_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";

    /**
     * The timeout applies to both connecting and reading, so one lookup can wait up to about 30
     * seconds before it fails.
     */
    private static final int TIMEOUT_MS = 15000;

    private final TextView addressTv;
    private final Activity activity;
    private String address;

    public LocalizationDownloader(TextView addressTv, Activity activity) {
        this.addressTv = addressTv;
        this.activity = activity;
    }

    @Override
    protected LocalizationData doInBackground(String... params) {
        address = params[0];
        return geocode(address);
    }

    @Override
    protected void onPostExecute(LocalizationData data) {
        // The parent view is re-enabled before any early return. The address line therefore comes
        // back even when the activity is finishing or there is nothing to navigate to.
        if (addressTv != null && addressTv.getParent() instanceof View) {
            ((View) addressTv.getParent()).setEnabled(true);
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String query;
        if (data != null) {
            // Example: latitude "52.2" and longitude "21.0" give the query "52.2,21.0". geocode
            // has already checked that both strings are non-empty.
            query = data.getLatitude() + "," + data.getLongitude();
        } else if (address != null && !address.trim().isEmpty()) {
            // The raw address becomes part of the URI, so it is percent-encoded; a space, for
            // example, becomes %20.
            query = Uri.encode(address.trim());
        } else {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (addressTv != null) {
                Snackbar.make(addressTv, "Google Maps is not installed.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Coordinates of an address from the geocoding service, or null when the address is empty, the
     * service cannot be reached or it finds nothing.
     */
    static LocalizationData geocode(String address) {
        if (address == null || address.trim().isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // The trimmed address is percent-encoded before it is appended as the query parameter
            // value.
            connection = (HttpURLConnection) new URL(GEOCODING_URL + Uri.encode(address.trim())).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // Any status other than 200 is treated like an empty result, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String json = read(connection.getInputStream());
            LocalizationData data = new GeoCodingJsonParser().getLocalizationDataFromJson(json);
            // Both coordinates must be non-empty text. An answer without coordinates leaves them
            // null or empty, and that case becomes null here.
            if (data.getLatitude() == null || data.getLatitude().isEmpty()
                    || data.getLongitude() == null || data.getLongitude().isEmpty()) {
                return null;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects the stream into memory in 4 KB chunks and decodes it as UTF-8. The stream is closed
     * even when reading fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
