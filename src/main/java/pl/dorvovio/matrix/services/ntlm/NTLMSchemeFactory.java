/*
 * Supplies Apache HttpClient with NTLM authentication, building a new NTLMScheme backed by a
 * JCIFSEngine on every newInstance call; the params argument is ignored.
 */
package pl.dorvovio.matrix.services.ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

 public class NTLMSchemeFactory implements AuthSchemeFactory {


    public AuthScheme newInstance(final HttpParams params) {
        return new NTLMScheme(new JCIFSEngine());
    }
}
