/*
 * Declares the Retrofit calls of the OneDrive code as RxJava Observables, each valid only on the
 * endpoint it belongs to. The token exchange and refresh go to the personal or business login
 * host, and the business variants add a resource field. Listing, search, metadata, download,
 * folder creation, copy, rename, move and delete go to the API base. A resumable upload first
 * opens a session for a parent and file name, then PUTs byte ranges to the session URL and can
 * poll its status. Calls typed Response leave status checks and JSON parsing to the caller, and a
 * non-2xx reply arrives as an error of the Observable.
 */
package com.cyravia.mcm.rest.onedrive;

import com.cyravia.mcm.rest.pojo.one_drive.FolderRequest;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;
import com.cyravia.mcm.rest.pojo.one_drive.Thumb;
import com.cyravia.mcm.rest.pojo.one_drive.UploadFileResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;
import rx.Observable;

/**
 * OneDrive API calls. Item calls are relative to OneDriveConstants.API_URL for personal accounts
 * or to the service endpoint of a business account (".../_api/v2.0"); token calls are relative to
 * the login hosts; upload parts go to the session's upload URL.
 */
public interface OneDriveInterface {

    // TOKEN, personal account (login.live.com)
    @FormUrlEncoded
    @POST("/oauth20_token.srf")
    Observable<Oauth> refreshToken(@Field("client_id") String clientId,
                                   @Field("redirect_uri") String redirectUri,
                                   @Field("client_secret") String clientSecret,
                                   @Field("grant_type") String grantType,
                                   @Field("refresh_token") String refreshToken);

    // TOKEN, personal account: the code of the sign-in page exchanged for the first tokens
    @FormUrlEncoded
    @POST("/oauth20_token.srf")
    Observable<Oauth> oauth(@Field("client_id") String clientId,
                            @Field("redirect_uri") String redirectUri,
                            @Field("client_secret") String clientSecret,
                            @Field("code") String code,
                            @Field("grant_type") String grantType);

    // TOKEN, business account (Azure AD), for the resource of the account's service endpoint
    @FormUrlEncoded
    @POST("/common/oauth2/token")
    Observable<Oauth> oauthRefreshTokenBuisness(@Field("client_id") String clientId,
                                                @Field("redirect_uri") String redirectUri,
                                                @Field("client_secret") String clientSecret,
                                                @Field("refresh_token") String refreshToken,
                                                @Field("grant_type") String grantType,
                                                @Field("resource") String resource);

    // TOKEN, business account: the code of the sign-in page exchanged for the first tokens
    @FormUrlEncoded
    @POST("/common/oauth2/token")
    Observable<Oauth> oauthBusiness(@Field("client_id") String clientId,
                                    @Field("redirect_uri") String redirectUri,
                                    @Field("client_secret") String clientSecret,
                                    @Field("code") String code,
                                    @Field("grant_type") String grantType,
                                    @Field("resource") String resource);

    // LIST
    @GET("/drive/root/children")
    Observable<com.cyravia.mcm.rest.pojo.one_drive.Body> getRootElements();

    // filter is an OData filter such as "file ne null" or "folder ne null"
    @GET("/drive/items/{itemId}/children")
    Observable<com.cyravia.mcm.rest.pojo.one_drive.Body> getElementsInFolder(@Path("itemId") String itemId,
                                                                             @Query("filter") String filter);

    /**
     * Reads the item's thumbnail sets into Thumb. itemId is URL-encoded into the path, as in the
     * other item calls. An unknown id fails the Observable instead of returning an empty result.
     */
    @GET("/drive/items/{itemId}/thumbnails")
    Observable<Thumb> downloadItemThumb(@Path("itemId") String itemId);

    // SEARCH
    @GET("/drive/root/view.search")
    Observable<com.cyravia.mcm.rest.pojo.one_drive.Body> search(@Query("q") String query);

    // METADATA by path below the root, e.g. "/Docs/a.txt"; fails with 404 when nothing is there
    @GET("/drive/root:{path}")
    Observable<Response> getMetadataPath(@Path(value = "path", encode = false) String path);

    // DOWNLOAD
    @Streaming
    @GET("/drive/items/{itemId}/content")
    Observable<Response> downloadItem(@Path("itemId") String itemId);

    // CREATE FOLDER
    @POST("/drive/items/{parentId}/children")
    Observable<Response> createFolder(@Path("parentId") String parentId, @Body FolderRequest folder);

    /**
     * Same body as createFolder, but aimed at /drive/root/children, because the root is addressed
     * by its own path rather than by an item id. Callers pick this variant when the target folder
     * is the root. The new folder's JSON comes back in the raw Response for the caller to parse.
     */
    @POST("/drive/root/children")
    Observable<Response> createFolderInRoot(@Body FolderRequest folder);

    // COPY, the body names the target: {"parentReference":{...}}; the copy runs asynchronously
    @Headers({"Content-Type: application/json", "Prefer: respond-async"})
    @POST("/drive/items/{itemId}/action.copy")
    Observable<Response> copyFile(@Path("itemId") String itemId, @Body TypedString body);

    // RENAME or MOVE, the body holds the changed name or parentReference
    @Headers("Content-Type: application/json")
    @PATCH("/drive/items/{itemId}")
    Observable<Response> updateItem(@Path("itemId") String itemId, @Body TypedString body);

    // DELETE
    @DELETE("/drive/items/{itemId}")
    Observable<Response> deleteItem(@Path("itemId") String itemId);

    // UPLOAD SESSION
    @POST("/drive/root:/{fileName}:/upload.createSession")
    Observable<UploadFileResponse> createUploadSessionInRoot(@Path("fileName") String fileName);

    /**
     * The colons switch from the parent's id to a path below it, so the session can be opened for
     * a file that does not exist yet. fileName is URL-encoded, because encode stays at its default
     * here, unlike the unencoded paths of getMetadataPath and the upload calls. The returned
     * UploadFileResponse is where getUploadStatus and uploadItemPart start. For example, the first
     * 327680-byte part of a 1000000-byte file is sent with contentLength 327680 and "bytes
     * 0-327679/1000000".
     */
    @POST("/drive/items/{parentId}:/{fileName}:/upload.createSession")
    Observable<UploadFileResponse> createUploadSession(@Path("parentId") String parentId,
                                                       @Path("fileName") String fileName);

    // The service is built with the upload URL up to its last '/' as endpoint; uploadId is the rest
    @GET("/{uploadId}")
    Observable<UploadFileResponse> getUploadStatus(@Path(value = "uploadId", encode = false) String uploadId);

    // contentRange is "bytes start-end/total"
    @PUT("/{uploadId}")
    Observable<Response> uploadItemPart(@Body TypedByteArray part,
                                        @Path(value = "uploadId", encode = false) String uploadId,
                                        @Header("Content-Length") int contentLength,
                                        @Header("Content-Range") String contentRange);
}
