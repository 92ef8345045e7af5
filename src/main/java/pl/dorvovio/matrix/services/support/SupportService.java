/*
 * Builds requests for a support-ticket backend and returns the server's raw reply, mostly as a
 * JSON string and, for file content, as an InputStream. Two URL families are used: object-service
 * GetFragmentList queries, whose filter and column list travel in the query string as dd, where
 * and columns, and incident-service actions that take a JSONObject body by POST. Each method takes
 * a base URL from ServiceFactory, asks WebClientFactory for a WebClient bound to the full URL, and
 * sends one request through it. Methods that read the current user call
 * AccountsService.setCurrentUser first. Many methods catch failures, print them and return null,
 * so callers must handle a null reply.
 */
package pl.dorvovio.matrix.services.support;

import android.content.Context;
import android.net.Uri;

import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.utils.SubqueryBuilder;

public class SupportService {
    private String TAG = "SUPPORT";
    /**
     * Passed to ServiceFactory and WebClientFactory by every method except getAttachmentFile,
     * which uses the Context given as its own argument.
     */
    private Context context;
    /**
     * Page size for ticket lists; the two GetFragmentList ticket queries below carry the same 40
     * written directly into their count parameter.
     */
    public static final int NUMBER_OF_DOWNLOADED_TICKETS = 40;
    /**
     * Overwritten by both GetFragmentList ticket downloads, so it holds whichever of those URLs
     * was built most recently.
     */
    private String supportDataUrl = null;

    /**
     * Compared against T(SPSCommonClassBase).State in getWhere for TicketTypes.OPEN; kept as a
     * String because it is concatenated straight into the where text.
     */
    private static final String OPEN_TICKET_STATUS = "200";
    /**
     * Used by getWhere for TicketTypes.CLOSE in the same way as OPEN_TICKET_STATUS.
     */
    private static final String CLOSED_TICKET_STATUS = "204";

    public SupportService(Context context) {
        this.context = context;
    }

    /**
     * Lists tickets that belong to the current user as initiator or attached user, newest first,
     * as a GetFragmentList query.
     */
    public String downloadTickets() throws WebConnectionException, ServerErrorException {

        // getCurrentUser is read three times in the next statement, so the current user has to be
        // set here first.
        AccountsService.setCurrentUser();

        // The query string is already percent-encoded (%20 for spaces, %3C%3E for the not-equal
        // operator) and is sent unchanged, so new text spliced into it must be encoded the same
        // way. The user id appears three times: as Initiator, inside the attached-users subquery,
        // and inside the INCallowRating subquery. That CASE column yields '1' only when the state
        // is 204, the reason is not 10001, and no rating by this user was created after
        // ClosedDate; otherwise it yields '0'. The column aliases carry prefixes such as INC, US
        // and CAT; start, count and ordering are fixed at the end.
        supportDataUrl = ServiceFactory.getObjectServiceURL(context)
                + "GetFragmentList?dd=SPSActivityClassBase&where=(Initiator%20=%20'"+AccountsService.getCurrentUser().getUserId()+"'%20or%20EXISTS(SUBQUERY([SchemaRelation-SPSActivityClassBase2SPSUserClassBase]%20AS%20A,%20A.ID,%20base.ID%20=%20A.AttachedUsers%20And%20A.AttachedActivities=%20'"+AccountsService.getCurrentUser().getUserId()+"')))%20And%20UsedInTypeSPSActivityTypeIncident%20IS%20NOT%20NULL&columns=Subject%20as%20INCsubject,TicketNumber%20as%20INCitemNumber,CreatedDate%20as%20INCcreatedOn,T(SPSRatingSummaryClassBase).Average%20as%20INCrate,ClosedDate%20as%20INCclosedOn,T(SPSCommonClassBase).TypeID%20as%20INCtypeID,CASE%20WHEN%20(T(SPSCommonClassBase)[State%20=%20204%20AND%20Reason%20%3C%3E%2010001]%20AND%20NOT%20EXISTS(SUBQUERY(SPSRatingClassBase%20As%20R,%20R.ID,%20R.[Expression-ObjectID]%20=%20base.[Expression-ObjectID]%20AND%20R.User%20=%20'"+AccountsService.getCurrentUser().getUserId()+"'%20AND%20base.ClosedDate%20%3C%20R.CreatedDate)))%20THEN%20'1'%20ELSE%20'0'%20END%20as%20INCallowRating,DescriptionHTML%20as%20INCbody,Initiator%20as%20INCInitiatorID,Impact.DisplayString%20as%20INCimpactDisplayName,Urgency.DisplayString%20as%20INCurgencyDisplayName,Category.Name%20as%20INCcategoryDisplayName,Creator.LastName%20as%20INCcontactLastName,Creator.FirstName%20as%20INCcontactFirstName,Creator.Photo%20as%20INCimagePath,T(SPSCommonClassBase).State.ID%20as%20STitemID,T(SPSCommonClassBase).State.Value%20as%20STitemNumber,T(SPSCommonClassBase).State.DisplayString%20as%20STdisplayName,T(SPSCommonClassBase).Reason.ID%20as%20REitemID,T(SPSCommonClassBase).Reason.Value%20as%20REitemNumber,T(SPSCommonClassBase).Reason.DisplayString%20as%20REdisplayName,T(SPSCommonClassBase).Reason.Position%20as%20REposition,T(SPSCommonClassBase).Reason.State%20as%20REstate,Priority.ID%20as%20PRitemID,Priority.Priority%20as%20PRitemNumber,Priority.Description%20as%20PRdisplayName,AcceptedDate%20as%20INCDacceptedOn,Description%20as%20INCDbody,DescriptionHTML%20as%20INCDhtmlBody,SolutionHTML%20as%20INCDhtmlSolutionText,Solution%20as%20INCDsolutionText,SLA.Name%20as%20INCDslaName,Initiator.ID%20as%20USUitemID,Initiator.FirstName%20as%20USUfirstName,Initiator.LastName%20as%20USUlastName,Initiator.Photo%20as%20USUimagePath,Initiator.T(SPSCommonClassBase).CostCenter%20as%20USUcostCenterID,Initiator.T(SPSCommonClassBase).Location%20as%20USUlocationID,Initiator.T(SPSCommonClassBase).Location.Country%20as%20USUcountryID,Initiator.Position%20as%20USUjobPosition,Initiator.mailAddress%20as%20USUmailAddress,Initiator.Department%20as%20USUdepartment,Initiator.businessPhone%20as%20USUbusinessPhone,Initiator.MobilePhone%20as%20USUmobilePhone,Initiator.Gender%20as%20USUgender,Initiator.Company%20as%20USUcompany,Initiator.T(SPSAddressClassBase).Country%20as%20USUcountry,Initiator.T(SPSAddressClassBase).City%20as%20USUcity,Initiator.T(SPSAddressClassBase).ZIP%20as%20USUzipCode,Initiator.T(SPSAddressClassBase).Street%20as%20USUstreet,Creator.ID%20as%20USCitemID,Creator.FirstName%20as%20USCfirstName,Creator.LastName%20as%20USClastName,Creator.Photo%20as%20USCimagePath,Creator.T(SPSCommonClassBase).CostCenter%20as%20USCcostCenterID,Creator.T(SPSCommonClassBase).Location%20as%20USClocationID,Creator.T(SPSCommonClassBase).Location.Country%20as%20USCcountryID,Creator.Position%20as%20USCjobPosition,Creator.mailAddress%20as%20USCmailAddress,Creator.Department%20as%20USCdepartment,Creator.businessPhone%20as%20USCbusinessPhone,Creator.MobilePhone%20as%20USCmobilePhone,Creator.Gender%20as%20USCgender,Creator.Company%20as%20USCcompany,Creator.T(SPSAddressClassBase).Country%20as%20USCcountry,Creator.T(SPSAddressClassBase).City%20as%20USCcity,Creator.T(SPSAddressClassBase).ZIP%20as%20USCzipCode,Creator.T(SPSAddressClassBase).Street%20as%20USCstreet,Recipient.ID%20as%20USRitemID,Recipient.FirstName%20as%20USRfirstName,Recipient.LastName%20as%20USRlastName,Recipient.Photo%20as%20USRimagePath,Recipient.T(SPSCommonClassBase).CostCenter%20as%20USRcostCenterID,Recipient.T(SPSCommonClassBase).Location%20as%20USRlocationID,Recipient.T(SPSCommonClassBase).Location.Country%20as%20USRcountryID,Recipient.Position%20as%20USRjobPosition,Recipient.mailAddress%20as%20USRmailAddress,Recipient.Department%20as%20USRdepartment,Recipient.businessPhone%20as%20USRbusinessPhone,Recipient.MobilePhone%20as%20USRmobilePhone,Recipient.Gender%20as%20USRgender,Recipient.Company%20as%20USRcompany,Recipient.T(SPSAddressClassBase).Country%20as%20USRcountry,Recipient.T(SPSAddressClassBase).City%20as%20USRcity,Recipient.T(SPSAddressClassBase).ZIP%20as%20USRzipCode,Recipient.T(SPSAddressClassBase).Street%20as%20USRstreet,Category.Name%20as%20CATdisplayName,Category.ID%20as%20CATitemID,Category.DefaultImpact%20as%20CATdefaultImpact,Category.DefaultUrgency%20as%20CATdefaultUrgency,Category.DefaultPriority%20as%20CATdefaultPriority,Category.Parent%20as%20CATparentID,Category.Parent.Name%20as%20CATparentDisplayName,Urgency.ID%20as%20URitemID,Urgency.Value%20as%20URitemNumber,Urgency.DisplayString%20as%20URdisplayName,Urgency.Position%20as%20URposition,Impact.ID%20as%20IMPitemID,Impact.Value%20as%20IMPitemNumber,Impact.DisplayString%20as%20IMPdisplayName,Impact.Position%20as%20IMPposition&start=0&count=40&orderBy=INCcreatedOn,%20desc";

        // Goes through executeQuery, so a failed download yields null instead of an exception.
        return executeQuery(supportDataUrl);
    }

    /**
     * Fetches the ticket whose Expression-ObjectID equals id, using the same column list as the
     * user's ticket list.
     */
    public String downloadTicketsById(String id)
            throws WebConnectionException, ServerErrorException {

        // The id is quoted before it is encoded, so "a'b" becomes a''b and then a''b with %27 for
        // each apostrophe, and the apostrophes stay inside the literal. Here the user id for the
        // rating subquery comes from the value setCurrentUser returns, not from a separate
        // getCurrentUser call.
        supportDataUrl = ServiceFactory.getObjectServiceURL(context)
                + "GetFragmentList?dd=SPSActivityClassBase&where=([Expression-ObjectID]%20=%20'"
                + Uri.encode(quoteLiteral(id))
                + "')"
                + "&columns=Subject%20as%20INCsubject,TicketNumber%20as%20INCitemNumber,CreatedDate%20as%20INCcreatedOn,T(SPSRatingSummaryClassBase).Average%20as%20INCrate,ClosedDate%20as%20INCclosedOn,T(SPSCommonClassBase).TypeID%20as%20INCtypeID,CASE%20WHEN%20(T(SPSCommonClassBase)[State%20=%20204%20AND%20Reason%20%3C%3E%2010001]%20AND%20NOT%20EXISTS(SUBQUERY(SPSRatingClassBase%20As%20R,%20R.ID,%20R.[Expression-ObjectID]%20=%20base.[Expression-ObjectID]%20AND%20R.User%20=%20'"+AccountsService.setCurrentUser().getUserId()+"'%20AND%20base.ClosedDate%20%3C%20R.CreatedDate)))%20THEN%20'1'%20ELSE%20'0'%20END%20as%20INCallowRating,DescriptionHTML%20as%20INCbody,Initiator%20as%20INCInitiatorID,Impact.DisplayString%20as%20INCimpactDisplayName,Urgency.DisplayString%20as%20INCurgencyDisplayName,Category.Name%20as%20INCcategoryDisplayName,Creator.LastName%20as%20INCcontactLastName,Creator.FirstName%20as%20INCcontactFirstName,Creator.Photo%20as%20INCimagePath,T(SPSCommonClassBase).State.ID%20as%20STitemID,T(SPSCommonClassBase).State.Value%20as%20STitemNumber,T(SPSCommonClassBase).State.DisplayString%20as%20STdisplayName,T(SPSCommonClassBase).Reason.ID%20as%20REitemID,T(SPSCommonClassBase).Reason.Value%20as%20REitemNumber,T(SPSCommonClassBase).Reason.DisplayString%20as%20REdisplayName,T(SPSCommonClassBase).Reason.Position%20as%20REposition,T(SPSCommonClassBase).Reason.State%20as%20REstate,Priority.ID%20as%20PRitemID,Priority.Priority%20as%20PRitemNumber,Priority.Description%20as%20PRdisplayName,AcceptedDate%20as%20INCDacceptedOn,Description%20as%20INCDbody,DescriptionHTML%20as%20INCDhtmlBody,SolutionHTML%20as%20INCDhtmlSolutionText,Solution%20as%20INCDsolutionText,SLA.Name%20as%20INCDslaName,Initiator.ID%20as%20USUitemID,Initiator.FirstName%20as%20USUfirstName,Initiator.LastName%20as%20USUlastName,Initiator.Photo%20as%20USUimagePath,Initiator.T(SPSCommonClassBase).CostCenter%20as%20USUcostCenterID,Initiator.T(SPSCommonClassBase).Location%20as%20USUlocationID,Initiator.T(SPSCommonClassBase).Location.Country%20as%20USUcountryID,Initiator.Position%20as%20USUjobPosition,Initiator.mailAddress%20as%20USUmailAddress,Initiator.Department%20as%20USUdepartment,Initiator.businessPhone%20as%20USUbusinessPhone,Initiator.MobilePhone%20as%20USUmobilePhone,Initiator.Gender%20as%20USUgender,Initiator.Company%20as%20USUcompany,Initiator.T(SPSAddressClassBase).Country%20as%20USUcountry,Initiator.T(SPSAddressClassBase).City%20as%20USUcity,Initiator.T(SPSAddressClassBase).ZIP%20as%20USUzipCode,Initiator.T(SPSAddressClassBase).Street%20as%20USUstreet,Creator.ID%20as%20USCitemID,Creator.FirstName%20as%20USCfirstName,Creator.LastName%20as%20USClastName,Creator.Photo%20as%20USCimagePath,Creator.T(SPSCommonClassBase).CostCenter%20as%20USCcostCenterID,Creator.T(SPSCommonClassBase).Location%20as%20USClocationID,Creator.T(SPSCommonClassBase).Location.Country%20as%20USCcountryID,Creator.Position%20as%20USCjobPosition,Creator.mailAddress%20as%20USCmailAddress,Creator.Department%20as%20USCdepartment,Creator.businessPhone%20as%20USCbusinessPhone,Creator.MobilePhone%20as%20USCmobilePhone,Creator.Gender%20as%20USCgender,Creator.Company%20as%20USCcompany,Creator.T(SPSAddressClassBase).Country%20as%20USCcountry,Creator.T(SPSAddressClassBase).City%20as%20USCcity,Creator.T(SPSAddressClassBase).ZIP%20as%20USCzipCode,Creator.T(SPSAddressClassBase).Street%20as%20USCstreet,Recipient.ID%20as%20USRitemID,Recipient.FirstName%20as%20USRfirstName,Recipient.LastName%20as%20USRlastName,Recipient.Photo%20as%20USRimagePath,Recipient.T(SPSCommonClassBase).CostCenter%20as%20USRcostCenterID,Recipient.T(SPSCommonClassBase).Location%20as%20USRlocationID,Recipient.T(SPSCommonClassBase).Location.Country%20as%20USRcountryID,Recipient.Position%20as%20USRjobPosition,Recipient.mailAddress%20as%20USRmailAddress,Recipient.Department%20as%20USRdepartment,Recipient.businessPhone%20as%20USRbusinessPhone,Recipient.MobilePhone%20as%20USRmobilePhone,Recipient.Gender%20as%20USRgender,Recipient.Company%20as%20USRcompany,Recipient.T(SPSAddressClassBase).Country%20as%20USRcountry,Recipient.T(SPSAddressClassBase).City%20as%20USRcity,Recipient.T(SPSAddressClassBase).ZIP%20as%20USRzipCode,Recipient.T(SPSAddressClassBase).Street%20as%20USRstreet,Category.Name%20as%20CATdisplayName,Category.ID%20as%20CATitemID,Category.DefaultImpact%20as%20CATdefaultImpact,Category.DefaultUrgency%20as%20CATdefaultUrgency,Category.DefaultPriority%20as%20CATdefaultPriority,Category.Parent%20as%20CATparentID,Category.Parent.Name%20as%20CATparentDisplayName,Urgency.ID%20as%20URitemID,Urgency.Value%20as%20URitemNumber,Urgency.DisplayString%20as%20URdisplayName,Urgency.Position%20as%20URposition,Impact.ID%20as%20IMPitemID,Impact.Value%20as%20IMPitemNumber,Impact.DisplayString%20as%20IMPdisplayName,Impact.Position%20as%20IMPposition&start=0&count=40&orderBy=INCcreatedOn,%20desc";

        return executeQuery(supportDataUrl);
    }

    /**
     * Requests one page of incidents from the incident service with a JSON body instead of a
     * query-string filter.
     */
    public String downloadTickets(int page,int size,String userId) throws ServerErrorException {
        // Built outside the try block, so a failure while getting the service URL is not caught
        // below.
        String DASHBOARD_URL = ServiceFactory.getIncidentService(context)+"GetIncidentsForMobile";
        String result = null;
        try {
            JSONObject obj = new JSONObject();

            obj.put("OrderBy","CreatedDate, desc");
            // page and size are passed through unchanged as Start and Count; no offset is computed
            // here.
            obj.put("Start",page);
            obj.put("Count",size);
            // UserId is included only when it is non-null; when it is null the body has just
            // OrderBy, Start and Count.
            if (userId != null) {
                obj.put("UserId",userId);
            }

            WebClient client = WebClientFactory.getInstance(context, DASHBOARD_URL);
            // DownloadData takes the URL, the method and the body, and its reply string becomes
            // the return value.
            result = client.DownloadData(DASHBOARD_URL, RequestMethodEnum.POST,obj);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebConnectionException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // The final catch takes every remaining Exception, so any failure inside the try block
            // ends with result still null.
            e.printStackTrace();
        }

        return result;
    }
    /**
     * Same endpoint as the paged overload, but it filters by period and type through getWhere and
     * sends no Start or Count.
     */
    public String downloadTickets(TicketPeriod period, TicketTypes type) {
        String DASHBOARD_URL = ServiceFactory.getIncidentService(context)+"GetIncidentsForMobile";
        String result = null;
        try {
            JSONObject obj = new JSONObject();

            // getWhere can return an empty string, and that string is stored under "Where" as it
            // is.
            obj.put("Where",getWhere(period,type));
            obj.put("OrderBy","CreatedDate, desc");

            WebClient client = WebClientFactory.getInstance(context, DASHBOARD_URL);
            result = client.DownloadData(DASHBOARD_URL, RequestMethodEnum.POST,obj);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebConnectionException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
     * get single ticket by its ID
     */
    public String downloadTicketById(String incidentId) {
        // Queries the incident service for one record; the body has only a Where on ID.
        String DASHBOARD_URL = ServiceFactory.getIncidentService(context)+"GetIncidentsForMobile";
        String result = null;
        try {
            JSONObject obj = new JSONObject();

            // Wraps the quoted id in single quotes; for example, id x'1 produces ID='x''1'.
            obj.put("Where","ID='"+ quoteLiteral(incidentId) +"'");
            WebClient client = WebClientFactory.getInstance(context, DASHBOARD_URL);
            result = client.DownloadData(DASHBOARD_URL, RequestMethodEnum.POST,obj);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WebConnectionException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Picks a where fragment by type first and then by period. With type ALL and period WEEK it
     * returns (ClosedDate >= DateAdd(day, -7, GetDate())). With OPEN it filters CreatedDate and
     * adds State = 200. With CLOSE it filters ClosedDate and adds State = 204. Type ALL together
     * with period ALL falls through every branch to "". The day count is written as "-" followed
     * by getValue(), so DAY gives -1.
     */
    private String getWhere(TicketPeriod period, TicketTypes type) {
        return (type == TicketTypes.ALL && period != TicketPeriod.ALL) ?
        "(ClosedDate >= DateAdd(day, "+"-"+period.getValue()+", GetDate()))"
            :(type == TicketTypes.OPEN)?
            "(CreatedDate >= DateAdd(day, "+"-"+period.getValue()+", GetDate()) AND T(SPSCommonClassBase).State = "+OPEN_TICKET_STATUS+")"
            :(type == TicketTypes.CLOSE)?
            "(ClosedDate >= DateAdd(day, "+"-"+period.getValue()+", GetDate()) AND T(SPSCommonClassBase).State = "+CLOSED_TICKET_STATUS+")"
                :"";
    }

    /**
     * Each constant carries the number of days that getWhere subtracts from the current date; ALL
     * carries 0.
     */
    public enum TicketPeriod{
        DAY(1),
        WEEK(7),
        MONTH(28),
        ALL(0);

        private int value;

        TicketPeriod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Selects one of the three getWhere branches; ALL relies on the period to decide whether any
     * filter is produced.
     */
    public enum TicketTypes{
        OPEN,
        CLOSE,
        ALL;
    }


    /**
     * POSTs the given JSONObject to the incident service's Create action and returns the server
     * reply.
     */
    public String createTask(JSONObject object) throws IOException, WebConnectionException, ServerErrorException {

        String supportCreateTask = ServiceFactory.getIncidentService(context) + "Create";
        WebClient client = WebClientFactory.getInstance(context, supportCreateTask);
        String s = null;
        try {
            // The object is sent as given, so the caller has to fill every field the server
            // expects.
            s = client.DownloadData(supportCreateTask, RequestMethodEnum.POST,object);
        }catch (ServerErrorException e){
            // Only ServerErrorException is passed on to the caller; any other Exception from
            // DownloadData is printed and s stays null.
            throw e;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * The server response is discarded. A refused withdrawal or a failed connection is rethrown, so
     * the caller can tell it apart from success; other failures are only printed.
     */
    public void withdraw(JSONObject object) throws WebConnectionException, ServerErrorException {
        // The Withdraw URL is built and the client is obtained outside the try block, so failures
        // there propagate directly.
        String supportWithdraw = ServiceFactory.getIncidentService(context) + "Withdraw";
        WebClient client = WebClientFactory.getInstance(context, supportWithdraw);
        try {
            // The return value is not stored; see the method's comment for which exceptions leave
            // this method.
            client.DownloadData(supportWithdraw, RequestMethodEnum.POST,object);
        } catch (WebConnectionException | ServerErrorException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a file to the object with the given id through AddAttachment and returns the reply,
     * which is also logged.
     */
    public String addAttachment(File file, String objectId, String fileName,String comment) throws IOException, WebConnectionException {
        String url = ServiceFactory.getObjectServiceURL(context) + "AddAttachment";
        String result = null;
        try{
            // All whitespace is stripped from the file name instead of being encoded. For example,
            // "my file.png" is sent as "myfile.png". The name is then URL-encoded, and objectId is
            // appended as it is.
            url =url + "?fileName=" + Uri.encode(fileName.replaceAll("\\s", ""));
            // objectId is appended without encoding, so any reserved characters in it reach the
            // URL unchanged.
            url =url + "&objectId=" + objectId;
            // This same typeId is sent by deleteAttachment, getAttachments and getAttachmentFile,
            // so all four work on the same attachment type.
            url =url + "&typeId=fe098714-ac94-47f1-9724-df5bac86b3fb";
            // A null or empty comment leaves the Comment parameter out altogether; any other value
            // is URL-encoded.
            if(comment!=null && !comment.isEmpty())
                url =url + "&Comment=" + Uri.encode(comment);

            WebClient httpClient = WebClientFactory.getInstance(context,url);
            // SendData posts the file content to the finished URL; the metadata travels only in
            // the query string.
            result =httpClient.SendData(url,RequestMethodEnum.POST,file);

            // Runs only if SendData returned without throwing.
            Log_OC.i("attachments", result);

        } catch (ServerErrorException e) {
            // Only ServerErrorException is caught, so it makes the method return null; IOException
            // and WebConnectionException propagate to the caller.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes an attachment by its file id and owning object id through RemoveAttachment, using
     * GET.
     */
    public String deleteAttachment(String fileId, String objectId) throws IOException, WebConnectionException {
        String url = ServiceFactory.getObjectServiceURL(context) + "RemoveAttachment";

        String result = null;
        try{
            // Both ids are appended without encoding.
            url =url + "?fileId=" + fileId;
            url =url + "&objectId=" + objectId;
            url =url + "&typeId=fe098714-ac94-47f1-9724-df5bac86b3fb";

            WebClient httpClient = WebClientFactory.getInstance(context,url);
            // ServerErrorException is caught below and leaves result null; other exceptions
            // propagate.
            result =httpClient.DownloadData(url,RequestMethodEnum.GET);

        } catch (ServerErrorException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a rating for an incident and returns the server reply.
     */
    public String rate(String objectId,String reason,int rate) throws WebConnectionException {
        String supportRate = ServiceFactory.getIncidentService(context) + "Rate";
        JSONObject rateObj = new JSONObject();
        String result = null;
        try {
            // The JSON keys are Id, Comments and Rate; rate is sent as a number and reason as
            // given, including null.
            rateObj.put("Id", objectId);
            rateObj.put("Comments", reason);
            rateObj.put("Rate", rate);

            WebClient httpClient = WebClientFactory.getInstance(context,supportRate);
            // Every exception inside the try block, JSONException included, is printed, so the
            // method returns null on any failure there.
            result =httpClient.DownloadData(supportRate,RequestMethodEnum.POST, rateObj);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Lists the attachments of one object through GetObjectAttachments.
     */
    public String getAttachments(String id) throws WebConnectionException {
        String attachmentsUrl = ServiceFactory.getObjectServiceURL(context)+"GetObjectAttachments";
        String result = null;
        attachmentsUrl =attachmentsUrl + "?typeId=fe098714-ac94-47f1-9724-df5bac86b3fb";
        // The id is appended without encoding.
        attachmentsUrl =attachmentsUrl + "&objectId=" + id;

        WebClient httpClient =WebClientFactory.getInstance(context, attachmentsUrl);
        try {
            // Any Exception from DownloadData is printed and the method returns null.
            result = httpClient.DownloadData(attachmentsUrl,RequestMethodEnum.GET);
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Fetches the journal list of one object; the incident argument is used as objectId without
     * encoding.
     */
    public String getJournal(String incident) throws WebConnectionException {
        String journalUrl = ServiceFactory.getObjectServiceURL(context)+"GetJournalList";
        String result = null;
        journalUrl =journalUrl + "?objectId=" + incident;

        WebClient httpClient =WebClientFactory.getInstance(context, journalUrl);
        try {
            result = httpClient.DownloadData(journalUrl,RequestMethodEnum.GET);
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the file content of an attachment as a stream. It uses its context argument in place
     * of the field, and its query keys are capitalized (FileID, ObjectID, TypeID), unlike the
     * other attachment calls.
     */
    public InputStream getAttachmentFile(Context context,String fileId,String objectId) throws WebConnectionException {
        String url= ServiceFactory.getAttachmentFileURL(context);
        InputStream result = null;
        url =url + "?FileID=" + fileId;
        url =url + "&ObjectID=" + objectId;
        url =url + "&TypeID=fe098714-ac94-47f1-9724-df5bac86b3fb";

        WebClient httpClient =WebClientFactory.getInstance(context, url);
        try {
            // The stream comes straight from DownloadStream; on any Exception it is printed and
            // null is returned.
            result = httpClient.DownloadStream(url);
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Loads the quick-call templates the current user may see and returns the raw GetFragmentList
     * reply.
     */
    public String getIncidentTemplates() throws WebConnectionException {
        AccountsService.setCurrentUser();

        // Eight SubqueryBuilder.build pairs, each a source expression and an alias, are joined
        // with commas. The joined list is appended to the URL without further encoding.
        String columns = String.format(
                "%s,%s,%s,%s,%s,%s,%s,%s",
                SubqueryBuilder.build("T(SPSActivityTemplateClassBase).Name","displayName"),
                SubqueryBuilder.build("T(SPSActivityTemplateClassBase).Summary","summary"),
                SubqueryBuilder.build("T(SPSActivityTemplateClassBase).Description","body"),
                SubqueryBuilder.build("T(SPSActivityTemplateClassBase).Category.Name","categoryName"),
                SubqueryBuilder.build("T(SPSActivityTemplateClassBase).Category.ID","categoryItemID"),
                SubqueryBuilder.build("Impact","categoryDefaultImpact"),
                SubqueryBuilder.build("Urgency","categoryDefaultUrgency"),
                SubqueryBuilder.build("T(SPSActivityTemplateClassBase).Priority","categoryDefaultPriority")
                );

        String userId = AccountsService.getCurrentUser().getUserId();

        // Three %s slots take the user id. A template matches if Restricted=0, or if one of three
        // EXISTS chains links it to the user: through org units whose members include the user,
        // through a direct user relation, or through a role whose security role lists the user in
        // MemberOf.
        String whereFormat = "(Restricted=0"
                + " OR"
                + " EXISTS("
                + " Subquery([SchemaRelation-SPSQuickCallClassBase2SPSOrgUnitClassBase] as sub"
                + ", sub.ID, sub.OrgUnits=base.ID"
                + " AND"
                + " EXISTS(Subquery([SPSOrgUnitClassBase] as ou"
                + ", ou.ID, ou.ID=sub.QuickCallTemplates"
                + " AND"
                + " EXISTS(Subquery([SPSCommonClassBase] as com"
                + ", com.ID, com.OU=ou.ID AND com.T(SPSUserClassBase).ID=\'%s\')))))"
                + ") OR EXISTS("
                + " Subquery([SchemaRelation-SPSQuickCallClassBase2SPSUserClassBase] as sub"
                + ", sub.ID, sub.Users=base.ID AND EXISTS(Subquery([SPSUserClassBase] as user"
                + ", user.ID, user.ID=sub.QuickCallTemplates"
                + " AND user.ID=\'%s\')))"
                + ") OR EXISTS("
                + " Subquery([SchemaRelation-SPSQuickCallClassBase2SPSScRoleClassBase] as sub"
                + ", sub.ID, sub.Roles=base.ID AND EXISTS(Subquery([SPSScRoleClassBase] as rol"
                + ", rol.ID, rol.ID=sub.QuickCallTemplates"
                + " AND EXISTS(Subquery([SchemaRelation-SPSSecurityClassRole2SPSUserClassBase] as sub1"
                + ", sub1.ID, sub1.Members=rol.T(SPSSecurityClassRole).ID"
                + " AND sub1.MemberOf=\'%s\')))))))";

        // The same userId fills all three slots, so the argument count must match the number of %s
        // in whereFormat.
        String whereClause = String.format(whereFormat, userId, userId, userId);
        // Uri.encode leaves the characters in its second argument unencoded and percent-encodes
        // the rest, so spaces become %20 while brackets, quotes, parentheses and = stay as they
        // are.
        String url = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SPSQuickCallClassBase&where="
                + Uri.encode(whereClause, "!*\'();:&=+$,/?#[]") + "&columns="
                + columns;

        WebClient client = WebClientFactory.getInstance(context, url);

        String result = null;
        try {
            // The single-argument DownloadData is used here; any Exception is printed and null is
            // returned.
            result = client.DownloadData(url);
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the urgency pick-list entries whose Hidden flag is 0, with UR-prefixed aliases.
     */
    public String getIncidentUrgency() throws WebConnectionException {
        String format = "%s,%s,%s,%s";
        String columns = String.format(format,
                SubqueryBuilder.build("ID", "URitemID"),
                SubqueryBuilder.build("Value", "URitemNumber"),
                SubqueryBuilder.build("DisplayString", "URdisplayName"),
                SubqueryBuilder.build("Position", "URposition"));

        format = "(Hidden=0)";
        // The format has no % specifiers, so the result is just (Hidden=0).
        String whereClause = String.format(format);

        // (Hidden=0) uses only letters, digits and allowed characters, so encoding leaves it
        // unchanged.
        String url = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SVMActivityPickupUrgency&where="
                + Uri.encode(whereClause, "!*\'();:&=+$,/?#[]") + "&columns="
                + columns;

        WebClient client = WebClientFactory.getInstance(context, url);

        String result = null;
        try {
            result = client.DownloadData(url);
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Same query shape as getIncidentUrgency, on the impact pick-list with IMP-prefixed aliases.
     */
    public String getIncidentImpact() throws IOException, WebConnectionException, ServerErrorException {
        String format = "%s,%s,%s,%s";
        String columns = String.format(format,
                SubqueryBuilder.build("ID", "IMPitemID"),
                SubqueryBuilder.build("Value", "IMPitemNumber"),
                SubqueryBuilder.build("DisplayString", "IMPdisplayName"),
                SubqueryBuilder.build("Position", "IMPposition"));

        format = "(Hidden=0)";
        String whereClause = String.format(format);

        String url = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SVMActivityPickupImpact&where="
                + Uri.encode(whereClause, "!*\'();:&=+$,/?#[]") + "&columns="
                + columns;

        WebClient client = WebClientFactory.getInstance(context, url);

        // There is no try block here, so every exception from the client reaches the caller
        // instead of becoming null.
        return client.DownloadData(url);
    }

    /**
     * Fetches the categories found under the configured default category, with CAT-prefixed
     * aliases; failures propagate.
     */
    public String getIncidentCategorise() throws IOException, WebConnectionException, ServerErrorException {

        String format = "%s,%s,%s,%s,%s,%s";
        String columns = String.format(format,
                SubqueryBuilder.build("Name", "CATdisplayName"),
                SubqueryBuilder.build("ID", "CATitemID"),
                SubqueryBuilder.build("DefaultImpact", "CATdefaultImpact"),
                SubqueryBuilder.build("DefaultUrgency", "CATdefaultUrgency"),
                SubqueryBuilder.build("DefaultPriority", "CATdefaultPriority"),
                SubqueryBuilder.build("Parent", "CATparentID"));

        // Read from GlobalSettings on every call and inserted between single quotes without
        // quoting.
        String defaultCategory = GlobalSettings.getSettings().getDefaultCategoryIncidents();

        // Recursive(Parent).ID compares the category's parent chain with the default category id.
        String url = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SPSScCategoryClassBase&where="
                + Uri.encode("Recursive(Parent).ID=\'" + defaultCategory + "\'", "!*\'();:&=+$,/?#[]") + "&columns="
                + columns;

        WebClient client = WebClientFactory.getInstance(context, url);

        return client.DownloadData(url);
    }

    /**
     * Lists assets of the listed device types that are not in an excluded state and have a name or
     * a manufacturer name, either for everyone or for one user.
     */
    public String getAssets(boolean allAssets,String userId) throws WebConnectionException, ServerErrorException {
        // Must run before getCurrentUser in the per-user branch.
        AccountsService.setCurrentUser();

        String service = "GetFragmentList";
        String table = "SPSAssetClassBase";
        String columns = String.format("%s,%s,%s,%s,%s,%s",
                SubqueryBuilder.build("T(SPSComputerClassBase).Name","displayName"),
                SubqueryBuilder.build("InventoryNumber","InventoryNumber"),
                SubqueryBuilder.build("T(SPSAssetClassBase).SKU.Model","Model"),
                SubqueryBuilder.build("T(SPSAssetClassBase).SKU.Name","SkuName"),
                SubqueryBuilder.build("T(SPSAssetClassBase).SKU.Manufacturer.Name","SkuManufacturerName"),
                SubqueryBuilder.build("T(SPSTargetingClassTarget).ID","targerId")
        );

        String where ;
        // The excluded states come from GlobalSettings and are inserted raw inside not in (...),
        // so the setting has to be a ready-made list.
        if (allAssets){
            where = String.format("((COALESCE(UsedInTypeSPSAssetTypeMobile, UsedInTypeSPSAssetTypeSIM, UsedInTypeSPSAssetTypeNetworkDevice, UsedInTypeSPSAssetTypeSpecialDevice, UsedInTypeSPSComputerType, UsedInTypeSPSMonitorType, UsedInTypeSPSPrinterType, UsedInTypeSPSAssetTypeGenericPeripheralDevice, UsedInTypeSPSAssetType) IS NOT NULL) AND T(SPSCommonClassBase).State not in (%s) And (T(SPSComputerClassBase).Name is not null or T(SPSAssetClassBase).SKU.Manufacturer.Name is not null ))",GlobalSettings.getSettings().getExcludeUsersWhereStatusIn());
        }else{

            String logedInUserID = AccountsService.getCurrentUser().getUserId();
            // A null userId means the logged-in user. The chosen id is quoted and used twice,
            // matching either AssignedUser or the owner of an assigned account.
            if (userId==null) {
                userId=logedInUserID;
            }

            where = String.format("((COALESCE(UsedInTypeSPSAssetTypeMobile, UsedInTypeSPSAssetTypeSIM, UsedInTypeSPSAssetTypeNetworkDevice, UsedInTypeSPSAssetTypeSpecialDevice, UsedInTypeSPSComputerType, UsedInTypeSPSMonitorType, UsedInTypeSPSPrinterType, UsedInTypeSPSAssetTypeGenericPeripheralDevice, UsedInTypeSPSAssetType) IS NOT NULL) AND T(SPSCommonClassBase).State not in (%s) And (T(SPSComputerClassBase).Name is not null or T(SPSAssetClassBase).SKU.Manufacturer.Name is not null) And (AssignedUser = '%s' OR T(SPSComputerClassBase).AssignedAccounts.Owner.ID='%s'))",GlobalSettings.getSettings().getExcludeUsersWhereStatusIn(),quoteLiteral(userId),quoteLiteral(userId));
        }

        // The where clause is encoded with the same allowed set as the other GetFragmentList
        // builders; the columns are appended as built.
        String url = ServiceFactory.getObjectServiceURL(context) + service + "?dd="+table+"&where=" + Uri.encode(where, "!*\'();:&=+$,/?#[]") + "&columns="+columns;
        // Logs the full request URL at error level, whatever the outcome.
        Log_OC.e("ASSETS",url);
        return executeQuery(url);

    }

    /**
     * Doubles each apostrophe so a value can sit inside a '...' literal; "O'Neil" becomes
     * "O''Neil". A null value stays null, so concatenation then yields the text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shared GET helper for the GetFragmentList calls: it gets a client for the URL and downloads
     * it. Any Exception from DownloadData is printed and null is returned, so callers get null
     * rather than the declared exceptions for a failed download.
     */
    private String executeQuery(String url) throws WebConnectionException, ServerErrorException {
        WebClient httpsClient = WebClientFactory.getInstance(context, url);

        String json = null;
        try {
            json = httpsClient.DownloadData(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Lists the reasons of one object state group, selected by stateCode.
     */
    public String getReasons(StateCode stateCode) throws WebConnectionException {

        String url = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList";
        String result = null;
        // ONHOLD maps to 203 and CLOSED to 204; a null stateCode leaves 0 in the query.
        int stateCodeInt=0;
        if (stateCode == StateCode.ONHOLD){
            stateCodeInt=203;
        }
        if (stateCode == StateCode.CLOSED){
            stateCodeInt=204;
        }

        String table = "?dd=SPSCommonPickupObjectStateReason";
        // Pre-encoded: %3D is = and %20 is a space, so ONHOLD gives (StateGroup=7 And State=203).
        String whereClause = "&where=(StateGroup%3D7%20And%20State%3D"+stateCodeInt+")";
        String columns = "&columns=Value,DisplayString,Position,State";
        url = url+table+whereClause+columns;

        WebClient httpClient = WebClientFactory.getInstance(context, url);

        try {
            result = httpClient.DownloadData(url, RequestMethodEnum.GET);
        } catch (ServerErrorException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Selects the state number that getReasons puts into its query.
     */
    public enum StateCode {
	    ONHOLD,
	    CLOSED
	}
}
