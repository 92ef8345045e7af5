/*
 * Posts a list of tab ids to the configuration service and returns the server's raw reply, which
 * holds the permissions for those tabs.
 */
package pl.dorvovio.matrix.services.settings;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class SettingsService {

    private Context context;

    public SettingsService(Context context) {
        this.context = context;
    }

    /**
     * The endpoint is the base URL from ServiceFactory with "GetTabulatorPermissions" appended.
     * The ids are serialised as a JSON array, so {"a","b"} is sent as ["a","b"] and an empty array
     * as []. The response body comes back unparsed, as DownloadData returns it.
     */
    public String getPermissionsForTabs(String[] ids) throws WebConnectionException, IOException, ServerErrorException {
        String url = ServiceFactory.getConfigurationService(context) + "GetTabulatorPermissions";

        List<String> tabsIds = Arrays.asList(ids);
        JSONArray tabsIdArray = new JSONArray(tabsIds);

        WebClient httpClient = WebClientFactory.getInstance(context, url);
        return httpClient.DownloadData(url, RequestMethodEnum.POST, tabsIdArray.toString());
    }
}
