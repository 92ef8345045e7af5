/*
 * Builds Retrofit 1 service proxies for a stored site, choosing the endpoint, request interceptor,
 * response converter and HTTP client from the site's type and authentication mode. One entry point
 * derives the endpoint from the site. The other takes an explicit endpoint, looks the site up in
 * Realm by id and may swap in a OneDrive bearer-token interceptor. The private helpers build
 * OkHttp clients with one-minute timeouts, HTTP/1.1 only and response-buffering interceptors,
 * adding SharePoint client certificates or a Realm-backed cookie store where needed. The last
 * endpoint set is kept in a static field shared by all services and is used only in log lines.
 */
package com.cyravia.mcm.rest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.cyravia.mcm.fragments.wizard_new_source.SourceFragment;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.interceptor.BasicAuthorization;
import com.cyravia.mcm.rest.interceptor.DefaultAuthorization;
import com.cyravia.mcm.rest.interceptor.EmptyAuthorization;
import com.cyravia.mcm.rest.interceptor.GoogleAuthorization;
import com.cyravia.mcm.rest.interceptor.KerberosAuthorization;
import com.cyravia.mcm.rest.silverback.SilverbackCipher;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.mime.TypedString;

public class ServiceFactory {
    private static final String TAG = "SERVICE_FACTORY";

    private static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.BASIC;

    /**
     * Overwritten by every service creation, so a log line shows the endpoint of the most recently
     * built service, which is not necessarily the one that made the request.
     */
    private static String lastEndpoint;

    interface OnConnectionTimeoutListener{
        void onConnectionTimeout();
    }


    /**
     * The default timeout handler only logs; both response interceptors call it before sending a
     * timed-out request once more.
     */
    private static OnConnectionTimeoutListener listener = new OnConnectionTimeoutListener() {
        @Override
        public void onConnectionTimeout() {
            Log_OC.i(TAG, "Connection timeout");
        }
    };

    /**
     * Maps the stored site first and reads every setting from the mapped site; Google Drive sites
     * always talk to the fixed Google API host, and all others talk to their own server URL.
     */
    public static <T> T createRetrofitService(final Class<T> clazz, Site site_raw, Context context) {
        Site site = Mapper.mapSite(site_raw);

        RestAdapter.Builder builder = new RestAdapter.Builder();

        if(site.getType() == Site.Type.GOOGLEDRIVE.getValue()) {
            builder.setEndpoint("https://www.googleapis.com");
            lastEndpoint = "https://www.googleapis.com";
        }
        else {
            builder.setEndpoint(site.getServerURL());
            lastEndpoint = site.getServerURL();
        }

        builder.setLogLevel(LOG_LEVEL)
                .setRequestInterceptor(getRequestInterceptor(site, context));
        // Google Drive, OneDrive and Box keep Retrofit's default converter; every other type,
        // Dropbox included here, gets the XML converter.
        if(site.getType() != Site.Type.GOOGLEDRIVE.getValue()
                && site.getType() != Site.Type.ONEDRIVE.getValue()
                && site.getType() != Site.Type.BOX.getValue())
            builder.setConverter(new SimpleXMLConverterExt());

        // A custom client is built only for SharePoint sites not using basic authentication; basic
        // SharePoint sites get Retrofit's default client, and both are wrapped by withPostBodies;
        // all other sites keep Retrofit's default client.
        if(site.getSharepointSite()!=null && site.getSharepointSite().getAuthenticationMode()!=SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId())
            builder.setClient(withPostBodies(getClient(site, context)));
        else if (site.getSharepointSite() != null)
            builder.setClient(withPostBodies(new OkClient()));

        RestAdapter restAdapter = builder.build();

        return restAdapter.create(clazz);
    }

    /**
     * Looks up the stored record for the site's id; without a record the method returns null
     * instead of a service.
     */
    public static <T> T createRetrofitService(final Class<T> clazz, Site site, String endpoint,
                                              final Context context, final boolean isDownloadFile) {
        final int siteId = site.getId();
        final Realm r = Realm.getInstance(RealmConfig.getConfig(context));
        final Site s = r.where(Site.class)
                .equalTo("id", siteId)
                .findFirst();

        // Default values
        RestAdapter.Builder builder = new RestAdapter.Builder();
        RequestInterceptor ri = null;

        // The bearer interceptor re-reads the token from Realm on every request, so a token
        // refreshed after the service was built is still used.
        if(s!=null && s.getOneDriveSite()!=null && s.getOneDriveSite().getAccessToken()!=null) {
            ri = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    Realm r = Realm.getInstance(RealmConfig.getConfig(context));
                    try {
                        Site s = r.where(Site.class)
                                .equalTo("id", siteId)
                                .findFirst();
                        request.addHeader("Authorization", "Bearer " + s.getOneDriveSite().getAccessToken());
                    } finally {
                        r.close();
                    }
                }
            };
        }

        builder.setEndpoint(endpoint);
        lastEndpoint = endpoint;
        builder.setLogLevel(LOG_LEVEL)
                .setRequestInterceptor(getRequestInterceptor(site, context));
        // Unlike the other overload, Dropbox also skips the XML converter here.
        if (site.getType() != Site.Type.GOOGLEDRIVE.getValue()
                && site.getType() != Site.Type.ONEDRIVE.getValue()
                && site.getType() != Site.Type.DROPBOX.getValue()
                && site.getType() != Site.Type.BOX.getValue())
            builder.setConverter(new SimpleXMLConverterExt());

        // Client choice: non-basic SharePoint gets the custom client without empty POST bodies,
        // and Silversync gets its JSON client unless it is downloading a file. OneDrive gets a
        // plain HTTP/1.1 client with empty POST bodies, and everything else gets the plain client
        // as it is.
        if (site.getSharepointSite() != null && site.getSharepointSite().getAuthenticationMode() != SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId())
            builder.setClient(getClient(site, context));
        else if(site.getType() == Site.Type.SILVERSYNC.getValue() && !isDownloadFile)
            builder.setClient(withPostBodies(getSilversyncClient()));
        else {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.setClient(site.getType() == Site.Type.ONEDRIVE.getValue()
                    ? withPostBodies(new OkClient(okHttpClient)) : new OkClient(okHttpClient));
        }


        RestAdapter restAdapter = null;
        if(s!=null) {
            boolean apiAction = s.isApiAction();

            String accessToken = null;
            if (s.getOneDriveSite() != null)
                accessToken = s.getOneDriveSite().getAccessToken();

            boolean isBusiness = false;
            if (s.getOneDriveSite() != null)
                isBusiness = s.getOneDriveSite().isBusiness();

            // Only a OneDrive Business site that is marked for API actions and has a stored token
            // swaps in the bearer interceptor, replacing the one from getRequestInterceptor; a
            // personal OneDrive site, for example, keeps the default interceptor.
            if (!apiAction || accessToken == null || !isBusiness) {
                // Non OneDrive Business - Personal
                restAdapter = builder.build();
            } else if (ri != null) {
                restAdapter = builder.setRequestInterceptor(ri).build();
            }
        }
        return restAdapter != null ? restAdapter.create(clazz) : null;
    }

    @NonNull
    private static OkClient getSilversyncClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setReadTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setWriteTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = null;
                try {
                    Response originalResponse = chain.proceed(chain.request());
                    String strResponse = new String(originalResponse.body().bytes(),
                            Charset.forName("UTF-8"));
                    Log_OC.i(TAG, lastEndpoint+" - "+originalResponse.code());
                    response = originalResponse.newBuilder()
                            .header("Content-Type", "application/json; charset=utf-8")
                            .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), strResponse))
                            .build();
                } catch (SocketTimeoutException ste) {
                    ste.printStackTrace();
                    if (listener != null)
                        listener.onConnectionTimeout();

                    // A timed-out call is sent once more and its response is returned as received,
                    // without the JSON relabelling; if that call also fails, its exception reaches
                    // the caller.
                    response = chain.proceed(chain.request());
                }
                return response;
            }
        });
        return new OkClient(okHttpClient);
    }

    /**
     * Custom client for SharePoint sites, with the same timeouts and HTTP/1.1 limit as the
     * Silversync client and each response buffered by onOnIntercept.
     */
    private static OkClient getClient(final Site site, final Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setReadTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setWriteTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                return onOnIntercept(chain);
            }
        });
        // For client certificate mode the stored PKCS12 store supplies the client key and serves
        // as the trust store for TLS.
        if(site.getSharepointSite().getAuthenticationMode() == SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId()) {
            try {
                String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(kmfAlgorithm);

                KeyStore ks = getKeyStore(site, context);
                byte[] passwordBytes = new SilverbackCipher(context,
                        "" + site.getSharepointSite().getCertificateID()).getToken();
                // The token read for the same certificate id that opened the store also unlocks
                // its private key.
                kmf.init(ks, new String(passwordBytes).toCharArray());
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

                okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());

            } catch (Exception e) {
                // A failure while loading the store or building the TLS context is only logged;
                // the client is then returned with its default TLS setup and no client key.
                Log_OC.e(TAG, e.getLocalizedMessage());
            }
        }
        else if(site.getSharepointSite().getAuthenticationMode() != SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId()){
            // ACCEPT_ALL lets the manager pass every received cookie to CookieService, which
            // decides what to keep in the site's Realm record.
            CookieManager cookieManager =
                    new CookieManager(new CookieService(context, site), CookiePolicy.ACCEPT_ALL);
            okHttpClient.setCookieHandler(cookieManager);
        }
        return new OkClient(okHttpClient);
    }

    /**
     * OkHttp 2.7 sends no POST without a body, and Retrofit 1 hands it none for the SharePoint,
     * OneDrive and Silversync calls that declare no body (the form digest, check-out, delete, an
     * upload session, the end points, the root items, ...): they get an empty one.
     */
    private static Client withPostBodies(final Client client) {
        return new Client() {
            @Override
            public retrofit.client.Response execute(Request request) throws IOException {
                // For example, a bodiless POST becomes a POST to the same URL with the same
                // headers and an empty string body; GET requests and requests that have a body
                // pass through unchanged.
                return client.execute(request.getBody() == null && "POST".equals(request.getMethod())
                        ? new Request(request.getMethod(), request.getUrl(), request.getHeaders(), new TypedString(""))
                        : request);
            }
        };
    }

    /**
     * Buffers the whole body as a string and rebuilds the response around a new body of that
     * string with the original content type, since the original body stream is used up once it has
     * been read.
     */
    private static Response onOnIntercept(Interceptor.Chain chain) throws IOException {
        Response response = null;
        try {
            Response originalResponse = chain.proceed(chain.request());
            String strResponse = originalResponse.body().string();
            Log_OC.i(TAG, lastEndpoint+" - "+originalResponse.code());
            response = originalResponse.newBuilder()
                    .body(ResponseBody.create(originalResponse.body().contentType(), strResponse))
                    .build();
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            if (listener != null)
                listener.onConnectionTimeout();

            // On a socket timeout the listener is told and the request is sent once more, and that
            // response is returned unbuffered; a second failure propagates.
            response = chain.proceed(chain.request());
        }
        return response;
    }

    /**
     * Base64-decodes the stored certificate bytes and loads them as a PKCS12 store, opened with
     * the token read for the site's certificate id; any failure is thrown to getClient.
     */
    private static KeyStore getKeyStore(Site site, Context context) throws Exception {
        String certId = "" + site.getSharepointSite().getCertificateID();

        SilverbackCipher cipher = new SilverbackCipher(context, certId);
        byte[] passwordBytes = cipher.getToken();
        byte[] certificateBytes = cipher.getCertificate();

        ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(certificateBytes, 0));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(bis, new String(passwordBytes).toCharArray());
        bis.close();

        return ks;
    }

    /**
     * Picks the auth interceptor by type, checked in order: Google Drive, OneDrive, Box and
     * authorised Dropbox or Silversync get GoogleAuthorization for the site id, and unauthorised
     * Dropbox or Silversync get EmptyAuthorization. SharePoint 2013 or 2010 pick by authentication
     * mode, and any other type gets DefaultAuthorization.
     */
    private static RequestInterceptor getRequestInterceptor(Site site, Context context) {
        RequestInterceptor requestInterceptor;
        if(site.getType() == Site.Type.GOOGLEDRIVE.getValue()
                || site.getType() == Site.Type.ONEDRIVE.getValue()
                || (site.getType() == Site.Type.DROPBOX.getValue() && site.isAuthorized())
                || site.getType() == Site.Type.BOX.getValue()
                || (site.getType() == Site.Type.SILVERSYNC.getValue() && site.isAuthorized())){
            requestInterceptor = new GoogleAuthorization(context, site.getId());
        }
        else if((site.getType() == Site.Type.DROPBOX.getValue() ||
                site.getType() == Site.Type.SILVERSYNC.getValue()) && !site.isAuthorized()){
            requestInterceptor = new EmptyAuthorization();
        }
        else if(site.getType() == Site.Type.SHAREPOINT2013.getValue() || site.getType() == Site.Type.SHAREPOINT2010.getValue()) {
            // Basic mode gets BasicAuthorization and client certificate mode gets
            // KerberosAuthorization, both with the stored username and password; other modes get
            // DefaultAuthorization.
            if (site.getSharepointSite().getAuthenticationMode() == SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId())
                requestInterceptor = new BasicAuthorization(site.getUsername(), site.getPassword());
            else if (site.getSharepointSite().getAuthenticationMode() == SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId())
                requestInterceptor = new KerberosAuthorization(site.getUsername(), site.getPassword());
            else
                requestInterceptor = new DefaultAuthorization();
        }
        else
            requestInterceptor = new DefaultAuthorization();
        return requestInterceptor;
    }
}
