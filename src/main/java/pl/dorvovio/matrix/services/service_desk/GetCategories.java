/*
 * Fetches service-desk categories on a background thread, turns each parsed JSON entry into a
 * Category, sorts them by display name and broadcasts the list under the
 * INCIDENT_MANAGEMENT_CATEGORIES action. doInBackground builds the list. A maintenance or server
 * error cancels the task and is stored in exception. AsyncTask then calls onCancelled instead of
 * onPostExecute, and onCancelled picks a dialog from the stored exception's type. The Activity
 * passed in is used for the connection check, the service client, the dialogs and the broadcast.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.Gson;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.dorvovio.matrix.json.support.CategoriesJsonParser;
import pl.dorvovio.matrix.model.supportArea.Category;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.fragments.service_desk.IncidentManagementFragment;

public class GetCategories extends AsyncTask<Void, Void, List<Category>> {

    private Activity context;
    /**
     * Set only in the catch blocks that also cancel the task, and read in onCancelled to choose
     * what to show; it stays null on the normal path.
     */
    private Exception exception;

    public GetCategories(Activity context) {
        this.context = context;
    }

    /**
     * Runs off the UI thread and returns the sorted list. The list is empty when the connection
     * check fails, when Gson yields null, or when a caught IOException or WebConnectionException
     * ends the try early, since those are only printed.
     */
    @Override
    protected List<Category> doInBackground(Void... params) {
        ServiceDeskService client = new ServiceDeskService(context);
        List<Category> categoriesList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (NetworkConnectionHelper.checkConnection(context, false)) {
                String resString = client.getCategories();

                // Runs on the raw response before parsing, so a MaintenanceException thrown here
                // skips Gson and the loop.
                MaintenanceException.isMaintenanceMode(resString);
                CategoriesJsonParser[] categoriesParsed = gson.fromJson(resString, CategoriesJsonParser[].class);
                // Gson returns null for null or empty input, so this check leaves the list empty
                // instead of failing in the loop.
                if (categoriesParsed != null) {
                    for (int i = 0; i < categoriesParsed.length; ++i) {
                        Category category = new Category();
                        category.setcATitemID(categoriesParsed[i].getId());
                        category.setcATdisplayName(categoriesParsed[i].getName());
                        category.setcATparentID(categoriesParsed[i].getParent());
                        category.setcATparentDisplayName(categoriesParsed[i].getParentName());
                        categoriesList.add(category);
                    }
                    // String.compareTo is case-sensitive: "Network" sorts before "hardware"
                    // because 'N' (78) is below 'h' (104).
                    Collections.sort(categoriesList, new Comparator<Category>() {
                        @Override
                        public int compare(Category lhs, Category rhs) {
                            return lhs.getcATdisplayName().compareTo(rhs.getcATdisplayName());
                        }
                    });
                }
            }
        } catch (WebConnectionException e) {
            e.printStackTrace();
        } catch (MaintenanceException e) {
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so no
            // broadcast is sent for this run.
            this.cancel(true);
            exception = e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            this.cancel(true);
            exception = e;
        }
        return categoriesList;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
    }

    @Override
    protected void onPostExecute(List<Category> categories) {
        // The same constant serves as both broadcast action and extra key, so a receiver filtering
        // on that action finds the list under that key.
        if (context != null) {
            Intent intent = new Intent(IncidentManagementFragment.INCIDENT_MANAGEMENT_CATEGORIES);
            intent.putExtra(IncidentManagementFragment.INCIDENT_MANAGEMENT_CATEGORIES, (Serializable) categories);
            context.sendBroadcast(intent);
        }
        super.onPostExecute(categories);
    }

}
