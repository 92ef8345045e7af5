/*
 * Wraps one shared Apache DefaultHttpClient that is set up once at construction with 100-second
 * connect and read timeouts and, for demo users or accounts with an empty server string, NTLM
 * credentials. Each public method builds a request that carries an Accept-Language header taken
 * from the device locale, runs WebConnectionException.isWebConnection before sending, and executes
 * the request on the shared client. Except for the picture download, each then passes the HTTP
 * status code to ServerErrorException.isError before reading the body. Because every request goes
 * through the same client instance, the auth scheme and credentials registered in init apply to
 * all later calls. Most IOExceptions are rethrown as ServerErrorException.
 */
package pl.dorvovio.matrix.io.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.json.client.RequestMethodEnum;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.ntlm.NTLMSchemeFactory;

/**
 * Implementation of {@link WebClient} dedicated for HTTP and HTTPs protocol.
 *
 */
public class HttpWebClient implements WebClient {
    /**
     * Shared by every request method; init assigns it only after its timeout parameters are set,
     * so no request runs on an unconfigured client.
     */
    private DefaultHttpClient httpClient = null;
    private final Context context;

    /**
     * @param context
     *            application context
     */
    public HttpWebClient(Context context) {
        this.context = context;
        // Called from the constructor so the client and any credentials exist before the first
        // download.
        init();
    }

    /**
     * Both timeouts are 100000 ms, that is 100 seconds for the connection and 100 seconds of
     * silence while waiting for data. Credentials are attached only for a demo user, or for a
     * non-null account whose server is exactly the empty string. A non-demo user with a null
     * account gets no credentials.
     */
    private void init() {
        final DefaultHttpClient client = new DefaultHttpClient();
        final HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        final int timeoutConnection = 100000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        final int timeoutSocket = 100000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        client.setParams(httpParameters);
        httpClient = client;
        // Must run before getCurrentUser on the next condition, which reads the user this call
        // sets.
        AccountsService.setCurrentUser();
        final ServiceStoreAccount serviceStoreAccount = ServiceFactory.getAccount();
        if (AccountsService.getCurrentUser().isDemo()
                || (serviceStoreAccount != null && serviceStoreAccount.getServer().equals(""))) {
            setCredentialsForConnection();
        }

    }

    /**
     * Registers the NTLM scheme under the name "ntlm" so the client can answer NTLM challenges.
     * Credentials are built from the account's name, password and domain with a fixed workstation
     * name, then stored for AuthScope.ANY, so they are offered to every host, port and realm.
     */
    private void setCredentialsForConnection() {
        final AppUser user = AccountsService.getCurrentUser();

        final ServiceStoreAccount serviceStoreAccount = ServiceFactory.getAccount();
        httpClient.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
        NTCredentials creds = null;
        // The demo branch dereferences the account directly, so ServiceFactory.getAccount must
        // return an account whenever the current user is a demo user.
        if (user.isDemo()) {
            creds = new NTCredentials(serviceStoreAccount.getName(), serviceStoreAccount.getPassword(),
                    "myworkstation", serviceStoreAccount.getDomain());
        } else {
            if (serviceStoreAccount.getServer().equals("http://mobiledemo.example")) {
                creds = new NTCredentials(serviceStoreAccount.getName(), serviceStoreAccount.getPassword(),
                        "myworkstation", serviceStoreAccount.getDomain());
            }
        }
        httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
    }

    /**
     * Download data from Web. Web resource is specified by “urlAdress”.
     *
     * @param urlAdress
     *            - String contains url adress to the resource from Web
     * @return String contains data
     */
    @Override
    public String DownloadData(String urlAdress) throws ClientProtocolException, WebConnectionException,
            ServerErrorException {
        String textFromHttps = "";
        try {
            final HttpGet httpGet = new HttpGet(urlAdress);
            // Yields language and country joined by a hyphen, for example "pl-PL", so the server
            // can localise its reply.
            String culture = generateCulture();
            httpGet.addHeader("Accept-Language", culture);
            httpGet.addHeader("Accept", "application/json");
            HttpResponse responseFromHttp;
            HttpEntity entityFromHttp;
            // Runs the connectivity check before any traffic is sent.
            WebConnectionException.isWebConnection();
            responseFromHttp = httpClient.execute(httpGet);
            entityFromHttp = responseFromHttp.getEntity();

            // The status is checked before the body is read, so the body is only consumed after
            // isError returns normally.
            ServerErrorException.isError(responseFromHttp.getStatusLine()
                    .getStatusCode());
            // Reads the whole entity into a string, using the charset from the Content-Type header
            // or the library's default when none is given.
            textFromHttps = EntityUtils.toString(entityFromHttp);


        } catch (IOException e) {
            // ClientProtocolException is a subclass of IOException, so it also lands here. Only an
            // UnknownHostException whose message starts with the resolver prefix becomes a
            // ServerErrorException that keeps the message and cause. Every other IOException
            // becomes a WebConnectionException.
            if(e instanceof UnknownHostException && e.getMessage().startsWith("Unable to resolve host")){
                throw new ServerErrorException(e.getMessage(),e);
            }
            throw new WebConnectionException("We could not find your credentials. Please try again");
        }

        return textFromHttps;
    }

    @Override
    public Bitmap DownloadPicture(String url) throws WebConnectionException {
        // Sends no Accept header and does no status check. Any IOException is printed and null is
        // returned, and decodeStream also returns null when the bytes are not a decodable image,
        // so callers must handle a null bitmap.
        final HttpGet get = new HttpGet(url);
        String culture = generateCulture();
        get.addHeader("Accept-Language", culture);
        Bitmap bmp = null;
        try {
            WebConnectionException.isWebConnection();
            final HttpResponse response = httpClient.execute(get);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            bmp = BitmapFactory.decodeStream(response.getEntity().getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Download data from Web. Web resource is specified by “urlAdress”.
     *
     * @param urlAdress
     *            - String contains url adress to the resource from Web
     * @param method
     *            -specified the method of http connection (for example "GET" or
     *            "PUT")
     * @param strings
     *            - optional, if needed it contains the body od the http request
     * @return String contains data
     */
    @Override
    public String DownloadData(String urlAdress, RequestMethodEnum method, JSONObject... strings)
            throws ClientProtocolException, WebConnectionException, ServerErrorException {

        String textFromHttps = "";
        try {
            HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
            HttpResponse responseFromHttp;
            HttpEntity entityFromHttp;
            String culture = generateCulture();
            httpRequestBuilder = httpRequestBuilder.setMethod(method).addHeader("Accept", "application/json")
                    .addHeader("Accept-Language", culture).addHeader("Content-Type", "application/json")
                    .setUrl(urlAdress);
            // Only the first JSONObject is serialised as the body, and any further arguments are
            // ignored. An empty varargs array sends no body.
            if (strings.length > 0) {
                httpRequestBuilder = httpRequestBuilder.addData(strings[0].toString());
            }
            final HttpUriRequest hurri = (HttpUriRequest) httpRequestBuilder.build();
            WebConnectionException.isWebConnection();
            responseFromHttp = httpClient.execute(hurri);
            entityFromHttp = responseFromHttp.getEntity();

            ServerErrorException.isError(responseFromHttp.getStatusLine()
                    .getStatusCode());
            textFromHttps = EntityUtils.toString(entityFromHttp);


        } catch (IOException e) {
            // Any IOException, including ClientProtocolException, becomes a ServerErrorException
            // without the original cause.
            throw new ServerErrorException();
        }

        return textFromHttps;
    }

    /**
     * Download data from Web. Web resource is specified by “urlAdress”.
     *
     * @param urlAdress
     *            - String contains url adress to the resource from Web
     * @param method
     *            -specified the method of http connection (for example "GET" or
     *            "PUT")
     * @param body
     *            - optional, if needed it contains the body od the http request
     * @return String contains data
     */
    @Override
    public String DownloadData(String urlAdress, RequestMethodEnum method, String body)
            throws ClientProtocolException, WebConnectionException, ServerErrorException {

        String textFromHttps = "";
        try {
            HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
            HttpResponse responseFromHttp;
            HttpEntity entityFromHttp;
            String culture = generateCulture();
            httpRequestBuilder = httpRequestBuilder.setMethod(method).addHeader("Accept", "application/json")
                    .addHeader("Accept-Language", culture).addHeader("Content-Type", "application/json")
                    .setUrl(urlAdress);
            // Only null skips the body. An empty string is still passed to addData.
            if (body != null) {
                httpRequestBuilder = httpRequestBuilder.addData(body);
            }
            final HttpUriRequest hurri = (HttpUriRequest) httpRequestBuilder.build();
            WebConnectionException.isWebConnection();
            responseFromHttp = httpClient.execute(hurri);
            entityFromHttp = responseFromHttp.getEntity();

            ServerErrorException.isError(responseFromHttp.getStatusLine()
                    .getStatusCode());
            textFromHttps = EntityUtils.toString(entityFromHttp);


        } catch (IOException e) {
            throw new ServerErrorException();
        }

        return textFromHttps;
    }

    /**
     * Download data from Web. Web resource is specified by “urlAdress”.
     *
     * @param urlAdress
     *            - String contains url adress to the resource from Web
     * @return the response
     */
    @Override
    public InputStream DownloadStream(String urlAdress) throws ClientProtocolException, WebConnectionException,
            ServerErrorException {
        InputStream streamFromHttp = null;
        try {
            // Refreshes the current user on each call, so the account read next reflects any
            // change since construction.
            AccountsService.setCurrentUser();
            final ServiceStoreAccount serviceStoreAccount = ServiceFactory.getAccount();
            final String autorization = getB64Auth(serviceStoreAccount.getDomain() + "\\"
                    + serviceStoreAccount.getName(), serviceStoreAccount.getPassword());
            String culture = generateCulture();
            final HttpGet get = new HttpGet(urlAdress);
            get.addHeader("Accept-Language", culture);
            get.addHeader("Accept", "application/json");
            get.addHeader("Authorization", autorization);
            // Turns off the Expect: 100-continue handshake for this request only.
            get.getParams().setBooleanParameter("http.protocol.expect-continue", false);
            final HttpResponse responseFromHttp;
            WebConnectionException.isWebConnection();
            responseFromHttp = httpClient.execute(get);
            // Buffers the entire body in memory before the status check, so the returned stream no
            // longer depends on the connection. The body is therefore read even for a status that
            // isError rejects.
            final BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(responseFromHttp.getEntity());

            ServerErrorException.isError(responseFromHttp.getStatusLine()
                    .getStatusCode());
            streamFromHttp = bufferedEntity.getContent();


        } catch (IOException e) {
            throw new ServerErrorException();
        }
        return streamFromHttp;
    }

    @SuppressWarnings("resource")
    @Override
    public String SendData(String urlAdress, RequestMethodEnum method, File file) throws ClientProtocolException,
            WebConnectionException, ServerErrorException {

        InputStream streamFromHttp = null;
        String textFromHttps = "";
        try {
            HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
            HttpResponse responseFromHttp;
            HttpEntity entityFromHttp;
            final String culture = generateCulture();
            final HttpPost httpPost = new HttpPost(urlAdress);
            final FileEntity filEnt = new FileEntity(file, "*/*");
            httpPost.setEntity(filEnt);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Accept-Language", culture);
            WebConnectionException.isWebConnection();
            responseFromHttp = httpClient.execute(httpPost);
            entityFromHttp = responseFromHttp.getEntity();

            ServerErrorException.isError(responseFromHttp.getStatusLine()
                    .getStatusCode());
            streamFromHttp = entityFromHttp.getContent();
            // Uses the platform default charset because no charset is given to the reader.
            final BufferedReader readerOfDateFromHttp = new BufferedReader(new InputStreamReader(streamFromHttp));
            final StringBuffer textFromHttps1 = new StringBuffer();
            // Joins lines with no separator, so a reply of "a\nb" becomes "ab".
            while (true) {
                String temp = null;
                if ((temp = readerOfDateFromHttp.readLine()) == null) {
                    break;
                }
                textFromHttps1.append(temp);
            }
            textFromHttps = textFromHttps1.toString();

        } catch (IOException e) {
            // Any IOException from sending or reading becomes a ServerErrorException.
            throw new ServerErrorException();
        }

        return textFromHttps;
    }

    private String generateCulture() {
        // If the locale has no country, the result ends with a bare hyphen, for example "pl-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * The UTF-8 bytes of "login:pass" are encoded. The UnsupportedEncodingException this can
     * declare is an IOException, so in DownloadStream it is caught and rethrown as
     * ServerErrorException.
     */
    private String getB64Auth(String login, String pass) throws UnsupportedEncodingException {
        final String source = login + ":" + pass;
        // Basic auth needs standard Base64 on a single line
        return "Basic "
                + Base64.encodeToString(source.getBytes("UTF-8"), Base64.NO_WRAP);
    }
}
