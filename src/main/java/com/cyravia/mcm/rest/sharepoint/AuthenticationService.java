package com.cyravia.mcm.rest.sharepoint;

import com.cyravia.mcm.rest.pojo.SoapEnvelope;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.mime.TypedString;

import rx.Observable;

/**
 * Interface for authentication methods.
 */
interface AuthenticationService {
  /**
   * Retrofit method to check whether the Sharepoint site offers a web form based login.
   *
   * @return the raw response.
   */
  @GET("/_forms/default.aspx?ReturnUrl=%@default.aspx") Observable<Response> checkWebFormAuthentication();

  /**
   * Posts a SOAP envelope to the Webs web service to test whether the site accepts basic
   * credentials; the caller reads only the raw response.
   */
  @Headers("Content-Type: text/xml; charset=utf-8") @POST("/_vti_bin/Webs.asmx") Observable<Response> checkBasicAuthentication(
      @Body SoapEnvelope body);

  /**
   * Retrofit method to simply check if you can establish a connection with the SHarepoint site.
   *
   * @param body Body string with the credentials as SOAP envelope
   * @return the raw response.
   */
  @Headers("Content-Type: text/xml; charset=utf-8") @POST("/_vti_bin/Authentication.asmx") Observable<Response> checkFormsAuthentication(
      @Body SoapEnvelope body);

  /**
   * Retrofit method to retrieve the Office365 authentication cookies.
   *
   * @param body form encoded body of the sign-in request
   * @return the raw response.
   */
  @Headers({
      "Accept: application/x-www-form-urlencoded",
      "User-Agent: Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)"
  }) @POST("/_forms/default.aspx?wa=wsignin1.0") Observable<Response> getOfficeCookie(
      @Body TypedString body);

  /**
   * Uses the SOAP 1.2 content type, while the other asmx checks in this interface send text/xml.
   */
  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      "/_vti_bin/UserGroup.asmx") Observable<SoapEnvelope> getUserName(@Body SoapEnvelope body);

  /**
   * Retrofit method to get the Office365 security token.
   *
   * @param body body of the request containing the security headers and body
   * @return the SOAP envelope containing the security token.
   */
  @POST("/extSTS.srf") Observable<SoapEnvelope> checkOffice365Authentication(@Body SoapEnvelope body);
}
