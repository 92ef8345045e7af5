/*
 * Builds the requests behind the service desk screens and sends them through WebClient, returning
 * the reply text unparsed. Single-incident actions start from body(), add their fields and go
 * through post(), which appends the action name to the incident service base. Pick lists go
 * through fragmentList(), which assembles a GetFragmentList query from table, filter, columns and
 * order. The only state is the Context, which every call passes on to ServiceFactory and
 * WebClientFactory.
 */
package pl.dorvovio.matrix.services.service_desk;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.user.realmModel.Settings;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.support.SupportService;

/**
 * Client of the incident service for the service desk agent: every incident action is a JSON POST
 * to the incident service base followed by the action name (Accept, Close, Forward, ...), with the
 * incident's object id under "ObjectId" and dates in the "/Date(ms)/" form. The pick lists come
 * from GetFragmentList of the object service, with the column aliases the json.service_desk and
 * json.support row classes read. Every method but rate returns the raw reply and lets network,
 * server and JSON errors propagate to the calling task.
 */
public class ServiceDeskService {

    /**
     * Characters Uri.encode leaves alone in a query value, as SupportService does.
     */
    private static final String ALLOWED_CHARACTERS = "!*'();:&=+$,/?#[]";

    /**
     * Columns shared by the five SVMActivityPickup lists, each of which is also filtered by
     * VISIBLE_ENTRIES and sorted on Position.
     */
    private static final String PICK_LIST_COLUMNS = "ID, Value, DisplayString, Position";
    /**
     * Where text for fragmentList: only rows whose Hidden column is 0 are listed.
     */
    private static final String VISIBLE_ENTRIES = "Hidden = 0";

    /**
     * Table names go in as the dd parameter of GetFragmentList and are appended to the query
     * unencoded.
     */
    private static final String ACTIVITY_TYPES = "SVMActivityPickupActivityType";
    private static final String AVAILABILITIES = "SVMActivityPickupAvailability";
    private static final String ERROR_TYPES = "SVMActivityPickupErrorType";
    private static final String NOTIFICATION_MODES = "SVMActivityPickupNotificationMode";
    private static final String REPORTED_PER = "SVMActivityPickupReportedPer";

    /**
     * Passed on each call to ServiceFactory, WebClientFactory and SupportService; nothing else is
     * kept between calls, so their order doesn't matter.
     */
    private Context context;

    public ServiceDeskService(Context context) {
        this.context = context;
    }

    // region incident actions

    public String incidentAccept(String incident) throws IOException, WebConnectionException, ServerErrorException {
        return post("Accept", body(incident));
    }

    /**
     * Takes the incident into editing, which makes the current user responsible for it.
     */
    public String incidentEdit(String incident) throws IOException, WebConnectionException, ServerErrorException {
        return post("Edit", body(incident));
    }

    /**
     * Null ids and texts are left out of the request.
     */
    public String incidentClose(String incident, String comments, int reason, boolean sendMailToUsers, int errorType,
                                String categoryId, List<String> furtherUsers, String affectedAsset, int assetsAvailability,
                                String affectedService, int servicesAvailability)
            throws IOException, WebConnectionException, ServerErrorException {
        // Every key is put even when its value is null; Android's JSONObject.put removes the key
        // for a null value, which is how null ids and texts end up absent. The int and boolean
        // fields are always sent, 0 and false included.
        JSONObject body = body(incident);
        try {
            body.put("Comments", comments);
            body.put("Reason", reason);
            body.put("SendMailToUsers", sendMailToUsers);
            body.put("ErrorType", errorType);
            body.put("Category", categoryId);
            JSONArray users = new JSONArray();
            // A null list still sends FurtherUsers, as an empty array, so that key is always
            // present.
            if (furtherUsers != null) {
                for (String user : furtherUsers) {
                    users.put(user);
                }
            }
            body.put("FurtherUsers", users);
            body.put("AffectedAsset", affectedAsset);
            body.put("AssetAvailability", assetsAvailability);
            body.put("AffectedService", affectedService);
            body.put("ServiceAvailability", servicesAvailability);
        } catch (JSONException e) {
            // JSONException is checked; rethrowing it as IOException keeps each throws clause to
            // the errors callers already handle.
            throw new IOException(e);
        }
        return post("Close", body);
    }

    /**
     * Forwards to a person, a role, or both; a null id is left out.
     */
    public String incidentForward(String incident, String comment, String userId, String roleId)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incident);
        try {
            body.put("Comments", comment);
            // Both keys are put, and a null id drops its key, so the request names only the ids
            // actually given.
            body.put("ResponsibleUser", userId);
            body.put("ResponsibleRole", roleId);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("Forward", body);
    }

    /**
     * Merges the incident into the target; the reminder date is sent only when given.
     */
    public String incidentMerge(String incident, String targetObjectId, boolean closeMergedActivities, int reason,
                                boolean copyJournal, boolean copyAttachments, String typeId, Long reminderDate)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incident);
        try {
            body.put("TargetObjectId", targetObjectId);
            body.put("CloseMergedActivities", closeMergedActivities);
            body.put("Reason", reason);
            body.put("CopyJournal", copyJournal);
            body.put("CopyAttachments", copyAttachments);
            body.put("TypeId", typeId);
            // reminderDate is a boxed Long so null can mean no reminder; any given value, 0
            // included, is sent through date().
            if (reminderDate != null) {
                body.put("ReminderDate", date(reminderDate));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("Merge", body);
    }

    /**
     * Sends the edited incident data under the incident's own field names; the deadline is the
     * text the form holds.
     */
    public String incidentModifyData(String incidentObjectId, String subject, String categoryId, String description,
                                     String urgencyId, String impactId, String slaId, String notifyResponsible,
                                     String entryBy, String deadline)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incidentObjectId);
        try {
            // All nine fields are strings: an empty text is sent as "" while a null one leaves its
            // key out.
            body.put("Subject", subject);
            body.put("Category", categoryId);
            body.put("Description", description);
            body.put("Urgency", urgencyId);
            body.put("Impact", impactId);
            body.put("SLA", slaId);
            body.put("NotifyResponsible", notifyResponsible);
            body.put("ReportedPer", entryBy);
            body.put("Deadline", deadline);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("ModifyData", body);
    }

    public String incidentModifyUser(String incidentObjectId, String userForIncident, String assetId, String serviceId,
                                     String affectedAssetId, String affectedServiceId, String notificationTypeId,
                                     String userReachableAt)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incidentObjectId);
        try {
            // Only ObjectId names the incident; the other seven keys carry the form's choices
            // under the server's field names.
            body.put("User", userForIncident);
            body.put("Asset", assetId);
            body.put("Service", serviceId);
            body.put("AffectedAsset", affectedAssetId);
            body.put("AffectedService", affectedServiceId);
            body.put("NotificationMode", notificationTypeId);
            body.put("ReachableAt", userReachableAt);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("ModifyUser", body);
    }

    /**
     * A reminder date of 0 or less means no reminder and is left out.
     */
    public String incidentPause(String incident, int reason, String comment, boolean escalateWhilePaused, long reminderDate)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incident);
        try {
            body.put("Reason", reason);
            body.put("Comments", comment);
            body.put("EscalateWhilePaused", escalateWhilePaused);
            // The reminder is a primitive long here, so the test for 0 or less takes the place of
            // the null check incidentMerge uses.
            if (reminderDate > 0) {
                body.put("ReminderDate", date(reminderDate));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("Pause", body);
    }

    /**
     * Rates a closed incident through SupportService.rate, which only prints a failure and then
     * returns null.
     */
    public String rate(String objectId, String reason, int rate) throws IOException, WebConnectionException, ServerErrorException {
        // A new SupportService is made per call with this context; its reply, or null, is handed
        // back unchanged, so callers test for null here, unlike for the other methods.
        return new SupportService(context).rate(objectId, reason, rate);
    }

    /**
     * Reopens all the incidents in one request.
     */
    public String incidentReopen(String[] objectIds, String reason) throws IOException, WebConnectionException, ServerErrorException {
        // No ObjectId here: the ids go as an ObjectIds array, so body() isn't used, and a null
        // array sends an empty one.
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            if (objectIds != null) {
                for (String id : objectIds) {
                    ids.put(id);
                }
            }
            body.put("ObjectIds", ids);
            body.put("Reason", reason);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("Reopen", body);
    }

    /**
     * Hands the incident back to the first level.
     */
    public String incidentReturn(String incident, String comment) throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incident);
        try {
            body.put("Comments", comment);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("Return", body);
    }

    /**
     * Books worked time on the incident; begin and end are epoch milliseconds.
     */
    public String incidentTrackTime(String incident, int minutes, long beginTime, long endTime, String activityType, String comment)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incident);
        try {
            body.put("Minutes", minutes);
            // Both ends are always sent through date(); Minutes is sent as given and isn't derived
            // from them.
            body.put("Begin", date(beginTime));
            body.put("End", date(endTime));
            body.put("ActivityType", activityType);
            // The comment goes under Description, not under Comments as in the other actions.
            body.put("Description", comment);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("TrackTime", body);
    }

    public String addJournalEntry(String incident, String comment, boolean visibleInPortal)
            throws IOException, WebConnectionException, ServerErrorException {
        JSONObject body = body(incident);
        try {
            body.put("Comments", comment);
            body.put("VisibleInPortal", visibleInPortal);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("AddJournalEntry", body);
    }

    /**
     * Shows or hides an existing journal entry in the portal.
     */
    public String updateJournalEntry(String journalId, boolean visibleInPortal)
            throws IOException, WebConnectionException, ServerErrorException {
        // Keyed by the journal entry's Id rather than an incident ObjectId, so body() isn't used.
        JSONObject body = new JSONObject();
        try {
            body.put("Id", journalId);
            body.put("VisibleInPortal", visibleInPortal);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return post("UpdateJournalEntry", body);
    }

    /**
     * The time tracking entries of the incident, a JSON array of TimeTrack.
     */
    public String getTimeTrackForIncident(String incident) throws IOException, WebConnectionException, ServerErrorException {
        return post("GetTimeTrackForIncident", body(incident));
    }

    // endregion

    // region pick lists

    public String getActivityTypes() throws IOException, WebConnectionException, ServerErrorException {
        // With base B this asks for B +
        // "GetFragmentList?dd=SVMActivityPickupActivityType&where=Hidden%20=%200&columns=ID,%20Value,%20DisplayString,%20Position&orderBy=Position";
        // Uri.encode turns spaces into %20 and keeps the allowed "=" and ",".
        return fragmentList(ACTIVITY_TYPES, VISIBLE_ENTRIES, PICK_LIST_COLUMNS, "Position");
    }

    public String getAvailability() throws IOException, WebConnectionException, ServerErrorException {
        return fragmentList(AVAILABILITIES, VISIBLE_ENTRIES, PICK_LIST_COLUMNS, "Position");
    }

    public String getErrorTypes() throws IOException, WebConnectionException, ServerErrorException {
        return fragmentList(ERROR_TYPES, VISIBLE_ENTRIES, PICK_LIST_COLUMNS, "Position");
    }

    public String getNotification() throws IOException, WebConnectionException, ServerErrorException {
        return fragmentList(NOTIFICATION_MODES, VISIBLE_ENTRIES, PICK_LIST_COLUMNS, "Position");
    }

    /**
     * The ways an incident can be reported (phone, mail, ...); the entry with value 0 is "by
     * phone".
     */
    public String getReported() throws IOException, WebConnectionException, ServerErrorException {
        return fragmentList(REPORTED_PER, VISIBLE_ENTRIES, PICK_LIST_COLUMNS, "Position");
    }

    public String getSLA() throws IOException, WebConnectionException, ServerErrorException {
        // No visibility filter for SLAs; Name comes back as DisplayString and the order uses that
        // alias.
        return fragmentList("SVMServiceLevelAgreementClassBase", null, "ID, Name as DisplayString", "DisplayString");
    }

    /**
     * All incident categories with their parents, for CategoriesJsonParser.
     */
    public String getCategories() throws IOException, WebConnectionException, ServerErrorException {
        // Parent.Name follows the parent reference, so each row carries its parent's name as
        // ParentName next to the Parent id.
        return fragmentList("SPSScCategoryClassBase", null, "ID, Name, Parent, Parent.Name as ParentName", "Name");
    }

    /**
     * The users an incident can be given to, leaving out the user states the settings exclude.
     */
    public String getResponsiblePersons() throws IOException, WebConnectionException, ServerErrorException {
        // Null means no where parameter, so every user is listed.
        String where = null;
        Settings settings = GlobalSettings.getSettings();
        // The settings text goes into the clause as it stands: "2, 5" gives
        // "T(SPSCommonClassBase).State NOT IN (2, 5)"; null settings or a null or blank text leave
        // the filter off.
        if (settings != null && settings.getExcludeUsersWhereStatusIn() != null
                && !settings.getExcludeUsersWhereStatusIn().trim().isEmpty()) {
            where = "T(SPSCommonClassBase).State NOT IN (" + settings.getExcludeUsersWhereStatusIn() + ")";
        }
        return fragmentList("SPSUserClassBase", where, "ID, FirstName, LastName", "LastName");
    }

    public String getResponsibleRole() throws IOException, WebConnectionException, ServerErrorException {
        // ID and Name come back as RoleID and RoleName, sorted on the alias.
        return fragmentList("SPSScRoleClassBase", null, "ID as RoleID, Name as RoleName", "RoleName");
    }

    /**
     * The assets of the given user; with a null user every asset.
     */
    public String getAffectedAndReportedAssets(String userId) throws IOException, WebConnectionException, ServerErrorException {
        String where = null;
        // The id is quoted through quoteLiteral: "a'b" gives "AssignedUser = 'a''b'".
        if (userId != null) {
            where = "AssignedUser = '" + quoteLiteral(userId) + "'";
        }
        // orderBy is null, so no orderBy parameter is sent and the rows come in whatever order the
        // server returns.
        return fragmentList("SPSAssetClassBase", where,
                "ID, T(SPSComputerClassBase).Name as DisplayString, T(SPSAssetClassBase).SKU.Name as DisplayExpression, InventoryNumber as Value",
                null);
    }

    public String getAffectedAndReportedServices() throws IOException, WebConnectionException, ServerErrorException {
        // ServiceNumber and IconPath are renamed to ArticleID and SSPImagePath so the rows carry
        // those names; the list is sorted on Name.
        return fragmentList("SVCServiceClassBase", null,
                "ID, Name, ServiceNumber as ArticleID, Description, IconPath as SSPImagePath", "Name");
    }

    // endregion

    private JSONObject body(String incident) throws IOException {
        // Starting body of every single-incident action; callers add their fields to the returned
        // object. A null incident leaves ObjectId out, as put drops null values.
        JSONObject body = new JSONObject();
        try {
            body.put("ObjectId", incident);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return body;
    }

    private String post(String action, JSONObject body) throws IOException, WebConnectionException, ServerErrorException {
        // The base is fetched on every call and the action name appended with no separator, so the
        // base has to end where an action name can follow.
        String url = ServiceFactory.getIncidentService(context) + action;
        // The client is obtained for this exact URL; DownloadData sends the body by POST, returns
        // the reply text and passes its exceptions through.
        WebClient client = WebClientFactory.getInstance(context, url);
        return client.DownloadData(url, RequestMethodEnum.POST, body);
    }

    private String fragmentList(String table, String where, String columns, String orderBy)
            throws IOException, WebConnectionException, ServerErrorException {
        // Parameters are added in a fixed order: dd first, then where and orderBy only when not
        // null, with columns always present.
        StringBuilder url = new StringBuilder(ServiceFactory.getObjectServiceURL(context));
        url.append("GetFragmentList?dd=").append(table);
        // Only the where, columns and orderBy values are encoded; the table name is taken as
        // given.
        if (where != null) {
            url.append("&where=").append(Uri.encode(where, ALLOWED_CHARACTERS));
        }
        url.append("&columns=").append(Uri.encode(columns, ALLOWED_CHARACTERS));
        if (orderBy != null) {
            url.append("&orderBy=").append(Uri.encode(orderBy, ALLOWED_CHARACTERS));
        }
        String address = url.toString();
        WebClient client = WebClientFactory.getInstance(context, address);
        // Sent by GET with no body; the reply is the list's raw JSON text.
        return client.DownloadData(address, RequestMethodEnum.GET);
    }

    private static String date(long millis) {
        // 1400000000000 gives "/Date(1400000000000)/"; the number is written as it is, with no
        // zone offset.
        return "/Date(" + millis + ")/";
    }

    /**
     * Doubles single quotes so the value can stand inside a quoted literal of a where clause.
     */
    private static String quoteLiteral(String value) {
        // Only single quotes change: "it's" gives "it''s". A null value throws
        // NullPointerException, which the caller's null check avoids.
        return value.replace("'", "''");
    }
}
