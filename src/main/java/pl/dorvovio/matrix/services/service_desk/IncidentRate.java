package pl.dorvovio.matrix.services.service_desk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.fragments.support.SupportRateDialog;

/**
 * Sends a rating for one incident and, if that succeeds, updates the rating dialog. Every error is only logged,
 * and the result string is only checked for null.
 */
public class IncidentRate extends AsyncTask<Void, Void, String> {

    private String incidentId = null;
    private String reason = null;
    private int rate;
    private boolean rated = false;

    private final Context context;
    private SupportRateDialog dialog = null;

    public IncidentRate(Context context, String incidentId, String reason, int rate, SupportRateDialog dialog) {
        this.context = context;
        this.incidentId = incidentId;
        this.reason = reason;
        this.rate = rate;
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // A failure leaves res null and rated false, so onPostExecute keeps the shown rating.
        ServiceDeskService client = new ServiceDeskService(context);

        String res = null;
        try {
            res = client.rate(incidentId, reason, rate);
            // SupportService.rate returns null for any failure.
            rated = res != null;
        } catch (WebConnectionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    protected void onPostExecute(String s) {
        // Asks listeners to reload the rated element by its id, even when the request failed.
        Intent intent = new Intent("downloadElement");
        intent.putExtra("downloadElementId", incidentId);
        // The broadcast goes out through the dialog's context, so the dialog must be non-null and
        // still attached.
        dialog.getContext().sendBroadcast(intent);
        if (rated) {
            dialog.changeRate();
            // This global flag marks the support data as changed.
            DataContext.SUPPORT_CHANGE = true;
        }

        super.onPostExecute(s);
    }
}
