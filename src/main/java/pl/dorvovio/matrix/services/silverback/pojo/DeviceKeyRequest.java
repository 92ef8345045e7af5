/*
 * Gson-mapped request body with two string values under the JSON keys AppId and UDID; either stays
 * null until its setter runs.
 */
package pl.dorvovio.matrix.services.silverback.pojo;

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
