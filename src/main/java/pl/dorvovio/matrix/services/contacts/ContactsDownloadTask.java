/*
 * Pages through the user directory on a background thread, collecting ContactsModel objects with
 * ContactsJsonParser. The rows are then sorted so that headers can be inserted by initial.
 * onPostExecute turns the sorted list into list rows with headers, hands the plain list to the
 * dashboard and the rows to DataContext.contacts. onCancelled shows a message for the stored
 * exception and broadcasts the refresh intents itself. Both paths call finish.
 */
package pl.dorvovio.matrix.services.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.ContactsJsonParser;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.contacts.ContactHeader;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.activities.contacts.ContactController;
import pl.dorvovio.matrix.view.fragments.contacts.ContactsListFragment;

/**
 * Downloads the user directory (GetFragmentList of SPSUserClassBase, with the US... column aliases
 * ContactsJsonParser reads) page by page, sorts the contacts by last and first name and replaces
 * the contact section with them. The section then stores them and broadcasts REFRESH_CONTACTS,
 * contacts_widget_refresh and downloadContactsList. Whoever shows a loading state sets it before
 * starting the task; the task clears it and leaves the shared task list when it ends.
 */
public class ContactsDownloadTask extends AsyncTask<String, Void, List<ContactsModel>> {

    /**
     * Sent as the count of each request. A page shorter than this ends the paging.
     */
    public static final int PAGE_SIZE = 500;

    /**
     * The column list with the aliases the parser expects. Renaming an alias here means the parser
     * must read the new name.
     */
    private static final String COLUMNS = "ID, [Expression-ObjectID], DisplayString as DisplayExpression,"
            + " FirstName as USfirstName, LastName as USlastName, Photo as USimagePath, Position as USjobPosition,"
            + " mailAddress as USmailAddress, T(SPSCommonClassBase).CostCenter as UScostCenterID,"
            + " businessPhone as USbusinessPhone, MobilePhone as USmobilePhone,"
            + " T(SPSAddressClassBase).Street as USstreet, T(SPSAddressClassBase).ZIP as USzipCode,"
            + " T(SPSAddressClassBase).City as UScity, T(SPSAddressClassBase).Country as UScountry,"
            + " T(SPSCommonClassBase).Location.Country as UScountryID, Gender as USgender,"
            + " T(SPSCommonClassBase).State as USstate";

    /**
     * Characters Uri.encode leaves alone in a query value, as SupportService does.
     */
    private static final String ALLOWED_CHARACTERS = "!*'();:&=+$,/?#[]";

    /**
     * The activity passed in, or the one ActivityMediator holds. It serves both the requests and
     * the messages.
     */
    private Context context;
    private Exception exception;

    public ContactsDownloadTask(Activity activity) {
        this.context = activity;
    }

    public ContactsDownloadTask(ContactController controller) {
        this.context = ActivityMediator.getInstance().getActivity();
    }

    public ContactsDownloadTask(ContactController controller, ContactsListFragment listFragment) {
        this(controller);
    }

    @Override
    protected List<ContactsModel> doInBackground(String... params) {
        List<ContactsModel> contacts = new ArrayList<>();
        ContactsJsonParser parser = new ContactsJsonParser();
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Row offset of the next page, advanced by the number of rows actually received.
            int start = 0;
            while (!isCancelled()) {
                String json = downloadPage(start);
                MaintenanceException.isMaintenanceMode(json);
                // An empty reply ends paging rather than failing.
                if (json == null || json.trim().isEmpty()) {
                    break;
                }
                // The tree is read only to count rows; the parser reads the same JSON text on its
                // own.
                JsonNode rows = mapper.readTree(json);
                if (rows == null || !rows.isArray() || rows.size() == 0) {
                    break;
                }
                contacts.addAll(parser.parseList(json));
                // For example, 1200 contacts are read at starts 0, 500 and 1000, and the 200-row
                // page ends it. With exactly 1000, the third request returns an empty array and
                // the check above ends it.
                if (rows.size() < PAGE_SIZE) {
                    break;
                }
                start += rows.size();
            }
        } catch (MaintenanceException e) {
            exception = e;
            cancel(true);
        } catch (WebConnectionException e) {
            exception = e;
            cancel(true);
        } catch (IOException e) {
            exception = e;
            cancel(true);
        } catch (ServerErrorException e) {
            exception = e;
            cancel(true);
        }

        // The section inserts a header whenever the initial rises, so the list must be in order.
        Collections.sort(contacts, new Comparator<ContactsModel>() {
            @Override
            public int compare(ContactsModel lhs, ContactsModel rhs) {
                // Names are compared upper-cased, so the order ignores case. A null name counts as
                // empty and sorts first.
                int result = key(lhs.getLastName()).compareTo(key(rhs.getLastName()));
                if (result == 0) {
                    result = key(lhs.getFirstName()).compareTo(key(rhs.getFirstName()));
                }
                return result;
            }
        });
        return contacts;
    }

    private static String key(String name) {
        return name == null ? "" : name.toUpperCase();
    }

    private String downloadPage(int start) throws WebConnectionException, ServerErrorException, IOException {
        // Uri.encode escapes everything except unreserved characters and ALLOWED_CHARACTERS.
        // Spaces therefore become %20 while commas, brackets and parentheses stay literal.
        String url = ServiceFactory.getObjectServiceURL(context) + "GetFragmentList?dd=SPSUserClassBase"
                + "&columns=" + Uri.encode(COLUMNS, ALLOWED_CHARACTERS)
                + "&orderBy=" + Uri.encode("USlastName, USfirstName", ALLOWED_CHARACTERS)
                + "&start=" + start + "&count=" + PAGE_SIZE;
        WebClient client = WebClientFactory.getInstance(context, url);
        return client.DownloadData(url, RequestMethodEnum.GET);
    }

    @Override
    protected void onCancelled() {
        // The loading state is cleared before any dialog or snackbar is shown.
        finish();
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(context);
        }
        // The snackbar needs an Activity window, so a plain Context gets no offline message.
        if (exception instanceof WebConnectionException && context instanceof Activity) {
            Snackbar.make(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException) {
            AlertDialogHelper.showServerErrorDialog(context);
        }
        // Lets the screens waiting for the list stop their progress.
        if (context != null) {
            context.sendBroadcast(new Intent("contacts_widget_refresh"));
            context.sendBroadcast(new Intent("REFRESH_CONTACTS"));
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(List<ContactsModel> result) {
        // The full list holds the rows of the shown list: a header before each new initial of the last names.
        List<ContactListItem> items = new ArrayList<ContactListItem>();
        String previous = null;
        for (ContactsModel contact : result) {
            // The header is the upper-cased first letter of the last name, or a space when it is
            // empty. For example, Adams, adler and Brown give the headers A and B, with both A
            // names under A.
            String initial = key(contact.getLastName()).isEmpty() ? " " : key(contact.getLastName()).substring(0, 1);
            // Because the list is sorted the same way, each initial forms one run and gets exactly
            // one header.
            if (!initial.equals(previous)) {
                ContactHeader header = new ContactHeader();
                header.setHeader(initial);
                items.add(header);
                previous = initial;
            }
            items.add(contact);
        }
        DataContext.contacts.clear();
        // The dashboard's employees widget (ContactsWidgetFragment) shows them too, once the section is saved.
        DataContext.dashboard.getSectionModel().setNewestEmployees(result);
        // The section receives the rows with headers; it then stores them and sends its
        // broadcasts.
        DataContext.contacts.addContactList(items, context);
        finish();
        super.onPostExecute(result);
    }

    /**
     * Runs on both end paths. It clears the contacts loading flag and removes one registration of
     * this task, if present.
     */
    private void finish() {
        DataContext.contacts.setLoadingOnProgress(false);
        int index = DataContext.listOfAsyncTasks.indexOf(this);
        if (index != -1) {
            DataContext.listOfAsyncTasks.remove(index);
        }
    }
}
