/*
 * Runs a background refresh of the shared news cache in DataContext.news. onPreExecute sets the
 * loading flag, registers the task in DataContext.listOfAsyncTasks and takes the current news set.
 * doInBackground serves the saved local file when that set is empty and the load leaves it
 * non-empty; otherwise it downloads announcements, then social credentials, then Twitter and
 * Facebook posts. onPostExecute stores the result as the new cache, saves it, broadcasts
 * "REFRESH_NEWS" and deregisters the task. Maintenance, connection, I/O and server errors cancel
 * the task instead, and onCancelled shows a matching message.
 */
package pl.dorvovio.matrix.services.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.AuthenticationJsonParser;
import pl.dorvovio.matrix.json.NewsJsonParser;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class NewsDownloadTask extends AsyncTask<String, Void, List<NewsModel>> {

	private Context context = null;
	/**
	 * Set on the worker thread when a download fails and read in onCancelled to pick the message;
	 * it stays null when the task is cancelled from outside.
	 */
	private Exception exception;
	/**
	 * Filled by getNewsAuthenticationData and handed to NewsTwitterService, so it must be assigned
	 * before getFacebookTwitterNews runs.
	 */
	NewsFacebookTwitterAuthenticationData data = null;
	/**
	 * Cache snapshot taken in onPreExecute, which must therefore run before doInBackground reads
	 * it; saveResultLocal replaces it with the new result.
	 */
	HashSet<NewsModel> news = null;

	public NewsDownloadTask(Context context) {
		this.context = context;
	}

	@Override
	protected List<NewsModel> doInBackground(String... args) {
		List<NewsModel> listNews = null;

		// If the load still leaves the set empty, the code falls through to the network.
		if (DataContext.news.hasSavedFile() && news.size() == 0) {
			loaderLocalData();
			if (news.size() > 0)
				return new ArrayList<NewsModel>(news);
		}

		try {
			// The three steps share one try: if the announcement download throws, neither
			// credentials nor social posts are fetched.
			listNews = getCorpoNews();
			data = getNewsAuthenticationData();
			listNews.addAll(getFacebookTwitterNews());
		} catch (MaintenanceException e) {
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
			// partial listNews returned below is discarded.
			cancel(true);
			exception = e;
		} catch (WebConnectionException e) {
			cancel(true);
			exception = e;
		} catch (IOException e) {
			cancel(true);
			exception = e;
		} catch (ServerErrorException e) {
			cancel(true);
			exception = e;
		}
		return listNews;
	}

	public void loaderLocalData() {
		DataContext.news.load(context);
	}

	private List<NewsModel> getCorpoNews()
			throws MaintenanceException, WebConnectionException, IOException , ServerErrorException {

		return getLoggedUserNews();
	}

	/**
	 * Maintenance, connection, I/O and server errors are passed on; any other error is caught, so
	 * the call returns an empty list instead of throwing.
	 */
	private List<NewsModel> getLoggedUserNews()
			throws MaintenanceException, WebConnectionException, IOException , ServerErrorException {
		String URL_NEWS_SERVICE = ServiceFactory.getAnnouncementService(context) + "Announcements";
		final WebClient client = WebClientFactory.getInstance(context, URL_NEWS_SERVICE);
		String result = null;
		List<NewsModel> listNews;
		try {
			result = client.DownloadData(URL_NEWS_SERVICE);
			// The return value is ignored, so this line affects the flow only by throwing.
			MaintenanceException.isMaintenanceMode(result);
			listNews = (new NewsJsonParser()).parseList(result);
		} catch (Exception e) {
			// Rethrowing by cast keeps the declared checked types, so the caller can tell the
			// failure kinds apart in its separate catch blocks.
			if (e instanceof MaintenanceException)
				throw (MaintenanceException) e;
			if (e instanceof WebConnectionException)
				throw (WebConnectionException) e;
			if (e instanceof ServerErrorException)
				throw (ServerErrorException) e;
			if (e instanceof IOException)
				throw (IOException) e;
			e.printStackTrace();
			listNews = new ArrayList<NewsModel>();
		}
		return listNews;
	}

	/**
	 * A source is added only when its GlobalSettings flag equals "1". Twitter posts come before
	 * Facebook posts, and one try covers both, so a Twitter failure also skips Facebook and
	 * returns what was collected.
	 */
	private List<NewsModel> getFacebookTwitterNews() {
		NewsTwitterService twitter = new NewsTwitterService(data);
		NewsFacebookService facebook = new NewsFacebookService();
		List<NewsModel> listNews = new ArrayList<NewsModel>();
		try {
			if (GlobalSettings.getSettings().getTwitterAllowed().equals("1"))
				listNews.addAll(twitter.downloadUserTimeLine());
			if (GlobalSettings.getSettings().getFacebookAllowed().equals("1"))
				listNews.addAll(facebook.downloadTimeline(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listNews;
	}

	/**
	 * Two requests on one client: GetUserInfo gives the UserFragmentId, and GetFragmentList for
	 * that ID returns the social settings that AuthenticationJsonParser turns into credentials
	 * marked valid. On any failure data keeps its earlier value, marked invalid if non-null, and
	 * may be null.
	 */
	private NewsFacebookTwitterAuthenticationData getNewsAuthenticationData() {
		try {
			String logOnDataUrl = ServiceFactory.getUserInfoServiceURL(context)
					+ "GetUserInfo";

			WebClient httpsClient = WebClientFactory.getInstance(context,
					logOnDataUrl);
			String json = httpsClient.DownloadData(logOnDataUrl);

			JSONObject rootObject = new JSONObject(json);
			// getString throws if the key is missing, which lands in the catch below.
			String userFragmentId = rootObject.getString("UserFragmentId");

			// Get General Configuration
			String authenticationDataUrl = ServiceFactory
					.getObjectServiceURL(context)
					+ "GetFragmentList"
					+ "?dd=SPSUserClassBase&where=ID='"
					+ userFragmentId
					+ "'&columns=%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.FacebookAvailable)%20as%20IASfacebookAllowed,%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.FacebookAlias)%20as%20IASfacebookAlias,%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.FacebookAccessToken)%20as%20IASfacebookAccessToken,"
					+ "%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.TwitterAvailable)%20as%20IAStwitterAllowed,"
					+ "%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.TwitterAlias)%20as%20IAStwitterAlias,"
					+ "%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.TwitterConsumerSecret)%20as%20IAStwitterConsumerSecret,"
					+ "%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.TwitterAccessToken)%20as%20IAStwitterAccessToken,"
					+ "%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.TwitterConsumerKey)%20as%20IAStwitterConsumerKey,"
					+ "%20subquery(SPSGlobalConfigurationClassMobileApplications%20as%20gsm,%20gsm.TwitterAccessSecret)%20as%20IAStwitterAccessSecret";

			String authenticationJson = httpsClient
					.DownloadData(authenticationDataUrl);
			data = AuthenticationJsonParser.fitchTwitterData(authenticationJson);
			data.setValid(true);
		} catch (Exception e) {
			if (data != null)
				data.setValid(false);
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void onCancelled() {
		// The cached news stay; the loading flag and the task entry are cleared as after a download.
		DataContext.news.setLoadingOnProgress(false);
		DataContext.listOfAsyncTasks.remove(this);
		sendBroadcast();
		// Runs on the UI thread, so dialogs and toasts are allowed; an IOException or a null
		// exception shows nothing.
		if (exception instanceof MaintenanceException) {
			AlertDialogHelper.showDialog(context);
		}

		if (exception instanceof WebConnectionException) {
			Toast.makeText(context,
					R.string.offline_mode,
					Toast.LENGTH_SHORT).show();
		}
		
		if (exception instanceof ServerErrorException) {
			AlertDialogHelper.showServerErrorDialog(context);
		}
		
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		DataContext.news.setLoadingOnProgress(true);
		DataContext.listOfAsyncTasks.add(this);

		news = DataContext.news.getListOfNews();
	}

	@Override
	protected void onPostExecute(List<NewsModel> listModel) {
		saveResultLocal(listModel);
		sendBroadcast();
		// Removes the entry added in onPreExecute; AsyncTask calls either this method or
		// onCancelled, so only one of the two removals happens.
		DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks
				.indexOf(this));
	}

	private void saveResultLocal(List<NewsModel> listModel) {
		// The LinkedHashSet drops entries equal under NewsModel's equals and hashCode and keeps
		// first-seen order: announcements, then Twitter, then Facebook. Data served from the local
		// file is saved again here.
		news = new LinkedHashSet<NewsModel>();
		news.addAll(listModel);
		DataContext.news.setListOfNews(news);
		DataContext.news.save(context);
		DataContext.news.setLoadingOnProgress(false);
	}

	private void sendBroadcast() {
		// Sent after both success and cancellation, so receivers for this action reload either
		// way.
		Intent i = new Intent("REFRESH_NEWS");
		context.sendBroadcast(i);
	}
}
