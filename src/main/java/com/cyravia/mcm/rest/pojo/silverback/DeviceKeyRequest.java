/*
 * JSON request body pairing an application identifier with a device identifier, which Gson writes
 * under the keys AppId and UDID.
 */
package com.cyravia.mcm.rest.pojo.silverback;

import com.google.gson.annotations.SerializedName;

public class DeviceKeyRequest {

    @SerializedName("AppId")
    private String appId;

    @SerializedName("UDID")
    private String udid;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

}
