/*
 * Holds an optional header and a body, and simple-xml serializes them as a soap12:Envelope. Both
 * fields are optional, so the same class serves outgoing requests and parsed replies.
 * SimpleXMLConverterExt sends it with the SOAP 1.2 content type, and toString renders the same XML
 * as a String.
 */
package com.cyravia.mcm.rest.pojo;

import com.cyravia.mcm.rest.pojo.soap.office365.Body;
import com.cyravia.mcm.rest.pojo.soap.office365.Header;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.StringWriter;

/**
 * SOAP 1.2 envelope sent to and read from the SharePoint asmx services and the Office 365 token
 * service. The prefixes the header and body classes write literally (a:, wsu:) are declared here;
 * the security namespace is left to Security, which binds it to its own o: prefix.
 */
@Root(name = "Envelope", strict = false)
@NamespaceList({
        // The list only declares prefixes on the root element; the separate @Namespace below is
        // what puts Envelope itself into soap12.
        @Namespace(prefix = "soap12", reference = "http://www.w3.org/2003/05/soap-envelope"),
        @Namespace(prefix = "a", reference = "http://www.w3.org/2005/08/addressing"),
        @Namespace(prefix = "wsu", reference = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")
})
@Namespace(prefix = "soap12", reference = "http://www.w3.org/2003/05/soap-envelope")
public class SoapEnvelope {

    /**
     * Only the Office 365 token request has a header; it is left out when null.
     */
    @Element(name = "Header", required = false)
    private Header header;

    // Null when a reply has no Body element, so code reading replies has to check it.
    @Element(name = "Body", required = false)
    private Body body;

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /**
     * The envelope as the XML that is sent, or the error text when it cannot be written.
     */
    @Override
    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            // A new default Persister, the same kind the converter uses, so the text matches what
            // is sent.
            new Persister().write(this, writer);
        } catch (Exception e) {
            return "SoapEnvelope: " + e.getMessage();
        }
        return writer.toString();
    }
}
