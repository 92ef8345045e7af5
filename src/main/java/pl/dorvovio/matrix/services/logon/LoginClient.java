/*
 * Builds the user-info and server-version requests from the service URLs and maps download
 * failures to exceptions or error strings. Both user-info methods write the same static URL field
 * before each call and differ only in how they classify failures. getServerVersion returns strings
 * instead of throwing.
 */
package pl.dorvovio.matrix.services.logon;

import android.accounts.AuthenticatorException;
import android.content.Context;

import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.UserInfoException;
import pl.dorvovio.matrix.services.WebConnectionException;

public class LoginClient {


	private Context context;
	/**
	 * Static, so every instance shares it and each user-info call overwrites it.
	 */
	private static String USER_LOGON_URL = null;

    public LoginClient(Context context) {
		this.context = context;
	}

    String getUserInfo() throws WebConnectionException, ServerErrorException, UserInfoException, AuthenticatorException{
		USER_LOGON_URL = ServiceFactory.getUserInfoServiceURL(context) + "GetUserInfo";
		WebClient client = WebClientFactory.getInstance(context,USER_LOGON_URL);
		// A null client means the factory could not build one for this URL, and this is reported
		// as invalid server data.
		if (client == null) {
			throw new UserInfoException("Invalid server data");
		}
		String logonData;
		try {
			logonData = client.DownloadData(USER_LOGON_URL);
		} catch (Exception e) {
			// A failure whose message is exactly "Auth" becomes an AuthenticatorException; every
			// other download failure becomes one generic UserInfoException.
			if("Auth".equals(e.getMessage()) ){
				throw new AuthenticatorException(e.getMessage(),e);
			}
			throw new UserInfoException("We could not find your credentials. Please try again", e);
		}

		return logonData;
	}

    String getUserInformation() throws WebConnectionException, ServerErrorException, UserInfoException, AuthenticatorException{
		USER_LOGON_URL = ServiceFactory.getUserInfoServiceURL(context) + "GetUserInfo";
		WebClient client = WebClientFactory.getInstance(context,USER_LOGON_URL);
		if (client == null) {
			throw new UserInfoException("Invalid server data");
		}
		String logonData;
		try {
			logonData = client.DownloadData(USER_LOGON_URL);
		} catch (Exception e) {
			// Same mapping as getUserInfo, plus one case: a ServerErrorException starting with
			// "Unable to resolve host" becomes a UserInfoException whose "Check" wording
			// GetUserInfoTask matches.
			if(e instanceof ServerErrorException &&  e.getMessage().startsWith("Unable to resolve host") ){
				throw new UserInfoException("Check internet connection or server name",e);
			}else if("Auth".equals(e.getMessage()) ){
				throw new AuthenticatorException(e.getMessage(),e);
			}
			throw new UserInfoException("We could not find your credentials. Please try again", e);
		}

		return logonData;
	}

    public String getServerVersion(){
		String serverVersionUrl = ServiceFactory.getServerVersionURL(context) + "ProductVersion";
		WebClient client = WebClientFactory.getInstance(context,serverVersionUrl);
		if (client == null) {
			return "invalid server data";
		}
		// This default is kept when a ServerErrorException is caught, so callers receive either
		// the version text or one of these strings.
		String logonData = "Check internet connection or server name";
		try {
			logonData = client.DownloadData(serverVersionUrl);
		} catch (WebConnectionException e1) {
			if("Auth".equals(e1.getMessage()) ){
				logonData =  e1.getMessage();
			}else{
				logonData =  e1.getMessage();
			}
		} catch (ServerErrorException e2) {

		}catch (Exception e) {
			if("Auth".equals(e.getMessage()) ){
				logonData =  e.getMessage();
			}else{
				logonData = "We could not find your credentials. Please try again";
			}
		}
		return logonData;
	}
}
