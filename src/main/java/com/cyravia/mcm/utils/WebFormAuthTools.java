/*
 * Builds the JavaScript that fills in and submits the web sign-in and consent pages for the stored
 * Site, and also looks up localized progress messages and loads per-type config JSON from assets
 * or a URL. The script builders read the Site passed to the constructor and branch on its type
 * value. Their output fits successive pages: getFillLoginFormCode for the login page,
 * getFillPasswordFormCode for a separate password page (GOOGLEDRIVE and personal ONEDRIVE only),
 * then getGrantAccessCode for consent. Each returns an empty string for a type it does not handle,
 * and credentials pass through escapeJs before going into single-quoted script literals.
 */
package com.cyravia.mcm.utils;

import android.content.Context;

import com.cyravia.mcm.fragments.M42Form.Event;
import com.cyravia.mcm.fragments.M42Form.Event.EventType;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.Site.Type;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebFormAuthTools {
	/**
	 * context is read only by getMessage to resolve string resources; site supplies the type,
	 * credentials and id that the script builders embed.
	 */
	private Context	context;
	private Site	site;

	public WebFormAuthTools(Context context, Site site) {
		super();
		this.context = context;
		this.site = site;
	}

	/**
	 * Per-type CSS selectors for the page elements, plus delays in milliseconds that are pasted
	 * into setTimeout calls.
	 */
	private static final String box_usernameSelector = "input[name=login]";
	private static final String box_passwordSelector = "input[name=password]";
	private static final String box_loginBtnSelector = "div.login_submit_div input.login_submit";
	/**
	 * Passed to getElementById in getGrantAccessCode, so this is an element id, not a CSS
	 * selector.
	 */
	private static final String box_grantAccessBtnSelector = "consent_accept_button";
	private static final int box_delayLogin = 2000;

	private static final String dropbox_usernameSelector = "div.login-email input";
	private static final String dropbox_passwordSelector = "div.login-password input";
	private static final String dropbox_loginBtnSelector = "form.login-form button.login-button";
	private static final String dropbox_grantAccessBtnSelector = "form#authorize-form button[name='allow_access']";
	private static final int dropbox_delayLogin = 1000;

	private static final String onedrive_usernameSelector = "input[name=loginfmt]";
	private static final String onedrive_passwordSelector = "input[name=passwd]";
	/**
	 * The same button id is clicked on both the username page and the password page, so both
	 * constants hold the same selector.
	 */
	private static final String onedrive_loginBtnSelector = "input[id=idSIButton9]";
	private static final String onedrive_passwordBtnSelector = "input[id=idSIButton9]";
	private static final String onedrive_grantAccessBtnSelector = "form[name=MobileUpdateConsent] input[name=ucaccept]";
	private static final int onedrive_usernameDelay = 1000, onedrive_passwordDelay = 100, onedrive_delayLogin = 3000;

	private static final String onedriveBusiness_usernameSelector = "input[name=login]";
	private static final String onedriveBusiness_passwordSelector = "input[name=passwd]";
	private static final String onedriveBusiness_loginBtnSelector = "button#cred_sign_in_button";
	private static final int onedriveBusiness_usernameDelay = 100, onedriveBusiness_passwordDelay = 2000,
			onedriveBusiness_delayLogin = 3000;

	private static final String google_usernameSelector = "input[type=email]";
	private static final String google_passwordSelector = "input[type=password]";
	private static final String google_nextBtnSelector = "div[id=identifierNext]";
	private static final String google_signInBtnSelector = "div[id=passwordNext]";
	private static final String google_grantBtnSelector = "form#connect-approve button#submit_approve_access";
	/**
	 * Unlike the other delays this is a String instance field; concatenation puts the digits
	 * straight into setTimeout, so it acts as 900 ms.
	 */
	private final String	google_delayLogin				= "900";

	public static final String USER_AGENT_FOR_GOOGLE = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.86 Safari/537.36";

	/**
	 * Takes the value of the first LoadingIndicator event, strips its braces and resolves it as a
	 * string resource with a per-type suffix; a value such as "{signing_in}" on a BOX site becomes
	 * the resource signing_in_box. Both SharePoint types share the _sharepoint suffix, and any
	 * other type returns an empty string. The resource must exist, since getIdentifier returns 0
	 * for an unknown name and getString(0) throws Resources.NotFoundException.
	 */
	public String getMessage(List<Event> tasks, int siteType) {
		String textFromJSON = "";
		String returntext = "";
		int resID;
		for (Event e : tasks) {
			if (e.getType() == EventType.LoadingIndicator) {
				textFromJSON = e.getValue();
				// Braces are regex metacharacters for replaceAll, hence the backslash escapes; the
				// break keeps the first matching event and ignores later ones.
				textFromJSON = textFromJSON.replaceAll("\\}", "");
				textFromJSON = textFromJSON.replaceAll("\\{", "");
				break;
			}
		}
		if (siteType == Type.BOX.getValue()) {
			resID = context.getResources().getIdentifier(textFromJSON + "_box", "string", context.getPackageName());
			returntext = context.getResources().getString(resID);
		}
		else if (siteType == Type.DROPBOX.getValue()) {
			resID = context.getResources().getIdentifier(textFromJSON + "_dropbox", "string", context.getPackageName());
			returntext = context.getResources().getString(resID);
		}
		else if (siteType == Type.GOOGLEDRIVE.getValue()) {
			resID = context.getResources().getIdentifier(textFromJSON + "_googledrive", "string",
					context.getPackageName());
			returntext = context.getResources().getString(resID);
		}
		else if (siteType == Type.ONEDRIVE.getValue()) {
			resID = context.getResources().getIdentifier(textFromJSON + "_onedrive", "string", context.getPackageName());
			returntext = context.getResources().getString(resID);
		}
		else if (siteType == Type.SHAREPOINT2010.getValue() || siteType == Type.SHAREPOINT2013.getValue()) {
			resID = context.getResources().getIdentifier(textFromJSON + "_sharepoint", "string",
					context.getPackageName());
			returntext = context.getResources().getString(resID);
		}

		return returntext;
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String value) {
		if (value == null) return null;
		// Backslashes are doubled first; escaping quotes first would double the backslash just
		// added, turning O'Neil into O\\'Neil instead of O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Builds the JavaScript that fills in the login form of the site
	 * and submits it after a delay.
	 */
	public String getFillLoginFormCode() {

		// Statements are joined with newlines; inside a script the "javascript:" before each
		// setTimeout parses as a statement label, so the joined code stays valid. All timers start
		// when the script runs, so the delays are offsets from that moment, not chained waits. The
		// non-GOOGLEDRIVE branches call workflowSetValue, workflowClickButton and workflowChange
		// without defining them, so the page must already provide those functions.
		String jsCode = "";

		if (Type.BOX.getValue() == site.getType()) {
			// Both fields are set at once and the submit button is clicked at 2000 ms.
			jsCode = jsCode + "workflowSetValue('" + box_usernameSelector + "', '" + escapeJs(site.getUsername()) + "');\n";
			jsCode = jsCode + "workflowSetValue('" + box_passwordSelector + "', '" + escapeJs(site.getPassword()) + "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + box_loginBtnSelector
					+ "'); }, " + box_delayLogin + ");\n";
		}
		else if (Type.DROPBOX.getValue() == site.getType()) {
			// Passes the body HTML and site id to window.myhandler.showHTML, then takes the second
			// element (index 1) named login_email and login_password. It hides every label whose
			// for attribute points at either of them, and the first login-register-switch element,
			// before filling the form and clicking at 1000 ms.
			jsCode = jsCode
					+ "javascript:window.myhandler.showHTML(document.getElementsByTagName('body')[0].innerHTML, " + site.getId()
					+ ");"
					+ "var email = document.getElementsByName('login_email')[1];"
					+ "var password = document.getElementsByName('login_password')[1];"
					+ "var allLabels = document.getElementsByTagName('label');"
					+ "for(i=0; i<allLabels.length; i++){"
					+ "if((allLabels[i].getAttribute('for') == email.id) || (allLabels[i].getAttribute('for') == password.id)){" +
					"allLabels[i].style.display = 'none';"
					+ "}" + "}" + "document.getElementsByClassName('login-register-switch')[0].style.display = 'none';";

			jsCode = jsCode + "workflowSetValue('" + dropbox_usernameSelector + "', '" + escapeJs(site.getUsername()) + "');\n";
			jsCode = jsCode + "workflowSetValue('" + dropbox_passwordSelector + "', '" + escapeJs(site.getPassword()) + "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + dropbox_loginBtnSelector
					+ "'); }, " + dropbox_delayLogin + ");\n";
		}
		else if (Type.ONEDRIVE.getValue() == site.getType() && !site.getOneDriveSite().isBusiness()) {
			// Only the username goes in here: its change event fires at 1000 ms and the button
			// click at 3000 ms, and the password is entered on the next page by
			// getFillPasswordFormCode. For an ONEDRIVE site getOneDriveSite() must be non-null,
			// since isBusiness is called on it.
			jsCode = jsCode + "workflowSetValue('" + onedrive_usernameSelector + "', '" + escapeJs(site.getUsername()) + "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowChange('" + onedrive_usernameSelector
					+ "'); }, " + onedrive_usernameDelay + ");\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + onedrive_loginBtnSelector
					+ "'); }, " + onedrive_delayLogin + ");\n";
		}
		else if (Type.ONEDRIVE.getValue() == site.getType() && site.getOneDriveSite().isBusiness()) {
			// Username and password are both set at once; their change events fire at 100 ms and
			// 2000 ms, and the sign-in click at 3000 ms, after both.
			jsCode = jsCode + "workflowSetValue('" + onedriveBusiness_usernameSelector + "', '" + escapeJs(site.getUsername())
					+ "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowChange('" + onedriveBusiness_usernameSelector
					+ "'); }, " + onedriveBusiness_usernameDelay + ");\n";
			jsCode = jsCode + "workflowSetValue('" + onedriveBusiness_passwordSelector + "', '" + escapeJs(site.getPassword())
					+ "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowChange('" + onedriveBusiness_passwordSelector
					+ "'); }, " + onedriveBusiness_passwordDelay + ");\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + onedriveBusiness_loginBtnSelector
					+ "'); }, " + onedriveBusiness_delayLogin + ");\n";
		}
		else if (site.getType() == Type.GOOGLEDRIVE.getValue()) {
			// Defines its own helpers: workflowSetValue focuses the element and sets its value 100
			// ms later, and workflowClickButton clicks it; both do nothing when the selector
			// matches nothing. Only the email is filled, and the next button is clicked at 900 ms.
			jsCode = "function workflowSetValue(selector, value) {var element = document.querySelector(selector);"
					+ "if (element !== null && element !== undefined) {element.focus();setTimeout(function() {"
					+ "element.value = value;}, 100);}}function workflowClickButton(selector) {var element = "
					+ "document.querySelector(selector);if (element !== null && element !== undefined) "
					+ "{element.click();}};";
			jsCode = jsCode + "workflowSetValue('" + google_usernameSelector + "', '" + escapeJs(site.getUsername()) + "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + google_nextBtnSelector
					+ "'); }, " + google_delayLogin + ");\n";
		}
		// Returns an empty string for the SharePoint types and any other unlisted type.
		return jsCode;
	}

	/**
	 * Second step for types whose password sits on its own page; only GOOGLEDRIVE and personal
	 * ONEDRIVE produce code. The two checks exclude each other by type, so at most one adds to the
	 * script.
	 */
	public String getFillPasswordFormCode() {

		String jsCode = "";

		if (site.getType() == Type.GOOGLEDRIVE.getValue()) {
			// The helper definitions are repeated so this script defines every function it calls.
			jsCode = "function workflowSetValue(selector, value) {var element = document.querySelector(selector);"
					+ "if (element !== null && element !== undefined) {element.focus();setTimeout(function() {"
					+ "element.value = value;}, 100);}}function workflowClickButton(selector) {var element = "
					+ "document.querySelector(selector);if (element !== null && element !== undefined) "
					+ "{element.click();}};";
			jsCode = jsCode + "workflowSetValue('" + google_passwordSelector + "', '" + escapeJs(site.getPassword()) + "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + google_signInBtnSelector
					+ "'); }, " + google_delayLogin + ");\n";
		}

		if (Type.ONEDRIVE.getValue() == site.getType() && !site.getOneDriveSite().isBusiness()) {
			// Password change event at 100 ms, then the click at 3000 ms on the same button id
			// used in the username step.
			jsCode = jsCode + "workflowSetValue('" + onedrive_passwordSelector + "', '" + escapeJs(site.getPassword()) + "');\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowChange('" + onedrive_passwordSelector
					+ "'); }, " + onedrive_passwordDelay + ");\n";
			jsCode = jsCode + "javascript:setTimeout(function(){ workflowClickButton('" + onedrive_passwordBtnSelector
					+ "'); }, " + onedrive_delayLogin + ");\n";
		}

		return jsCode;
	}

	/**
	 * Returns a one-line click script for the consent button of the site's type, or an empty
	 * string for any other type. Both ONEDRIVE branches return the same script. The DROPBOX
	 * selector contains single quotes, so it is wrapped in double quotes, and GOOGLEDRIVE waits
	 * 900 ms before clicking.
	 */
	public String getGrantAccessCode() {
		if (Type.BOX.getValue() == site.getType()) return "javascript:document.getElementById('" + box_grantAccessBtnSelector
				+ "').click();\n";
		else if (Type.DROPBOX.getValue() == site.getType()) return "javascript:document.querySelector(\""
				+ dropbox_grantAccessBtnSelector + "\").click();\n";
		else if (Type.ONEDRIVE.getValue() == site.getType() && !site.getOneDriveSite().isBusiness()) return "javascript:document.querySelector('"
				+ onedrive_grantAccessBtnSelector + "').click();\n";
		else if (Type.ONEDRIVE.getValue() == site.getType() && site.getOneDriveSite().isBusiness()) return "javascript:document.querySelector('"
				+ onedrive_grantAccessBtnSelector + "').click();\n";
		else if (Type.GOOGLEDRIVE.getValue() == site.getType()) return "javascript:setTimeout(function(){ document.querySelector('"
				+ google_grantBtnSelector + "').click(); }, " + google_delayLogin + ");\n";
		return "";
	}

	/**
	 * Maps BOX, DROPBOX, GOOGLEDRIVE and ONEDRIVE to a file under configs/ in the app assets and
	 * returns its text decoded as UTF-8. Any other type, the SharePoint ones included, returns
	 * null without reading, and so does an IOException, which is only printed. The Context
	 * argument is used here, not the field.
	 */
	public String loadConfigJson(Context c, int siteType) {
		String json = null;
		String fileName = "";
		if (siteType == Type.BOX.getValue()) fileName = "configs/Box.json";
		else if (siteType == Type.DROPBOX.getValue()) fileName = "configs/Dropbox.json";
		else if (siteType == Type.GOOGLEDRIVE.getValue()) fileName = "configs/GoogleDrive.json";
		else if (siteType == Type.ONEDRIVE.getValue()) fileName = "configs/OneDrive.json";
		else return json;

		try {
			InputStream is = c.getAssets().open(
					fileName);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();

			json = new String(buffer, "UTF-8");
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	/**
	 * Reads the whole response line by line, joined with no separators, then parses it as a
	 * JSONArray so that only a valid array comes back, re-serialized by toString. An IOException
	 * or JSONException is logged and yields null, and the finally block logs the URL on every
	 * call, whether it succeeded or not.
	 */
	public String getJsonFromUrl(String url_select) {
		final String WEBFORMLOG = "WebFormAuthTools";
		String Content = "";
		try {
			URL twitter = new URL(url_select);
			URLConnection tc = twitter.openConnection();
			BufferedReader in = new BufferedReader(
					new InputStreamReader(tc.getInputStream()));

			String line;
			while ((line = in.readLine()) != null) {
				Content = Content + line;
			}
			JSONArray ja = new JSONArray(Content);
			return ja.toString();
		}
		catch (IOException | JSONException e) {
			Log_OC.i(WEBFORMLOG, "Exception " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			Log_OC.i(WEBFORMLOG, url_select);
		}
		return null;
	}
}
