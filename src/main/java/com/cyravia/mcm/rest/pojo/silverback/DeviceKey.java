/*
 * Single-field Gson model of a JSON reply; the private key has no accessor here.
 */
package com.cyravia.mcm.rest.pojo.silverback;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /epic/v2/DeviceAppKeys: the key later sent in the X-Epic-Authentication header.
 */
public class DeviceKey {

    @SerializedName("DeviceKey")
    private String deviceKey;
}
