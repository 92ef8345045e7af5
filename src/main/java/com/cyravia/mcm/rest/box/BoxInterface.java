/*
 * Declares the Box HTTP calls as Retrofit methods, each returning an RxJava Observable that sends
 * its request when subscribed. Paths are relative, so the base URL set when the adapter is built
 * decides the host. OAuth calls go to /oauth2/token, while file and folder calls address items by
 * id.
 */
package com.cyravia.mcm.rest.box;

import com.cyravia.mcm.rest.pojo.box.File;
import com.cyravia.mcm.rest.pojo.box.Oauth;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;

public interface BoxInterface {

    //OAUTH PART
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/oauth2/token")
    Observable<Oauth> oauth(@Field("grant_type") String grantType,
                            @Field("code") String code,
                            @Field("client_id") String clientId,
                            @Field("client_secret") String clientSecret,
                            @Field("redirect_uri") String redirectUri);

    /**
     * Token exchange and refresh post to the same endpoint and differ only in their form fields,
     * with grant_type telling the server which exchange is meant.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/oauth2/token")
    Observable<Oauth> refreshToken(@Field("grant_type") String grantType,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret,
                                   @Field("redirect_uri") String redirectUri,
                                   @Field("refresh_token") String refreshToken);


    // GET INFO ABOUT FILE
    @GET("/files/{itemId}")
    Observable<File> getInfoAboutFile(@Path("itemId") String fileId);

    /**
     * Folder info is parsed into the same File type as file info.
     */
    @GET("/folders/{itemId}")
    Observable<File> getInfoAboutFolder(@Path("itemId") String itemId);

    // GET ELEMENTS
    @GET("/folders/{itemId}/items")
    Observable<com.cyravia.mcm.rest.pojo.box.Body> getElementsInFolder(@Path("itemId") String itemId);

    /**
     * Root listing uses the fixed id 0, which is the same request getElementsInFolder("0") would
     * send.
     */
    @GET("/folders/0/items")
    Observable<com.cyravia.mcm.rest.pojo.box.Body> getRootElements();

    // SEARCH
    @GET("/search")
    Observable<com.cyravia.mcm.rest.pojo.box.Body> search(@Query("query") String query,
                                     @Query("type") String type,
                                     @Query("trash_content") String trash_content);

    // DOWNLOAD FILE
    @Streaming
    @GET("/files/{fileId}/content")
    Observable<Response> downloadItem(@Path("fileId") String fileId);

    // COPY FILE
    @POST("/{method}/{fileId}/copy")
    Observable<Response> copy(@Path("method") String method, @Path("fileId") String fileId, @Body TypedString params);

    // RENAME FILE
    @PUT("/{method}/{fileId}")
    Observable<Response> renameFile(@Path("method") String method, @Path("fileId") String fileId, @Body TypedString params);

    // DELETE FILE
    @DELETE("/{method}/{fileId}?recursive=true")
    Observable<Response> deleteItem(@Path("method") String method, @Path("fileId") String fileId, @Header("If-Match") String etag);

    // UPLOAD FILE
    @Multipart
    @POST("/files/content")
    Observable<Response> uploadFile(@Part("attributes") TypedString params, @Part("fileToUpload") TypedFile file);

    // CREATE FOLDER
    @POST("/folders")
    Observable<Response> createFolder(@Body TypedString params);

}
