/*
 * Passes each hostname check unchanged to the verifier that HttpsURLConnection held as its default
 * when this class was loaded.
 */
package pl.dorvovio.matrix.io.net.trustall;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class VerifyEverythingHostnameVerifier implements HostnameVerifier {

    /**
     * Read once at class initialization, so a default set later through setDefaultHostnameVerifier
     * is not used here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String string, SSLSession sslSession) {
        return PLATFORM_VERIFIER.verify(string, sslSession);
    }
}
