/*
 * Declares the Retrofit calls used against a SharePoint 2010 site, each returning an RxJava
 * Observable. Some calls use the ListData.svc OData service and others post SOAP envelopes to the
 * asmx web services named in SharepointConstants. Several write calls take the request digest as
 * an X-RequestDigest header argument. Calls that return Response leave reading the status and body
 * to the caller, while the others are converted into typed objects.
 */
package com.cyravia.mcm.rest.sharepoint;

import com.cyravia.mcm.rest.pojo.SoapEnvelope;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.CollectionsListData;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.File;
import com.cyravia.mcm.rest.pojo.sharepoint_2010.response.Folder;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

import rx.Observable;

public interface Sharepoint2010Interface {
  @GET("/{pageUrl}") @Streaming Observable<Response> fileDownload(@Path("pageUrl") String url);

  /**
   * Posts to the endpoint SharepointConstants marks for retrieving the 2010 request digest, and
   * returns the parsed reply envelope.
   */
  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010ContextInfo) Observable<SoapEnvelope> getDigitToken(@Body SoapEnvelope body);

  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Context) Observable<Response> createRootFolder(@Body SoapEnvelope body,
      @Header("X-RequestDigest") String digit);

  /**
   * Takes the whole envelope as ready-made XML text rather than a SoapEnvelope, but the reply is
   * still parsed into a SoapEnvelope.
   */
  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePointSearch) Observable<SoapEnvelope> search(@Body TypedString body);

  /**
   * Sends the raw bytes as the body of a PUT, with no digest header.
   */
  @PUT("/{pageUrl}") Observable<Response> fileUpload(@Path("pageUrl") String url, @Body TypedInput typedFile);

  /**
   * The {rootfolder} path names the ListData collection, and the slug header carries the path of
   * the new folder.
   */
  @POST("/_vti_bin/ListData.svc/{rootfolder}") Observable<Response> createFolder(
      @Path("rootfolder") String rootfolder, @Header("X-RequestDigest") String digit, @Header("slug") String path);

  /**
   * Has the same PUT shape as fileUpload, but the body is a TypedFile.
   */
  @PUT("/{pageUrl}") Observable<Response> fileMoveTo(@Path("pageUrl") String url, @Body TypedFile file);

  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Copy) Observable<Response> fileCopy(@Body SoapEnvelope body,
      @Header("X-RequestDigest") String digit);

  /**
   * A plain HTTP DELETE with no digest header.
   */
  @DELETE("/{pageUrl}") Observable<Response> fileDeleteFromSharepointURL(@Path("pageUrl") String url);

  /**
   * The $filter value is an OData filter expression. A null filter is left out of the query
   * string.
   */
  @GET("/_vti_bin/ListData.svc/{rootfolder}") Observable<File> getFileRequestURL(@Path("rootfolder") String rootfolder,
      @Query("$filter") String filter);

  @GET("/_vti_bin/ListData.svc/") Observable<CollectionsListData> getListDataURL();

  @GET("/_vti_bin/ListData.svc/{rootfolder}") Observable<Folder> getFolderRequestURL(
      @Path("rootfolder") String rootfolder, @Query("$filter") String filter);

  /**
   * Addresses a single entry by key, e.g. rootfolder "Documents" and id "5" give
   * ListData.svc/Documents(5).
   */
  @GET("/_vti_bin/ListData.svc/{rootfolder}({id})") Observable<File.EntryElement> getItemRequestURL(
      @Path("rootfolder") String rootfolder, @Path("id") String id);

  /**
   * Reads only the Name property of the entry and returns the raw response.
   */
  @GET("/_vti_bin/ListData.svc/{rootfolder}({id})/Name") Observable<Response> getItemRequestURLMetadata(
      @Path("rootfolder") String rootfolder, @Path("id") String id);

  /**
   * Check-out, check-in and undo check-out all post to the same Lists.asmx endpoint with the same
   * header, so only the envelope content decides which operation runs.
   */
  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Context) Observable<SoapEnvelope> fileCheckOutURL(@Body SoapEnvelope body,
      @Header("X-RequestDigest") String digit);

  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Context) Observable<SoapEnvelope> fileCheckInURL(@Body SoapEnvelope body,
      @Header("X-RequestDigest") String digit);

  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Context) Observable<SoapEnvelope> fileUndoCheckOutURL(@Body SoapEnvelope body,
      @Header("X-RequestDigest") String digit);

  /**
   * Unlike the other Lists.asmx calls, this one sends no digest header.
   */
  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Context) Observable<SoapEnvelope> getRootFolderRequestURL(@Body SoapEnvelope body);

  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010FormURL) Observable<SoapEnvelope> getRootForms(@Body SoapEnvelope body);
}
