/*
 * Wraps an endpoint reference in a policy AppliesTo element for a token request. The namespace
 * list declares the wsp prefix used in the root name.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(name = "wsp:AppliesTo")
@NamespaceList({
      @Namespace(reference = "http://schemas.xmlsoap.org/ws/2004/09/policy", prefix = "wsp")
})
public class AppliesTo {
   
   // The a: prefix is part of the literal element name.
   @Element(name = "a:EndpointReference")
   private EndpointReference endpointReference;
   
   // Lets Simple create the object before it fills the field on read.
   public AppliesTo() {
      super();
   }
   
   public AppliesTo(EndpointReference endpointReference) {
      super();
      this.endpointReference = endpointReference;
   }
   

   public EndpointReference getEndpointReference() {
      return endpointReference;
   }

   public void setEndpointReference(EndpointReference endpointReference) {
      this.endpointReference = endpointReference;
   }
   
   
}
