/*
 * Declares the Retrofit calls used against the SharePoint 2013 REST API (_api/web), each returning
 * an RxJava Observable. Files and folders are addressed by server-relative paths inserted inside
 * quotes in OData function calls. Write calls carry the digest, obtained from getDigitToken, as an
 * X-RequestDigest header. Two calls, createRootFolder and search, still post SOAP to the 2010 asmx
 * endpoints.
 */
package com.cyravia.mcm.rest.sharepoint;

import com.cyravia.mcm.rest.pojo.DigitToken;
import com.cyravia.mcm.rest.pojo.SoapEnvelope;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.Checkin;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.Checkout;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.File;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.Folder;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.MoveTo;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.RootCatalog;
import com.cyravia.mcm.rest.pojo.sharepoint_2013.UndoCheckout;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;

public interface Sharepoint2013Interface {
  /**
   * Posts an empty request to the contextinfo endpoint and maps the reply to a DigitToken.
   */
  @POST(SharepointConstants.SharePoint2013ContextInfo) Observable<DigitToken> getDigitToken();

  @GET(
      "/_api/web/GetFolderByServerRelativeUrl('{folder}')/Forms/_api/contextinfo") Observable<String> getFileDigestURL(
      @Path("folder") String folder);

  @POST(
      "/_api/web/GetFileByServerRelativeUrl('{file}')/UndoCheckOut") Observable<UndoCheckout> fileUndoCheckOutURL(
      @Path("file") String file, @Header("X-RequestDigest") String digit);

  @POST("/_api/web/GetFileByServerRelativeUrl('{file}')/CheckOut()") Observable<Checkout> fileCheckOutURL(
      @Path("file") String file, @Header("X-RequestDigest") String digit);

  /**
   * Adds the body bytes as a file named {file} in the folder. Because overwrite=true, an existing
   * file with that name is replaced.
   */
  @POST("/_api/web/GetFolderByServerRelativeUrl('{fileServerPath}')/files/add("
      + "overwrite=true,url='{file}')") Observable<Response> createFileAndSaveBinaryURL(@Body TypedFile file,
      @Path("fileServerPath") String folder, @Path("file") String path, @Header("X-RequestDigest") String digit);

  /**
   * Writes the body into a file that already exists at the given path instead of creating one.
   */
  @POST("/_api/web/GetFileByServerRelativeUrl('{fileServerPath}')"
      + "/SaveBinaryStream") Observable<Response> saveBinaryURL(@Body TypedFile file,
      @Path("fileServerPath") String folder, @Header("X-RequestDigest") String digit);

  @GET(
      "/_api/web/GetFolderByServerRelativeUrl('{folder}')/Files") Observable<File> getFileRequestURL(
      @Path("folder") String folder);

  @GET(
      "/_api/web/GetFolderByServerRelativeUrl('{folder}')/Folders") Observable<Folder> getFolderRequestURL(
      @Path("folder") String folder);

  @GET(
      "/_api/web/GetFolderByServerRelativeUrl('{folder}')") Observable<Response> getFolderRequestURLNoContent(
      @Path("folder") String folder);

  @POST("/_api/web/GetFileByServerRelativeUrl('{file}')/moveto("
      + "newurl='{url}',flags=1)") Observable<MoveTo> fileMoveToURL(@Path("file") String file, @Path("url") String url,
      @Header("X-RequestDigest") String digit);

  /**
   * Performs the delete as a POST tunnelled with X-HTTP-Method: DELETE, and IF-MATCH: * matches
   * any ETag. {method} selects the resource function, e.g. GetFileByServerRelativeUrl or
   * GetFolderByServerRelativeUrl, so one call removes either a file or a folder.
   */
  @Headers({
      "IF-MATCH: *", "X-HTTP-Method: DELETE"
  }) @POST("/_api/web/{method}('{folder}')") Observable<Response> fileDeleteFromSharepointURL(
      @Path("method") String method, @Path("folder") String folder, @Header("X-RequestDigest") String digit);

  /**
   * Posts to the 2010 Lists.asmx path even in the 2013 interface.
   */
  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePoint2010Context) Observable<Response> createRootFolder(@Body SoapEnvelope body,
      @Header("X-RequestDigest") String digit);

  @Headers("Content-Type: application/soap+xml; charset=utf-8") @POST(
      SharepointConstants.SharePointSearch) Observable<SoapEnvelope> search(@Body TypedString body);

  /**
   * The list filter is fixed in the URL, with %20 standing for the spaces.
   */
  @GET("/_api/web/Lists?$filter=BaseTemplate%20eq%20101") Observable<RootCatalog> getBaseTemplateUrl();

  @GET("/_api/web/GetFileByServerRelativeUrl('{folder}')"
      + "/CheckedOutByUser") Observable<String> fileCheckedOutByUserURL(@Path("folder") String folder);

  /**
   * Creates a folder at the server-relative path given inside the quotes.
   */
  @POST("/_api/web/folders/add('{fileServerPath}')") Observable<Response> createFolder(
      @Path("fileServerPath") String fileServerPath, @Header("X-RequestDigest") String digit);

  @GET("/_api/web/GetFileByServerRelativeUrl('{fileServerPath}')") Observable<Response> fileGetMetadata(
      @Path("fileServerPath") String fileServerPath);

  /**
   * The comment is substituted inside quotes, while checkInType is inserted as a bare integer.
   */
  @POST("/_api/web/GetFileByServerRelativeUrl('{fileServerPath}')/CheckIn(comment='{comment}',checkintype={checkInType})") Observable<Checkin> fileCheckInURL(
      @Path("fileServerPath") String fileServerPath, @Path("comment") String comment,
      @Path("checkInType") int checkInType, @Header("X-RequestDigest") String digit);

  /**
   * Streams a download addressed by its path, like the 2010 fileDownload call.
   */
  @GET("/{file}") @Streaming Observable<Response> fileDownload(@Path("file") String file);
}
