/*
 * Loads the current user's announcements on a background thread and parses the JSON array into
 * Announcement objects with Gson. It stores them on the service desk section model and then saves
 * the section. Each handled failure cancels the task and is stored, so onCancelled shows the
 * matching message. On success, onPostExecute broadcasts "announcementRefreshed".
 */
package pl.dorvovio.matrix.services.service_desk.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Announcement;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class GetAnnouncements extends AsyncTask<Void, Void, List<Announcement>> {

    private Exception exception;
    private Context context;

    public GetAnnouncements(Context context) {
        this.context = context;
    }

    @Override
    protected List<Announcement> doInBackground(Void... params) {

        // Starts empty, so a failed request still returns an empty list.
        List<Announcement> list = new ArrayList<>();
        AnnouncementService as = new AnnouncementService(this.context);

        try {
            // The user id comes from AccountsService.setCurrentUser().getUserId(), so the request
            // always targets the current account.
            String json = as.getAnnoucements(AccountsService.setCurrentUser().getUserId());
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds Announcement objects
            // rather than untyped maps.
            Type datasetListType = new TypeToken<Collection<Announcement>>() {}.getType();
            // Gson returns null for an empty reply, which is also what arrives when
            // getAnnoucements swallows an error and returns "".
            list = gson.fromJson(json, datasetListType);
        } catch (WebConnectionException | MaintenanceException | IOException | ServerErrorException e) {
            cancel(true);
            exception = e;
        }

        // The model list is replaced only when parsing gave a non-null list and no failure was
        // stored; the braceless if covers just the next line, so the save below runs in every
        // case.
        if (list != null && exception == null)
        DataContext.serviceDesk.getSectionModel().setAnnouncementList(list);
        DataContext.serviceDesk.save(this.context);

        return list;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
		if (exception instanceof MaintenanceException)
			AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());

		if (exception instanceof WebConnectionException)
			Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();

		if (exception instanceof ServerErrorException)
			AlertDialogHelper.showServerErrorDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(List<Announcement> list) {
        // Sent only on success, with an action that differs from the "refreshAnnouncement" action
        // the create and update tasks send.
        Intent i = new Intent("announcementRefreshed");
        context.sendBroadcast(i);
        super.onPostExecute(list);
    }
}
