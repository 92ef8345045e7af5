/*
 * Token request body for a WS-Trust exchange: the target endpoint, an optional binary token, the
 * key, request and token types, and a lifetime. Each part is optional, so only the parts that are
 * set get written.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The class-level namespace binds prefix t, which the root name and the KeyType, Lifetime,
 * RequestType and TokenType names carry literally.
 */
@Namespace(prefix = "t", reference = "http://schemas.xmlsoap.org/ws/2005/02/trust")
@Root(name = "t:RequestSecurityToken", strict = false)
public class RequestSecurityToken {

   /**
    * AppliesTo gets the wsp namespace here as well as in its own class declaration.
    */
   @Element(name = "AppliesTo", required = false)
   @Namespace(prefix = "wsp", reference = "http://schemas.xmlsoap.org/ws/2004/09/policy")
   private AppliesTo appliesTo;
   
   /**
    * The wsse prefix is part of the literal name, and this class declares no namespace for it.
    */
   @Element(name = "wsse:BinarySecurityToken", required = false)
   private BinarySecurityToken binarySecurityToken;
   
   /**
    * The key, request and token types are plain strings written as element text.
    */
   @Element(name = "t:KeyType", required = false)
   private String keyType;
   
   @Element(name = "t:Lifetime", required = false)
   private Lifetime lifetime;
   
   @Element(name = "t:RequestType", required = false)
   private String requestType;
   
   @Element(name = "t:TokenType", required = false)
   private String tokenType;
   
   public RequestSecurityToken() {
      super();
   }
   

   public AppliesTo getAppliesTo() {
      return appliesTo;
   }


   public void setAppliesTo(AppliesTo appliesTo) {
      this.appliesTo = appliesTo;
   }


   public BinarySecurityToken getBinarySecurityToken() {
      return binarySecurityToken;
   }


   public void setBinarySecurityToken(BinarySecurityToken binarySecurityToken) {
      this.binarySecurityToken = binarySecurityToken;
   }


   public String getKeyType() {
      return keyType;
   }


   public void setKeyType(String keyType) {
      this.keyType = keyType;
   }


   public String getRequestType() {
      return requestType;
   }


   public void setRequestType(String requestType) {
      this.requestType = requestType;
   }


   public String getTokenType() {
      return tokenType;
   }


   public void setTokenType(String tokenType) {
      this.tokenType = tokenType;
   }


   public Lifetime getLifetime() {
      return lifetime;
   }


   public void setLifetime(Lifetime lifetime) {
      this.lifetime = lifetime;
   }



   
   
}
