/*
 * Pulls latitude and longitude out of a geocoding response whose "results" array holds
 * geometry.location objects, and stores them in a LocalizationData.
 */
package pl.dorvovio.matrix.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.model.contacts.LocalizationData;

public class GeoCodingJsonParser {

    public LocalizationData getLocalizationDataFromJson(
            String jsonStr) {
        LocalizationData localizationData = new LocalizationData();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray resultsArray = jsonObject.getJSONArray("results");

            // Each result overwrites the previous coordinates, so the last result's lat and lng
            // are the ones returned.
            for (int j = 0; j < resultsArray.length(); j++) {
                JSONObject item = (JSONObject) resultsArray.get(j);

                JSONObject geometryObject = item.getJSONObject("geometry");
                JSONObject locationObject = geometryObject.getJSONObject("location");
                localizationData.setLatitude(locationObject.getString("lat"));
                localizationData.setLongitude(locationObject.getString("lng"));
            }

        } catch (JSONException e1) {
            // Parse errors are printed and not rethrown; the object is still returned with
            // whatever values were set before the failure, or none.
            e1.printStackTrace();
        }

        return localizationData;
    }
}
