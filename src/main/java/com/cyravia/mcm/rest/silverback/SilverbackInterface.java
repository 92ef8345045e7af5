/*
 * Retrofit declarations for the device-key, settings, certificate and token endpoints, each
 * returning an RxJava Observable. The device key is requested with a JSON-style body. The other
 * three calls authenticate with an X-Epic-Authentication header that carries an app key.
 */
package com.cyravia.mcm.rest.silverback;

import com.cyravia.mcm.rest.pojo.silverback.DeviceKey;
import com.cyravia.mcm.rest.pojo.silverback.DeviceKeyRequest;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

import rx.Observable;

/***
 *  This interface is responsible to communicate with silverback to get device key,
 *  settings and also download certificate and token
 */
public interface SilverbackInterface {
    @POST("/epic/v2/DeviceAppKeys")
    Observable<DeviceKey> getDeviceKey( @Body DeviceKeyRequest request);

    @POST("/epic/v2/DeviceAppSettings")
    Observable<Response> getDeviceSettings(@Header("X-Epic-Authentication") String appKey);

    /**
     * The fields are sent as a form body, with certId as an int. The raw Response is returned, so
     * the caller reads the certificate bytes itself.
     */
    @FormUrlEncoded
    @POST("/sharepoint/comcertgen")
    Observable<Response> getCert(@Header("X-Epic-Authentication") String appKey, @Field("deviceUdid") String deviceUdid, @Field("certId") int certId, @Field("appid") String appId);

    @FormUrlEncoded
    @POST("/sharepoint/comcerttoken")
    Observable<Response> getToken(@Header("X-Epic-Authentication") String appKey, @Field("deviceUdid") String deviceUdid, @Field("certId") int certId, @Field("appid") String appId);
}
