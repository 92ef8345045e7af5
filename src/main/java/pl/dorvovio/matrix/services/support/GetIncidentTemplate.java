/*
 * Fetches the incident templates from the support service on a background thread and parses them
 * into a list. On the UI thread it publishes that one list into static fields of two fragments. A
 * failure in either the fetch or the parse cancels the task, so onPostExecute does not run and
 * both static fields keep their previous value.
 */
package pl.dorvovio.matrix.services.support;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.json.TemplateJsonParser;
import pl.dorvovio.matrix.model.supportArea.IncidentTemplate;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;
import pl.dorvovio.matrix.view.fragments.support.SupportFragment;

/**
 * Downloads the {@link IncidentTemplate} list and stores it in
 * {@link SupportFragment} and {@link IncidentManagementFragment}.
 */

public class GetIncidentTemplate extends AsyncTask<String, Void, List<IncidentTemplate>> {
    private Context context;

    public GetIncidentTemplate(Context context) {
        this.context = context;
    }

    @Override
    protected List<IncidentTemplate> doInBackground(String... params) {
        SupportService client = new SupportService(context);
        List<IncidentTemplate> list;
        try {
            String result = client.getIncidentTemplates();
            TemplateJsonParser parser = new TemplateJsonParser();
            list = new ArrayList<>();
            // Copying into a fresh ArrayList gives the fragments a modifiable list owned by this
            // task, whatever list type the parser returns.
            list.addAll(parser.parseList(result));
        } catch (Exception e) {
            cancel(true);
            list = null;
        }

        return list;
    }

    @Override
    protected void onPostExecute(final List<IncidentTemplate> incidentTemplates) {
        super.onPostExecute(incidentTemplates);
        // Both fragments receive the same list instance, so a change made through one field is
        // seen through the other.
        SupportFragment.incidentTemplates = incidentTemplates;
        IncidentManagementFragment.incidentTemplates = incidentTemplates;
    }
}
