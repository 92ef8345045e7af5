/*
 * Fetches the progress chain of one booking in the background and broadcasts it. The booking id
 * arrives in params[0]. ServiceCatalogClient downloads the chain and ProgressChainJsonParser turns
 * it into OrderProgressChain objects. The progress view R.id.progress is shown in onPreExecute and
 * hidden in onPostExecute.
 */
package pl.dorvovio.matrix.services.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import pl.dorvovio.matrix.json.service_catalog.ProgressChainJsonParser;
import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;

public class WorkplaceServiceDetailDownloader extends AsyncTask<String, Void, List<OrderProgressChain>> {

    private Activity activity;

    public WorkplaceServiceDetailDownloader(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected List<OrderProgressChain> doInBackground(String... params) {
        ServiceCatalogClient client = new ServiceCatalogClient(this.activity);
        String json = client.getOrderProgressForService(params[0]);
        ProgressChainJsonParser parser = new ProgressChainJsonParser();
        List<OrderProgressChain> progress = null;
        try {
            // An IOException from parsing is printed and leaves progress null. A failed download
            // reaches the parser as an empty string.
            progress = parser.parseList(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return progress;
    }

    @Override
    protected void onPostExecute(List<OrderProgressChain> result) {
        // A null result shows the dialog, but the broadcast is still sent, carrying a null extra.
        if (result == null) {
            AlertDialogHelper.showDialog(this.activity);
        }
        ProgressBarHelper.setProgressVisibility(this.activity, R.id.progress, View.GONE);
        Intent i = new Intent("downloadProgressChain");
        // The cast needs the parsed list to be Serializable, or it throws ClassCastException.
        // Receivers pick the list up from the downloadProgressChain action.
        i.putExtra("progressChain", (Serializable) result);
        activity.sendBroadcast(i);
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        ProgressBarHelper.setProgressVisibility(this.activity, R.id.progress, View.VISIBLE);
        super.onPreExecute();
    }
}
