/*
 * Token reply holding the issued token, which sits under a RequestedSecurityToken element in the
 * trust namespace bound to prefix t.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Non-strict, so other reply children are ignored; a reply lacking the token leaves it null rather
 * than failing.
 */
@Root(name = "RequestSecurityTokenResponse", strict = false)
public class RequestSecurityTokenResponse {

   @Element(name = "RequestedSecurityToken", required = false)
   @Namespace(prefix = "t", reference = "http://schemas.xmlsoap.org/ws/2005/02/trust")
   private RequestedSecurityToken requestedSecurityToken;

   
   public RequestSecurityTokenResponse() {
      super();
   }
   
   public RequestedSecurityToken getRequestedSecurityToken() {
      return requestedSecurityToken;
   }

   public void setRequestedSecurityToken(RequestedSecurityToken requestedSecurityToken) {
      this.requestedSecurityToken = requestedSecurityToken;
   }

   

}
