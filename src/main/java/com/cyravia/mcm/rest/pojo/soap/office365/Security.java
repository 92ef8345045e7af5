/*
 * Holds a WS-Security header for Simple XML: an optional mustUnderstand attribute and an optional
 * username token, set through the constructor or the setters.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", prefix = "o")
@Root(name = "Security", strict = false)
public class Security {
  /**
   * The soap12 prefix is written literally in the attribute name. With strict=false on the root,
   * unknown children are skipped when reading.
   */
  @Attribute(name = "soap12:mustUnderstand", required = false) private String mustUnderstand;
  @Element(name = "o:UsernameToken", required = false) private UsernameToken usernameToken;

  /**
   * Creates an empty header that is filled later through the setters.
   */
  public Security() {
  }

  public Security(String mustUnderstand, UsernameToken usernameToken) {
    this.mustUnderstand = mustUnderstand;
    this.usernameToken = usernameToken;
  }

  public String getMustUnderstand() {
    return mustUnderstand;
  }

  public void setMustUnderstand(String mustUnderstand) {
    this.mustUnderstand = mustUnderstand;
  }

  public UsernameToken getUsernameToken() {
    return usernameToken;
  }

  public void setUsernameToken(UsernameToken usernameToken) {
    this.usernameToken = usernameToken;
  }
}
