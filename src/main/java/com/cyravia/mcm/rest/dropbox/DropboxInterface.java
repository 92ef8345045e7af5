/*
 * Declares the Dropbox HTTP calls as Retrofit methods returning RxJava Observables, almost all of
 * them POSTs. JSON calls send a prebuilt TypedString body with an explicit application/json
 * header, so the caller must serialize the arguments itself. Upload and download carry their
 * arguments in the Dropbox-API-Arg header instead, since the body there is either the file itself
 * or empty.
 */
package com.cyravia.mcm.rest.dropbox;

import com.cyravia.mcm.rest.pojo.dropbox.SearchBody;
import com.cyravia.mcm.rest.pojo.one_drive.Oauth;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

import rx.Observable;

/**
 * OAuth here parses into the one_drive Oauth type, so the token response shares its model with
 * that backend.
 */
public interface DropboxInterface {

    // OAUTH
    @FormUrlEncoded
    @POST("/oauth2/token")
    Observable<Oauth> oauth(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("grant_type") String grantType,
            @Field("code") String code);

    // FILE LIST
    @Headers("Content-Type:application/json")
    @POST("/files/list_folder")
    Observable<com.cyravia.mcm.rest.pojo.dropbox.Body> getFileElements(@Body TypedString params);

    /**
     * Same endpoint and signature as getFileElements; the root and subfolder listings differ only
     * in the JSON the caller puts in params.
     */
    @Headers("Content-Type:application/json")
    @POST("/files/list_folder")
    Observable<com.cyravia.mcm.rest.pojo.dropbox.Body> getRootElements(@Body TypedString params);

    // SEARCH
    @Headers("Content-Type:application/json")
    @POST("/files/search")
    Observable<SearchBody> search(@Body TypedString query);

    // DOWNLOAD FILE (the body is empty, but OkHttp 2.4 and later require one for a POST)
    @Streaming
    @POST("/files/download")
    Observable<Response> downloadItem(@Header("Dropbox-API-Arg") String apiArg, @Body TypedOutput empty);

    // COPY FILE
    @Headers("Content-Type:application/json")
    @POST("/files/{method}")
    Observable<Response> copy(@Path("method") String method, @Body TypedString params);

    // DELETE FILE
    @Headers("Content-Type:application/json")
    @POST("/files/delete")
    Observable<Response> deleteItem(@Body TypedString params);

    /**
     * Move uses the same request shape as copy but has a fixed path, while copy picks its endpoint
     * through the {method} path segment.
     */
    @Headers("Content-Type:application/json")
    @POST("/files/move")
    Observable<Response> moveItem(@Body TypedString params);

    // UPLOAD FILE
    @Headers("Content-Type:application/octet-stream")
    @POST("/files/upload")
    Observable<Response> uploadItem(@Header("Dropbox-API-Arg") String apiArg, @Body TypedFile file);

    // CREATE FOLDER
    @Headers("Content-Type:application/json")
    @POST("/files/create_folder")
    Observable<Response> createFolder(@Body TypedString params);

    // METADATA GENERIC
    @Headers({
            "Content-Type:application/json"
    })
    @POST("/files/get_metadata")
    Observable<Response> metadata(@Body TypedString body);

}
