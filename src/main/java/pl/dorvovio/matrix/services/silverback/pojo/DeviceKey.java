/*
 * Holds the single string Gson fills from the reply; getDeviceKey returns it, or null when the
 * reply lacked the key.
 */
package pl.dorvovio.matrix.services.silverback.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /epic/v2/DeviceAppKeys: the key the app then sends in the X-Epic-Authentication
 * header. The annotation fixes the JSON key "DeviceKey".
 */
public class DeviceKey {

	@SerializedName("DeviceKey")
	private String deviceKey;

	public String getDeviceKey() {
		return deviceKey;
	}

}
