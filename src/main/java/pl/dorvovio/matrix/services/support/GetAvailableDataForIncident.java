/*
 * Loads the option lists for a new incident (impact, category and urgency) with three requests in
 * that order, each parsed by SupportJsonParser into the same AvailableDataForIncident. Any
 * exception at any step is stored in the inherited field, cancels the task and returns null.
 */
package pl.dorvovio.matrix.services.support;

import android.content.Context;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.json.SupportJsonParser;
import pl.dorvovio.matrix.model.supportArea.AvailableDataForIncident;

public class GetAvailableDataForIncident extends
        CallbackAsyncTask<Void, Void, AvailableDataForIncident> {

    private final Context context;

    public GetAvailableDataForIncident(Context context, Callback<AvailableDataForIncident> callback,
            ErrorListener errorListener) {
        super(callback, errorListener);
        this.context = context;
    }

    @Override
    protected AvailableDataForIncident doInBackground(Void... params) {
        SupportService client = new SupportService(context);
        String result;
        AvailableDataForIncident incident;
        try {
            incident = new AvailableDataForIncident();
            SupportJsonParser parser = new SupportJsonParser();
            result = client.getIncidentImpact();

            incident.setImpactList(parser.parseImpactList(result));

            // A failure here or in the urgency step discards the lists already fetched; no partial
            // result is returned.
            result = client.getIncidentCategorise();
            incident.setCategoryList(parser.parseCategoryList(result));

            result = client.getIncidentUrgency();
            incident.setUrgencyList(parser.parseUrgencyList(result));
        } catch (Exception e) {
            this.exception = e;
            this.cancel(true);
            return null;
        }

        return incident;
    }
}
