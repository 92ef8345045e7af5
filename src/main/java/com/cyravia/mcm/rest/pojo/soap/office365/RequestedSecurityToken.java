/*
 * Maps the WS-Trust RequestedSecurityToken element of a SOAP response with Simple XML and exposes
 * its BinarySecurityToken child through a read-only getter.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.xmlsoap.org/ws/2005/02/trust", prefix = "t")
@Root(name = "t:RequestedSecurityToken", strict = false)
public class RequestedSecurityToken {
  /**
   * Optional, so a token element without this child still parses and the getter returns null.
   */
  @Element(name = "BinarySecurityToken", required = false) private BinarySecurityToken binarySecurityToken;

  public BinarySecurityToken getBinarySecurityToken() {
    return binarySecurityToken;
  }
}
