/*
 * Fetches the asset list for the current user, or every asset when the constructor flag asks for
 * it, and returns it parsed, sorted and without duplicates. Any failure stores the exception,
 * cancels the task and returns an empty list.
 */
package pl.dorvovio.matrix.services.support;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.json.AssetsJsonParser;
import pl.dorvovio.matrix.model.supportArea.Asset;
import pl.dorvovio.matrix.services.MaintenanceException;

public class GetAssetsTask extends CallbackAsyncTask<String, Void, List<Asset>> {
    private final Context context;

    private boolean allAssets = false;

    private String userId = null;

    public GetAssetsTask(Context context, CallbackAsyncTask.Callback<List<Asset>> callback, ErrorListener errorListener,
            boolean getAllAssets) {
        super(callback, errorListener);
        allAssets = getAllAssets;
        // Read once at construction, so a later account change does not alter this task's request.
        userId = AccountsService.setCurrentUser().getUserId();
        this.context = context;
    }

    @Override
    protected List<Asset> doInBackground(String... params) {

        try {
            SupportService client = new SupportService(context);
            AssetsJsonParser parser = new AssetsJsonParser();

            String result = client.getAssets(allAssets, userId);
            MaintenanceException.isMaintenanceMode(result);
            // A null reply is treated as offline and wrapped in a plain Exception, which the last
            // catch stores.
            if (result == null) {
                throw new Exception("offline mode");
            }
            List<Asset> assetsList = parser.parseList(result);
            // TreeSet orders by Asset's natural ordering and drops any asset comparing equal to
            // one already kept.
            return new ArrayList<Asset>(new TreeSet<Asset>(assetsList));

        } catch (IOException e) {
            this.exception = e;
            this.cancel(true);
        } catch (MaintenanceException e) {
            this.exception = e;
            this.cancel(true);
        } catch (Exception e) {
            this.exception = e;
            this.cancel(true);
        }

        return new ArrayList<>();
    }
}
