/*
 * SOAP 1.2 body that carries one operation, with each supported request and reply element held as
 * an optional field. A caller sets the request it sends and, after a reply is read, reads the
 * reply field that matches. Fields absent from the XML stay null, and null fields are left out
 * when writing. Namespaces are set per element: most operations use the SharePoint SOAP namespace,
 * user lookups use the directory namespace and search queries use the query service namespace,
 * while token and fault elements carry none here.
 */
package com.cyravia.mcm.rest.pojo.soap.office365;

import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.AddList;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.CheckInRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.CheckoutRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.DigitTokenRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.GetFormCollection;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.GetListCollectionRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.QueryEx;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.request.UndoCheckoutRequest;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CheckinResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CheckoutResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.DigitTokenResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.GetFormCollectionResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.GetListCollectionResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.QueryExResponse;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.UndoCheckoutResponse;
import com.cyravia.mcm.rest.pojo.soap.GetUserInfo;
import com.cyravia.mcm.rest.pojo.soap.GetUserInfoResponse;
import com.cyravia.mcm.rest.pojo.soap.GetWeb;
import com.cyravia.mcm.rest.pojo.soap.GetWebResponse;
import com.cyravia.mcm.rest.pojo.soap.Login;
import com.cyravia.mcm.rest.pojo.soap.LoginResponse;
import com.cyravia.mcm.rest.pojo.soap.UpdateListItems;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Non-strict, so a reply body with elements that have no field here still reads. The soap12 prefix
 * is bound to the SOAP 1.2 envelope namespace.
 */
@Root(name = "Body", strict = false)
@Namespace(prefix = "soap12", reference = "http://www.w3.org/2003/05/soap-envelope")
public class Body {

   /**
    * A namespace with no prefix becomes the default namespace of the written Login element and its
    * children.
    */
   @Element(name = "Login", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private Login login;
   
   /**
    * Filled from a login reply. Its own fields are optional, so a reply carrying only some of them
    * still reads.
    */
   @Element(name = "LoginResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private LoginResponse loginResponse;
   
   /**
    * No namespace is set here; the request class binds its own t prefix on its root.
    */
   @Element(name = "RequestSecurityToken", required = false)
   private RequestSecurityToken requestSecurityToken;
   
   /**
    * Reads the token reply; the issued token inside it is optional.
    */
   @Element(name = "RequestSecurityTokenResponse", required = false)
   private RequestSecurityTokenResponse requestSecurityTokenResponse;
   
   /**
    * The wire name GetUpdatedFormDigest differs from the Java type name, because the element name
    * comes from this annotation, not from the type.
    */
   @Element(name = "GetUpdatedFormDigest", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private DigitTokenRequest digitTokenRequest;
   
   /**
    * Reply to the form digest request, in the same namespace.
    */
   @Element(name = "GetUpdatedFormDigestResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private DigitTokenResponse digitTokenResponse;
   
   /**
    * Check-in, check-out and undo-checkout each have a request field and a reply field, all in the
    * SharePoint SOAP namespace.
    */
   @Element(name = "CheckInFile", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private CheckInRequest checkInRequest;
   
   
   /**
    * The reply type name differs in case from the request type, but Simple matches only the wire
    * names CheckInFile and CheckInFileResponse.
    */
   @Element(name = "CheckInFileResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private CheckinResponse checkinResponse;
   
   /**
    * The check-out request and reply follow the same pattern as check-in.
    */
   @Element(name = "CheckOutFile", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private CheckoutRequest checkoutRequest;
   
   @Element(name = "CheckOutFileResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private CheckoutResponse checkoutResponse;
   
   /**
    * UndoCheckOut uses an upper-case O on the wire, and the element name must match exactly
    * because XML names are case-sensitive.
    */
   @Element(name = "UndoCheckOut", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private UndoCheckoutRequest undoCheckoutRequest;
   
   @Element(name = "UndoCheckOutResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private UndoCheckoutResponse undoCheckoutResponse;
   
   /**
    * The list collection request and its reply share the SharePoint SOAP namespace.
    */
   @Element(name = "GetListCollection", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private GetListCollectionRequest listCollectionRequest;
   
   @Element(name = "GetListCollectionResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private GetListCollectionResponse listCollectionResponse;
   
   /**
    * Sent with the SharePoint SOAP namespace as the default namespace.
    */
   @Element(name = "AddList", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private AddList addList;
   
   /**
    * Its Batch is written under an updates child, giving UpdateListItems/updates/Batch inside this
    * body.
    */
   @Element(name = "UpdateListItems", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private UpdateListItems updateListItems;
   
   /**
    * The search query uses the query service namespace, not the SharePoint SOAP one, so the
    * element is matched on that URI.
    */
   @Element(name = "QueryEx", required = false)
   @Namespace(reference = "http://microsoft.com/webservices/OfficeServer/QueryService")
   private QueryEx queryEx;
   
   /**
    * Search reply, in the same query service namespace as its request.
    */
   @Element(name = "QueryExResponse", required = false)
   @Namespace(reference = "http://microsoft.com/webservices/OfficeServer/QueryService")
   private QueryExResponse queryExResponse;
   
   /**
    * Form collection request, in the SharePoint SOAP namespace.
    */
   @Element(name = "GetFormCollection", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private GetFormCollection getFormCollection;
   
   @Element(name = "GetFormCollectionResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private GetFormCollectionResponse getFormCollectionResponse;
   
   /**
    * Set when the reply body carries a Fault element. Because every field is optional, a fault
    * reply leaves the operation reply fields null unless they are also present.
    */
   @Element(name = "Fault", required = false)
   private Fault fault;
   
   /**
    * User lookups use the directory namespace, so GetUserInfo and its reply are matched on that
    * URI rather than the SharePoint SOAP one.
    */
   @Element(name = "GetUserInfo", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/directory/")
   private GetUserInfo userInfo;
   
   /**
    * The User inside this reply is read from a nested result path.
    */
   @Element(name = "GetUserInfoResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/directory/")
   private GetUserInfoResponse userInfoResponse;
   
   /**
    * Site lookup request and reply, back in the SharePoint SOAP namespace.
    */
   @Element(name = "GetWeb", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private GetWeb web;
   
   @Element(name = "GetWebResponse", required = false)
   @Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
   private GetWebResponse webResponse;
   
   
   /**
    * Simple needs this no-argument constructor to create the body before it fills the fields on
    * read.
    */
   public Body() {
      super();
   }
   
   /**
    * Returns null unless a caller set it or a GetWeb element was read; the same holds for every
    * getter below.
    */
   public GetWeb getWeb() {
      return web;
   }

   public void setWeb(GetWeb web) {
      this.web = web;
   }

   public GetWebResponse getWebResponse() {
      return webResponse;
   }

   public void setWebResponse(GetWebResponse webResponse) {
      this.webResponse = webResponse;
   }

   public GetUserInfo getUserInfo() {
      return userInfo;
   }

   public void setUserInfo(GetUserInfo userInfo) {
      this.userInfo = userInfo;
   }

   public GetUserInfoResponse getUserInfoResponse() {
      return userInfoResponse;
   }

   public void setUserInfoResponse(GetUserInfoResponse userInfoResponse) {
      this.userInfoResponse = userInfoResponse;
   }
   
   public Login getLogin() {
      return login;
   }


   public void setLogin(Login login) {
      this.login = login;
   }


   public LoginResponse getLoginResponse() {
      return loginResponse;
   }


   public void setLoginResponse(LoginResponse loginResponse) {
      this.loginResponse = loginResponse;
   }


   /**
    * The token getters and setters hand over the same object without copying, so later changes to
    * it show up when the envelope is written.
    */
   public RequestSecurityToken getRequestSecurityToken() {
      return requestSecurityToken;
   }


   public void setRequestSecurityToken(RequestSecurityToken requestSecurityToken) {
      this.requestSecurityToken = requestSecurityToken;
   }


   public RequestSecurityTokenResponse getRequestSecurityTokenResponse() {
      return requestSecurityTokenResponse;
   }


   public void setRequestSecurityTokenResponse(RequestSecurityTokenResponse requestSecurityTokenResponse) {
      this.requestSecurityTokenResponse = requestSecurityTokenResponse;
   }




   public DigitTokenRequest getDigitTokenRequest() {
      return digitTokenRequest;
   }


   public void setDigitTokenRequest(DigitTokenRequest digitTokenRequest) {
      this.digitTokenRequest = digitTokenRequest;
   }


   public DigitTokenResponse getDigitTokenResponse() {
      return digitTokenResponse;
   }


   public void setDigitTokenResponse(DigitTokenResponse digitTokenResponse) {
      this.digitTokenResponse = digitTokenResponse;
   }




   /**
    * The check-in and check-out accessors only store and return the reference, with no validation
    * or conversion.
    */
   public CheckInRequest getCheckInRequest() {
      return checkInRequest;
   }


   public void setCheckInRequest(CheckInRequest checkInRequest) {
      this.checkInRequest = checkInRequest;
   }


   public CheckinResponse getCheckinResponse() {
      return checkinResponse;
   }


   public void setCheckinResponse(CheckinResponse checkinResponse) {
      this.checkinResponse = checkinResponse;
   }


   public CheckoutRequest getCheckoutRequest() {
      return checkoutRequest;
   }


   public void setCheckoutRequest(CheckoutRequest checkoutRequest) {
      this.checkoutRequest = checkoutRequest;
   }


   public CheckoutResponse getCheckoutResponse() {
      return checkoutResponse;
   }


   public void setCheckoutResponse(CheckoutResponse checkoutResponse) {
      this.checkoutResponse = checkoutResponse;
   }




   public UndoCheckoutResponse getUndoCheckoutResponse() {
      return undoCheckoutResponse;
   }


   public void setUndoCheckoutResponse(UndoCheckoutResponse undoCheckoutResponse) {
      this.undoCheckoutResponse = undoCheckoutResponse;
   }


   public UndoCheckoutRequest getUndoCheckoutRequest() {
      return undoCheckoutRequest;
   }


   public void setUndoCheckoutRequest(UndoCheckoutRequest undoCheckoutRequest) {
      this.undoCheckoutRequest = undoCheckoutRequest;
   }


   public GetListCollectionRequest getListCollectionRequest() {
      return listCollectionRequest;
   }


   public void setListCollectionRequest(GetListCollectionRequest listCollectionRequest) {
      this.listCollectionRequest = listCollectionRequest;
   }


   public GetListCollectionResponse getListCollectionResponse() {
      return listCollectionResponse;
   }


   public void setListCollectionResponse(GetListCollectionResponse listCollectionResponse) {
      this.listCollectionResponse = listCollectionResponse;
   }

   /**
    * A non-null value means the reply body held a Fault element.
    */
   public Fault getFault() {
      return fault;
   }

   public void setFault(Fault fault) {
      this.fault = fault;
   }

   public AddList getAddList() {
      return addList;
   }

   public void setAddList(AddList addList) {
      this.addList = addList;
   }

   public UpdateListItems getUpdateListItems() {
      return updateListItems;
   }

   public void setUpdateListItems(UpdateListItems updateListItems) {
      this.updateListItems = updateListItems;
   }

   public QueryEx getQueryEx() {
      return queryEx;
   }

   public void setQueryEx(QueryEx queryEx) {
      this.queryEx = queryEx;
   }

   public QueryExResponse getQueryExResponse() {
      return queryExResponse;
   }

   public void setQueryExResponse(QueryExResponse queryExResponse) {
      this.queryExResponse = queryExResponse;
   }

   public GetFormCollection getGetFormCollection() {
      return getFormCollection;
   }

   public void setGetFormCollection(GetFormCollection getFormCollection) {
      this.getFormCollection = getFormCollection;
   }
   
   
   

   
   
   
}
