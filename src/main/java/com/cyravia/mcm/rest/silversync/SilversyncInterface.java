/*
 * Retrofit declarations for token authorization, root and folder listing, file download and upload
 * against one server. Every call returns an Observable of the raw Response, so parsing the body is
 * left to the subscriber.
 */
package com.cyravia.mcm.rest.silversync;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import rx.Observable;

/***
 * This interface is responsible to communicate with silversync to get items, folders and files
 */
public interface SilversyncInterface {

    // Get access_token and refresh_token
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("/Authorize/Token")
    Observable<Response> authorizeToken(@Field("client_id") String client_id,
                                        @Field("client_secret") String client_secret,
                                        @Field("grant_type") String grant_type,
                                        @Field("refresh_token") String refresh_token,
                                        @Field("scope") String scope);

    /**
     * An empty POST, with no body or extra headers declared.
     */
    @POST("/api")
    Observable<Response> getApi();

    // Get root items
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("/")
    Observable<Response> getRootItems();

    /**
     * The folder query is sent verbatim as a TypedString body while the header declares it
     * form-encoded. Keep-Alive: false is sent as well.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded", "Keep-Alive: false"})
    @POST("/")
    Observable<Response> getFolder(@Body TypedString query);

    // Get file content
    @GET("/syncdata")
    @Streaming
    Observable<Response> downloadItem(@Query("path") String path);

    @PUT("/upload")
    @Streaming
    Observable<Response> fileUpload(@Query("filepath") String path, @Body TypedFile file);
}
