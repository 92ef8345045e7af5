/*
 * Declares the Retrofit calls of the Google Drive code, each returning an RxJava Observable. They
 * cover the token exchange and refresh, which are form posts; listing, metadata, create, rename
 * and delete on the v2 files resource; the content upload; and the streaming downloads. A file is
 * created in two steps: createFile posts JSON metadata, then fileUpload PUTs the content to the
 * new id. Calls that return Response leave the status and the body to the caller. The @Streaming
 * calls hand over the body unbuffered.
 */
package com.cyravia.mcm.rest.googledrive;

import com.cyravia.mcm.rest.pojo.google_drive.Item;
import com.cyravia.mcm.rest.pojo.google_drive.Oauth;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;
import rx.Observable;

/**
 * Google Drive API v2 calls, relative to https://www.googleapis.com. The download calls are made
 * on services built with the download or export URL itself as endpoint.
 */
public interface GoogleDriveInterface {

    // TOKEN
    @FormUrlEncoded
    @POST("/oauth2/v4/token")
    Observable<Oauth> refreshToken(@Field("refresh_token") String refreshToken,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret,
                                   @Field("grant_type") String grantType);

    // TOKEN, the code of the sign-in page exchanged for the first tokens; the reply carries the
    // refresh token too, so it is read as the general OAuth reply
    @FormUrlEncoded
    @POST("/oauth2/v4/token")
    Observable<com.cyravia.mcm.rest.pojo.one_drive.Oauth> oauth(@Field("code") String code,
                                                               @Field("client_id") String clientId,
                                                               @Field("client_secret") String clientSecret,
                                                               @Field("redirect_uri") String redirectUri,
                                                               @Field("grant_type") String grantType);

    // LIST, q is a Drive search query such as "'root' in parents and trashed = false"
    @GET("/drive/v2/files")
    Observable<com.cyravia.mcm.rest.pojo.google_drive.Body> getItemsRequestURL(@Query("q") String query);

    // METADATA
    @GET("/drive/v2/files/{fileId}")
    Observable<Item> getItemMetaDataURL(@Path("fileId") String fileId);

    // CREATE, the body is the JSON metadata (title, mimeType, parents)
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/drive/v2/files")
    Observable<Response> createFolder(@Body TypedString metadata);

    /**
     * Same path, method and header as createFolder, so whether Drive makes a folder or an empty
     * file depends only on the metadata sent. The body must be JSON text to match the fixed
     * Content-Type. The returned Response holds the new file's JSON, from which the caller takes
     * the id that fileUpload needs.
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST("/drive/v2/files")
    Observable<Response> createFile(@Body TypedString metadata);

    // UPLOAD the content of a file created before
    @PUT("/upload/drive/v2/files/{fileId}")
    Observable<Response> fileUpload(@Path("fileId") String fileId,
                                    @Query("uploadType") String uploadType,
                                    @Body TypedInput file);

    // RENAME, the body is {"title": ...}
    @Headers("Content-Type: application/json; charset=UTF-8")
    @PATCH("/drive/v2/files/{fileId}")
    Observable<Response> updateItemRequestURL(@Path("fileId") String fileId, @Body TypedString metadata);

    // DELETE
    @DELETE("/drive/v2/files/{fileId}")
    Observable<Response> deleteItemRequestURL(@Path("fileId") String fileId);

    // DOWNLOAD from a file's downloadUrl (the service endpoint)
    @Streaming
    @GET("/")
    Observable<Response> fileDownload();

    // EXPORT of a Google document through an export link ending in ".../export?id=..&exportFormat=.."
    @Streaming
    @GET("/export")
    Observable<Response> fileDownload(@Query("id") String fileId, @Query("exportFormat") String format);

    // EXPORT through an export link ending in ".../Export?id=..&exportFormat=.."
    @Streaming
    @GET("/Export")
    Observable<Response> fileExportDownload(@Query("id") String fileId, @Query("exportFormat") String format);
}
