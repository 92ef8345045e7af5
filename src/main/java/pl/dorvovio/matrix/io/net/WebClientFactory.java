/*
 * The url is validated first, then the client is chosen by the demo flags of both the account and
 * the current user. The account comes from ServiceFactory.getAccount, the same source that builds
 * the addresses. Only the non-demo client receives the host.
 */
package pl.dorvovio.matrix.io.net;

import android.content.Context;
import android.net.Uri;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;

/**
 * Picks the client for a request: the demo user's demo Service Store account (the one being created
 * during logon, else the stored one) is served over NTLM by HttpWebClient, every other account with
 * Basic authentication by HttpWebConnectionClient.
 */
public class WebClientFactory {

    /**
     * Client for a request to url, or null when url has no http(s) host (e.g. when ServiceFactory
     * found no server).
     */
    public static WebClient getInstance(Context context, String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        ServiceStoreAccount account = ServiceFactory.getAccount();
        AppUser user = AccountsService.getCurrentUser();
        // All four conditions must hold. A demo account with a non-demo user, or with no user,
        // still gets the Basic-authentication client.
        if (account != null && account.isDemo() && user != null && user.isDemo()) {
            return new HttpWebClient(context);
        }
        // HttpWebConnectionClient accepts a certificate only for this host
        return new HttpWebConnectionClient(context, host);
    }

    private static String getHost(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        String host = uri.getHost();
        return host == null || host.isEmpty() ? null : host;
    }
}
