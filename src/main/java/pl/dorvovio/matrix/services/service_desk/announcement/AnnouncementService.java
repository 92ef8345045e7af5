/*
 * Wraps the announcement endpoints. Each method appends an action name to the base URL from
 * ServiceFactory.getAnnouncementService, gets a WebClient for it from WebClientFactory, sends the
 * request and returns the raw reply text after a maintenance check. Connection, maintenance, IO
 * and server errors are logged and rethrown to the calling task. Errors building the JSON body and
 * any other exception are only logged, and the method then returns whatever reply it had read,
 * which starts as an empty string.
 */
package pl.dorvovio.matrix.services.service_desk.announcement;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class AnnouncementService {

    /**
     * Passed to ServiceFactory and WebClientFactory on every call.
     */
    private Context context = null;

    public AnnouncementService(Context context) {
        this.context = context;
    }

    /**
     * Lists announcements for the given user by posting {"UserId": userId} to the GetAnnouncements
     * action.
     */
    public String getAnnoucements(String userId) throws WebConnectionException, MaintenanceException, IOException, ServerErrorException {

        String serviceUrl = ServiceFactory.getAnnouncementService(this.context) + "GetAnnouncements";
        String jsonObjectString = "";

        WebClient webClient = WebClientFactory.getInstance(this.context, serviceUrl);

        try {
            JSONObject params = new JSONObject();
            params.put("UserId", userId);

            jsonObjectString = webClient.DownloadData(
                    serviceUrl,
                    RequestMethodEnum.POST,
                    params);

            // Runs inside the try; a maintenance reply is passed on to the caller by the catch
            // below.
            MaintenanceException.isMaintenanceMode(jsonObjectString);

        } catch (JSONException e) {
            // A failure building the request body is logged, and the method returns an empty
            // string.
            e.printStackTrace();
        } catch (WebConnectionException | MaintenanceException | IOException | ServerErrorException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            // Any unexpected exception is only logged; the method returns the reply read so far,
            // or "" if none was read.
            e.printStackTrace();
        }

        return jsonObjectString;
    }

    public String deleteAnnoucement(String newsId) throws WebConnectionException, MaintenanceException, IOException, ServerErrorException {

        String serviceUrl = ServiceFactory.getAnnouncementService(this.context) + "Delete";
        String response = "";

        // The client is obtained for the base URL, before the query string is appended below.
        WebClient webClient = WebClientFactory.getInstance(this.context, serviceUrl);

        try {
            // Example: newsId "42" gives the base URL followed by "Delete?objectId=42"; the id is
            // appended exactly as given.
            serviceUrl += "?objectId=" + newsId;

            // Uses the one-argument DownloadData overload with only the URL, unlike the JSON POST
            // calls in this class.
            response = webClient.DownloadData(serviceUrl);
            MaintenanceException.isMaintenanceMode(response);

        } catch (WebConnectionException | MaintenanceException | IOException | ServerErrorException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    public String createAnnoucement(Announcement announcement) throws WebConnectionException, MaintenanceException, IOException, ServerErrorException {
        String serviceUrl = ServiceFactory.getAnnouncementService(this.context) + "Create";
        String jsonObjectString = "";

        WebClient webClient = WebClientFactory.getInstance(this.context, serviceUrl);

        try {
            JSONObject params = new JSONObject();
            params.put("Subject", announcement.getSubject());
            params.put("Message", announcement.getMessage());
            params.put("Visibility", announcement.getVisibility());
            // Dates are wrapped as "/Date(n)/" around the getter's value; for example a
            // visibleFrom of 1500 becomes "/Date(1500)/". getVisibleTo supplies the VisibleUntil
            // key.
            params.put("VisibleFrom", "/Date(" + announcement.getVisibleFrom() + ")/");
            params.put("VisibleUntil", "/Date(" + announcement.getVisibleTo() + ")/");
            params.put("IsRestricted", announcement.isRestricted());

            jsonObjectString = webClient.DownloadData(
                    serviceUrl,
                    RequestMethodEnum.POST,
                    params);

            MaintenanceException.isMaintenanceMode(jsonObjectString);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebConnectionException | MaintenanceException | IOException | ServerErrorException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjectString;
    }

    public String editAnnoucement(Announcement announcement) throws WebConnectionException, MaintenanceException, IOException, ServerErrorException {

        String serviceUrl = ServiceFactory.getAnnouncementService(this.context) + "Update";
        String jsonObjectString = "";

        WebClient webClient = WebClientFactory.getInstance(this.context, serviceUrl);

        try {
            JSONObject params = new JSONObject();
            // Same body as createAnnoucement plus ObjectId, which names the announcement that the
            // Update action changes.
            params.put("ObjectId", announcement.getId());
            params.put("Subject", announcement.getSubject());
            params.put("Message", announcement.getMessage());
            params.put("Visibility", announcement.getVisibility());
            params.put("VisibleFrom", "/Date(" + announcement.getVisibleFrom() + ")/");
            params.put("VisibleUntil", "/Date(" + announcement.getVisibleTo() + ")/");
            params.put("IsRestricted", announcement.isRestricted());

            jsonObjectString = webClient.DownloadData(
                    serviceUrl,
                    RequestMethodEnum.POST,
                    params);

            MaintenanceException.isMaintenanceMode(jsonObjectString);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebConnectionException | MaintenanceException | IOException | ServerErrorException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObjectString;
    }

}
