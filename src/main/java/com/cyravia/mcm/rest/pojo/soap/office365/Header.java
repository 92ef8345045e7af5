/*
 * SOAP 1.2 header holding optional addressing parts (action, reply-to, destination) and a security
 * element; any part left null is omitted from the written XML.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Non-strict, so header blocks with no field here are skipped when a reply is read.
 */
@Root(name = "Header", strict = false)
@Namespace(prefix = "soap12", reference = "http://www.w3.org/2003/05/soap-envelope")
public class Header {

   /**
    * These names include the literal a: prefix, so the written element carries it as given;
    * Security alone is unprefixed.
    */
   @Element(name = "a:Action", required = false)
   private Action action;
   
   @Element(name = "a:ReplyTo", required = false)
   private ReplyTo replyTo;
   
   @Element(name = "Security", required = false)
   private Security security;
   
   @Element(name = "a:To", required = false)
   private To to;
   
   public Header() {
      super();
   }
   

   public Action getAction() {
      return action;
   }


   public void setAction(Action action) {
      this.action = action;
   }


   public ReplyTo getReplyTo() {
      return replyTo;
   }


   public void setReplyTo(ReplyTo replyTo) {
      this.replyTo = replyTo;
   }


   public Security getSecurity() {
      return security;
   }


   public void setSecurity(Security security) {
      this.security = security;
   }


   public To getTo() {
      return to;
   }


   public void setTo(To to) {
      this.to = to;
   }


   
}
