package pl.dorvovio.matrix.services.others;

import android.content.Context;

import com.brivivel.android.lib.common.utils.Log_OC;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

/**
 * Client to request the tags of the current user from the push notification service
 *
 */
public class NotificationHubGetTags {
	
	private static String TAGS_URL = null;
	private Context context;
	
	public NotificationHubGetTags(Context context) {
		this.context = context;
	}
	
	/**
	 * Method to request the list of tags of the current user
	 *
	 * @return the downloaded tags, or an error text when no web client is available
	 * @throws ServerErrorException
	 * @throws WebConnectionException
	 */
	public String getTags() throws 
		ServerErrorException,
		WebConnectionException
	{
		// The static field is rebuilt on every call, so concurrent callers overwrite each other's
		// URL; the user id is appended without encoding.
		TAGS_URL = ServiceFactory.getPushNotificationService(this.context) + 
				"tags?" + "userid=" + AccountsService.setCurrentUser().getUserId();

		WebClient client = WebClientFactory.getInstance(context, TAGS_URL);
		String data = "";
		// A missing client yields a literal error text rather than an exception, so callers must
		// not treat every return value as tag data.
		if (client == null)
			data = "invalid server data";
		else {
			try {
				data = client.DownloadData(TAGS_URL);
			} catch (Exception e) {
				Log_OC.i(NotificationHubGetTags.class.getName(), "Something goes wrong: " + e.getMessage() );
			}
		}
		
		return data;
	}

}
