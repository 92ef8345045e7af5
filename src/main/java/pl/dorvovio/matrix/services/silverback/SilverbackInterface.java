/*
 * Retrofit 1 declaration of the device endpoints for the device app key, certificate, token and
 * app settings calls. Each call returns an RxJava Observable, so nothing is sent until a
 * subscriber is attached.
 */
package pl.dorvovio.matrix.services.silverback;

import pl.dorvovio.matrix.services.silverback.pojo.DeviceKey;
import pl.dorvovio.matrix.services.silverback.pojo.DeviceKeyRequest;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedOutput;

import rx.Observable;

public interface SilverbackInterface {

    /**
     * The request object is serialised into the body by the RestAdapter's converter, and the reply
     * is converted into a DeviceKey.
     */
    @POST("/epic/v2/DeviceAppKeys")
    public Observable<DeviceKey> getDeviceKey(@Body DeviceKeyRequest deviceKeyRequest);

    /**
     * Sends a form-encoded body with the auth value in the X-Epic-Authentication header. The raw
     * Response is returned, so the caller reads the body itself.
     */
    @FormUrlEncoded
    @POST("/sharepoint/comcertgen")
    public Observable<Response> getCert(@Header("X-Epic-Authentication") String auth,
                                        @Field("deviceUdid") String udid,
                                        @Field("certId") int certId,
                                        @Field("appid") String appId);
    /**
     * Takes the same header and form fields as getCert but posts to the token path, also returning
     * the raw Response.
     */
    @FormUrlEncoded
    @POST("/sharepoint/comcerttoken")
    public Observable<Response> getToken(@Header("X-Epic-Authentication") String auth,
                                         @Field("deviceUdid") String udid,
                                         @Field("certId") int certId,
                                         @Field("appid") String appId);

    /**
     * Returns the raw Response, so the caller must read and parse the body itself. The request body is empty, but
     * OkHttp 2.4 and later require one for a POST.
     */
    @POST("/epic/v2/DeviceAppSettings")
    public Observable<Response> getDeviceSettings(@Header("X-Epic-Authentication") String auth, @Body TypedOutput empty);
}
