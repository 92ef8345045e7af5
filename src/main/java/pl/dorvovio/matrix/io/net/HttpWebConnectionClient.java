/*
 * Performs authenticated HTTP calls against the Service Store server and turns authentication
 * failures into a logout flow with a blocking dialog. The constructor installs a process-wide
 * hostname verifier and a TLS context, and every request hands that context's socket factory to
 * TrustAllHurlStack. Each download or send method builds Basic credentials from the current
 * ServiceStoreAccount, adds language and accept headers, checks the status through
 * ServerErrorException.isError and maps IOExceptions onto the app's own exceptions. On an "Auth"
 * failure, logoutFinal logs the account out, and showErrorDialog, guarded by the static
 * dialogShown flag, clears cached data and routes the user to logon or back to the start screen.
 */
package pl.dorvovio.matrix.io.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.dataManagement.databaseManagement.UserData;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.trustall.Request;
import pl.dorvovio.matrix.io.net.trustall.TrustAllHurlStack;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.services.ConnectionTimeoutException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.utils.BitmapDecoder;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.Matrix42Application;
import pl.dorvovio.matrix.view.activities.LogonActivity;
import pl.dorvovio.matrix.view.activities.RemoteConfiguration;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.activities.settings.SettingsActivity;

public class HttpWebConnectionClient implements WebClient {
	/**
	 * Static, so it is shared by every instance and at most one error dialog is queued at a time;
	 * showErrorDialog sets it after posting a dialog, and only a button click resets it.
	 */
	private static boolean dialogShown = false;
    /**
     * Captured at class load, before init replaces the default, so the wrapper installed in init
     * delegates to the platform check instead of calling itself.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
    /**
     * TLS context built in init; every request method takes its socket factory, and it stays null
     * if building it throws.
     */
    private SSLContext context = null;

    /**
     * Used to open preferences and, cast to Activity, to show dialogs and navigate; its concrete
     * activity type also decides how an auth failure is handled.
     */
    private Context mContext;

	/**
	 * init runs before mContext is set; it touches only static connection defaults and the context
	 * field.
	 */
	public HttpWebConnectionClient(Context activity, final String url) {
		init(url);
        mContext = activity;
    }

    /**
     * Replaces the static defaults for every HttpsURLConnection in the process, so the url of the
     * most recently constructed client governs hostname checks for all of them.
     */
    private void init(final String url) {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            public boolean verify(String hostname, SSLSession session) {
                // Both conditions must hold: the configured url must begin with the presented
                // hostname, and the platform verifier must accept the session.
                return url.startsWith(hostname) && PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
            }
        });

        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make the context fall back to the platform's
            // default managers.
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The local is assigned to the field only here, so when either exception is caught the
        // exceptions are printed and the field is left null.
        this.context = context;
    }

	/**
	 * Returns the response body as text; when no account exists or an auth failure is handled by
	 * logging out, the caller gets the empty string or the body already read instead of an
	 * exception.
	 */
	@Override
	/*
	 * Downloads string data from given url
	 */
	public String DownloadData(String url) throws ClientProtocolException,
			WebConnectionException, ServerErrorException {
		
		String answer = "";
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		
		try {
            ServiceStoreAccount serviceStoreAcocunt;
            // An account still being created takes precedence when it is a ServiceStoreAccount;
            // otherwise the stored Service Store account is used.
            if (AccountsService.getCurrentlyCreatedAccount() != null && AccountsService.getCurrentlyCreatedAccount() instanceof ServiceStoreAccount) {
                serviceStoreAcocunt = (ServiceStoreAccount) AccountsService.getCurrentlyCreatedAccount();
            } else {
                serviceStoreAcocunt = AccountsService.getServiceStoreAccount();
            }


			// With no account at all, mContext is treated as an Activity, the user is logged out
			// and "" is returned without any request.
			if (serviceStoreAcocunt == null) {
				logoutFinal(AccountType.ServiceStore, (Activity) mContext);
				return answer;
			}

			String autorization = "";
			String login = "";

			// A name containing "@" is sent as is; otherwise the domain is prefixed, so domain
			// "CORP" and name "jdoe" give CORP\jdoe. The other request methods always use the
			// domain form.
			if (serviceStoreAcocunt.getName().contains("@")) {
				login = serviceStoreAcocunt.getName();
			} else {
				login = serviceStoreAcocunt.getDomain() + "\\" + serviceStoreAcocunt.getName();
			}

			autorization = getB64Auth(login, serviceStoreAcocunt.getPassword());


            Request request = new Request(url);
            Map<String, String> map = new HashMap<String, String>();

            String culture = generateCulture();
            map.put("Accept-Language", culture);
            map.put("Accept", "application/json");

			map.put("Authorization", autorization);

            request.setHeaders(map);
            // A new stack is built for each call, reusing the socket factory of the context
            // created in init.
            TrustAllHurlStack httpRequestFactory = new TrustAllHurlStack(null, context.getSocketFactory());

            // Runs right before the request, so any failure it raises stops the call before
            // network I/O.
            WebConnectionException.isWebConnection();
            httpResponse = httpRequestFactory.performRequest(request, null);

			httpEntity = httpResponse.getEntity();
			// The body is read before the status check, so after a handled auth failure the method
			// still returns that body.
			answer = EntityUtils.toString(httpEntity);


			try {
				int code = httpResponse.getStatusLine().getStatusCode();
				// The catch below shows this check can raise WebConnectionException; reaching the
				// next line means the status passed, and the stored failed-login credentials are
				// emptied.
				ServerErrorException.isError(code);
				clearFailedLogin();
			} catch (WebConnectionException webConnectionException) {
				// In an ordinary activity an "Auth" failure records the configured credentials and
				// logs out; in LogonActivity or SettingsActivity it is rethrown so that screen can
				// report it. Any other WebConnectionException is also rethrown, carrying the
				// message "Auth".
				if ("Auth".equals(webConnectionException.getMessage()) && mContext instanceof Activity) {
					if (!(mContext instanceof LogonActivity) && !(mContext instanceof SettingsActivity)) {
						saveFailedLogin();
						logoutFinal(AccountType.ServiceStore, (Activity) mContext);
					} else {
						throw new WebConnectionException("Auth");
					}
				} else {
					throw new WebConnectionException("Auth");
				}
			}
		} catch (IOException e) {
			// Only an UnknownHostException whose message starts with the resolver text maps to
			// ServerErrorException; every other non-timeout IOException, including other
			// UnknownHostExceptions, becomes a credentials WebConnectionException.
			if (e instanceof UnknownHostException && e.getMessage().startsWith("Unable to resolve host")){
				throw new ServerErrorException();
			} else if (!(e instanceof SocketTimeoutException)) {
				throw new WebConnectionException("We could not find your credentials. Please try again");
			} else {
				// timeouts are only logged, the caller gets an empty answer
				try {
					throw new ConnectionTimeoutException();
				} catch (ConnectionTimeoutException ex) {
					ex.printStackTrace();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return answer;
	}

	/**
	 * Joins the five configured settings with colons, e.g. "user:pw:server:dom:443", encodes the
	 * result in Base64 and stores it with failed_last_login set to true.
	 */
	private void saveFailedLogin() {
		String username = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName);
		String password = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePassword);
		String server = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreServer);
		String domain = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreDomain);
		String port = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePort);

		String credentials = username +  ":" +
				password +  ":" +
				server +  ":" +
				domain +  ":" +
				port;
		String base64Credentials = Base64.encodeToString(credentials.getBytes(), 10);
		// Writes go through ObscuredSharedPreferences over the MDM_CONFIGURATION file, the same
		// store clearFailedLogin writes to.
		SharedPreferences.Editor configEditor = new ObscuredSharedPreferences(mContext, mContext.getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE)).edit();
		configEditor.putString("failed_login_credentials", base64Credentials);
		configEditor.putBoolean("failed_last_login", true);
		configEditor.apply();
	}

	/**
	 * Empties only the stored credentials; the failed_last_login flag keeps whatever value it had.
	 */
	private void clearFailedLogin() {
		SharedPreferences.Editor configEditor = new ObscuredSharedPreferences(mContext, mContext.getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, Context.MODE_PRIVATE)).edit();
		configEditor.putString("failed_login_credentials", "");
		configEditor.apply();
	}

	/**
	 * The logout always targets ServiceStore; the account argument only reaches the dialog and its
	 * click handlers.
	 */
	private void logoutFinal (final AccountType account, final Activity activity) {
		AccountsService.logOutAccount(AccountType.ServiceStore);
		showErrorDialog(account, activity);
	}

	/**
	 * Chooses between two dialogs: the preconfiguration message when a Service Store name is
	 * configured and the account settings are complete, otherwise the unmanaged-login message with
	 * a choice of later or the login wizard.
	 */
	private void showErrorDialog(final AccountType account, final Activity activity) {
		if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) != null && ExternalSettingsManager.isServiceStoreAccountComplete()) {
			// The builder is set up and posted only while no dialog is pending; a second call
			// before any click does nothing visible.
			if (!dialogShown) {
				final MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(activity);
				Resources res = activity.getResources();
				alertDialog.setTitle(res.getString(R.string.preconfiguration_error_title));
				alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
				alertDialog.setMessage(res.getString(R.string.preconfiguration_error_message));
				alertDialog.setCancelable(false);

				alertDialog.setPositiveButton(res.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogShown = false;


						// The click clears cached data and logs the account out again before
						// deciding where to go.
						DataContext.clear();
						AccountsService.logOutAccount(account);

						if (AccountsService.getAccount().size() == 0) {
							UserData.deactivateUsers(activity);
						}

						// The highest Site id stands in for whether any sites exist: with no Site
						// rows max returns null and size stays 0; with ids 1 to 3 size is 3.
						Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
						Number number = realm.where(Site.class).max("id");
						int size = 0;
						if (number != null) {
							size = number.intValue();
						}

						// For a Service Store account every cached section, auto-login and the
						// external settings are cleared before navigation.
						if (account.equals(AccountType.ServiceStore)) {
							DataContext.AUTO_LOGIN = false;
							DataContext.news.clear();
							DataContext.contacts.clear();
							DataContext.serviceCatalog.clear();
							DataContext.categories.clear();
							DataContext.knowledgeBase.clear();
							DataContext.dashboard.clear();
							ExternalSettingsManager.getSettings().clear();

							// No accounts left: open LogonActivity in a fresh task with "logout".
							// Accounts left but size below 1: refresh global settings and open
							// LogonActivity without downloading a predefined account. Otherwise
							// only a StartActivity is refreshed.
							if (AccountsService.getAccount().size() == 0) {
								Intent intent = new Intent(activity, LogonActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("logout", true);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
								activity.finish();
							} else if (size < 1) {
								AccountsService.updateGlobalSettings();
								Intent intent = new Intent(activity, LogonActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra(LogonActivity.DOWNLOAD_PREDEFINED_ACCOUNT, false);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
								activity.finish();
							} else if (activity instanceof StartActivity) {
								refreshDrawer(activity);
							}
						}
					}
				});
				// The builder is prepared on the calling thread, but show is posted to the UI
				// thread.
				Matrix42Application.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog.show();
					}
				});
			}
		} else {
			// Reached when no Service Store name is configured or the account settings are
			// incomplete.
			if (!dialogShown) {
				final MaterialDialogCompat.Builder alertDialog = new MaterialDialogCompat.Builder(activity);
				Resources res = activity.getResources();
				alertDialog.setTitle(res.getString(R.string.preconfiguration_error_title));
				alertDialog.setIcon(R.drawable.ic_warning_amber_24dp);
				alertDialog.setMessage(R.string.failed_login_unmanaged);
				alertDialog.setCancelable(false);

				// "Do it later" performs the same cleanup as the managed case but always refreshes
				// the drawer instead of opening the logon screen.
				alertDialog.setPositiveButton(R.string.do_it_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogShown = false;

						DataContext.clear();
						AccountsService.logOutAccount(account);

						if (AccountsService.getAccount().size() == 0) {
							UserData.deactivateUsers(activity);
						}

						if (account.equals(AccountType.ServiceStore)) {
							DataContext.AUTO_LOGIN = false;
							DataContext.news.clear();
							DataContext.contacts.clear();
							DataContext.serviceCatalog.clear();
							DataContext.categories.clear();
							DataContext.knowledgeBase.clear();
							DataContext.dashboard.clear();
							ExternalSettingsManager.getSettings().clear();
							refreshDrawer(activity);
						}
					}
				});
				// The wizard button only resets the flag and restarts LogonActivity with "logout";
				// no data is cleared here.
				alertDialog.setNeutralButton(R.string.login_wizard, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogShown = false;
						Intent intent = new Intent(activity, LogonActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.putExtra("logout", true);
						activity.startActivity(intent);
						activity.overridePendingTransition(0, 0);
						activity.finish();
					}
				});
				Matrix42Application.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog.show();
					}
				});
			}
		}
		// Set after posting even on the first call, so later calls skip building another dialog
		// until a button handler resets it.
		dialogShown = true;
	}

	/**
	 * Broadcasts the redraw action, then reloads StartActivity on top, closes SettingsActivity, or
	 * moves from LogonActivity to StartActivity; a null activity does nothing.
	 */
	private void refreshDrawer(Activity activity) {
		Intent intent = new Intent("REDRAWNAVIGATION");

		if (activity != null) {
			activity.sendBroadcast(intent);

			if (activity instanceof StartActivity) {
				intent = new Intent(activity, StartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.overridePendingTransition(0, 0);
			} else if (activity instanceof SettingsActivity) {
				activity.finish();
			} else if (activity instanceof LogonActivity) {
				intent = new Intent(activity, StartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.overridePendingTransition(0,0);
				activity.finish();
			}
		}
	}

	/**
	 * Returns the live entity stream, so the caller reads and closes it; it is null when the
	 * request is interrupted or times out.
	 */
	@Override
	public InputStream DownloadStream(String url)
			throws ClientProtocolException, WebConnectionException, ServerErrorException {
		InputStream answer = null;
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
        TrustAllHurlStack httpRequestFactory = null;
		try {
			// setCurrentUser runs before the account lookup, and the login is always domain\name.
			AccountsService.setCurrentUser();
			ServiceStoreAccount serviceStoreAcocunt = AccountsService.getServiceStoreAccount();

			String data = serviceStoreAcocunt.getDomain() + "\\" + serviceStoreAcocunt.getName();

			String autorization = getB64Auth(data, serviceStoreAcocunt.getPassword());


            Request request = new Request(url);
            Map<String, String> map = new HashMap<String, String>();

            String culture = generateCulture();
            map.put("Accept-Language", culture);
            map.put("Accept", "application/json");

            map.put("Authorization", autorization);
            request.setHeaders(map);

            httpRequestFactory = new TrustAllHurlStack(null, context.getSocketFactory());

            WebConnectionException.isWebConnection();
            httpResponse = httpRequestFactory.performRequest(request, null);

			httpEntity = httpResponse.getEntity();
			// The status is checked before the content is taken, so a failing check raises its
			// exception before any stream is returned.
			int code = httpResponse.getStatusLine().getStatusCode();
            ServerErrorException.isError(code);
			answer = httpEntity.getContent();
		} catch (IOException e) {
			// SocketTimeoutException is an InterruptedIOException, so timeouts return null; every
			// other IOException becomes ServerErrorException.
			if (!(e instanceof InterruptedIOException)) {
				throw new ServerErrorException();
			}
		}
		return answer;
	}

	/**
	 * No Accept header is sent, and the status code is not read here; the body goes straight to
	 * BitmapDecoder, and the result is null when the request is interrupted or times out.
	 */
	@Override
	public Bitmap DownloadPicture(String url) throws ClientProtocolException, WebConnectionException, ServerErrorException {
		Bitmap answer = null;
		HttpResponse httpResponse = null;
        TrustAllHurlStack httpRequestFactory = null;
		try {
			AccountsService.setCurrentUser();
			ServiceStoreAccount serviceStoreAcocunt = AccountsService.getServiceStoreAccount();

			String data = serviceStoreAcocunt.getDomain() + "\\" + serviceStoreAcocunt.getName();

			String autorization = getB64Auth(data, serviceStoreAcocunt.getPassword());


            Request request = new Request(url);
            Map<String, String> map = new HashMap<String, String>();

            String culture = generateCulture();
            map.put("Accept-Language", culture);

            map.put("Authorization", autorization);

            request.setHeaders(map);
            httpRequestFactory = new TrustAllHurlStack(null, context.getSocketFactory());

            WebConnectionException.isWebConnection();
            httpResponse = httpRequestFactory.performRequest(request, null);

            answer = BitmapDecoder.decodeSampledBitmapFromStream(httpResponse.getEntity().getContent());

		} catch (IOException e) {
			if (!(e instanceof InterruptedIOException)) {
				throw new ServerErrorException();
			}
		}
		return answer;
	}

	/**
	 * Sends the first JSON object as the body, or no body when none is given; later objects are
	 * not used.
	 */
	@Override
	public String DownloadData(String url, RequestMethodEnum postMethodEnum,
			JSONObject... jsonObject) throws WebConnectionException, ServerErrorException {
		String answer = "";
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		try {
			AccountsService.setCurrentUser();
			ServiceStoreAccount serviceStoreAcocunt = AccountsService.getServiceStoreAccount();

			// Throwing IOException here routes a missing account into the catch below, where it
			// becomes ServerErrorException.
			if (serviceStoreAcocunt == null)
				throw new IOException();

			String data = serviceStoreAcocunt.getDomain() + "\\" + serviceStoreAcocunt.getName();

			String autorization = getB64Auth(data, serviceStoreAcocunt.getPassword());

            Request request = new Request(url, null, postMethodEnum,
                    "application/json", jsonObject.length > 0 ? jsonObject[0].toString() : null, HttpRequestBuilder.TypOfData.TEXT);
            Map<String, String> map = new HashMap<String, String>();

            String culture = generateCulture();
            map.put("Accept-Language", culture);
            map.put("Accept", "application/json");

            map.put("Authorization", autorization);

            request.setHeaders(map);
            TrustAllHurlStack httpRequestFactory = new TrustAllHurlStack(null, context.getSocketFactory());

            WebConnectionException.isWebConnection();
            httpResponse = httpRequestFactory.performRequest(request, null);

			httpEntity = httpResponse.getEntity();
			try {
				int code = httpResponse.getStatusLine().getStatusCode();
				ServerErrorException.isError(code);
			} catch (WebConnectionException webConnectionException) {
				// Unlike the plain GET, only LogonActivity rethrows, and no failed-login
				// credentials are saved before logging out.
				if ("Auth".equals(webConnectionException.getMessage()) && mContext instanceof Activity) {
					if (!(mContext instanceof LogonActivity)) {
						logoutFinal(AccountType.ServiceStore, (Activity) mContext);
					} else {
						throw new WebConnectionException("Auth");
					}
				} else {
					throw new WebConnectionException("Auth");
				}
			}
			// Read after the status check, so on a handled auth failure the body is still returned
			// after the logout.
			answer = EntityUtils.toString(httpEntity);
		} catch (IOException e) {
			if (!(e instanceof InterruptedIOException)) {
				throw new ServerErrorException();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return answer;
	}

	/**
	 * Sends the given string as a JSON body; with no account it returns "" without a request.
	 */
	@Override
	public String DownloadData(String url, RequestMethodEnum postMethodEnum,
			String jsonObject) throws ClientProtocolException, WebConnectionException, ServerErrorException {
		String answer = "";
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		try {
			ServiceStoreAccount serviceStoreAcocunt = AccountsService.getServiceStoreAccount();

			if (serviceStoreAcocunt != null) {
				String data = serviceStoreAcocunt.getDomain() + "\\" + serviceStoreAcocunt.getName();
				String autorization = getB64Auth(data, serviceStoreAcocunt.getPassword());
                Request request = new Request(url, null, postMethodEnum,
                        "application/json", jsonObject, HttpRequestBuilder.TypOfData.TEXT);
                Map<String, String> map = new HashMap<String, String>();

                String culture = generateCulture();
                map.put("Accept-Language", culture);
                map.put("Accept", "application/json");

                map.put("Authorization", autorization);

                request.setHeaders(map);
                TrustAllHurlStack httpRequestFactory = new TrustAllHurlStack(null, context.getSocketFactory());

                httpResponse = httpRequestFactory.performRequest(request, null);


                // Only a 200 reads the body; any other status runs the connectivity and status
                // checks, and if neither throws the method returns "".
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
					httpEntity = httpResponse.getEntity();
					int code = httpResponse.getStatusLine().getStatusCode();
					ServerErrorException.isError(code);
					answer = EntityUtils.toString(httpEntity);
				} else {
					WebConnectionException.isWebConnection();
					ServerErrorException.isError(httpResponse.getStatusLine().getStatusCode());
				}
			}
		} catch (IOException e) {
			if (!(e instanceof InterruptedIOException)) {
				throw new ServerErrorException();
			}
		}
		return answer;
	}

	@Override
	public String SendData(String url, RequestMethodEnum postMethodEnum,
			File file) throws ClientProtocolException, WebConnectionException,
			ServerErrorException {
		String answer = "";
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		try {
			AccountsService.setCurrentUser();
			ServiceStoreAccount serviceStoreAcocunt = AccountsService.getServiceStoreAccount();

			String data = serviceStoreAcocunt.getDomain() + "\\" + serviceStoreAcocunt.getName();
			String autorization = getB64Auth(data, serviceStoreAcocunt.getPassword());
            Request request = new Request(url, null, postMethodEnum,
                    "image/*", file, HttpRequestBuilder.TypOfData.FILE);
            Map<String, String> map = new HashMap<String, String>();

            String culture = generateCulture();
            map.put("Accept-Language", culture);
            map.put("Accept", "application/json");

            map.put("Authorization", autorization);

            request.setHeaders(map);
            TrustAllHurlStack httpRequestFactory = new TrustAllHurlStack(null, context.getSocketFactory());

            WebConnectionException.isWebConnection();
            httpResponse = httpRequestFactory.performRequest(request, null);

            httpEntity = httpResponse.getEntity();
            int code = httpResponse.getStatusLine().getStatusCode();
            ServerErrorException.isError(code);
            answer = EntityUtils.toString(httpEntity);

		} catch (IOException e) {
			if (!(e instanceof InterruptedIOException)) {
				throw new ServerErrorException();
			}
		}
		return answer;
	}

	/**
	 * Builds a Basic header from UTF-8 bytes of login:pass, e.g. CORP\jdoe and pw encode the text
	 * CORP\jdoe:pw.
	 */
	private String getB64Auth(String login, String pass) throws UnsupportedEncodingException {
		byte[] toEncode  = ( login + ":" + pass).getBytes( "UTF-8" );

		return "Basic " + Base64.encodeToString(toEncode, 10);
	}

    /**
     * Builds the Accept-Language tag from the default locale, e.g. en_US gives "en-US"; a locale
     * without a country gives "en-".
     */
    private String generateCulture() {
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

}
