/*
 * Carries an MDM server URL, a device identifier and an int request status across Binder as a
 * Parcelable. writeToParcel writes string, string, int, and the Parcel constructor reads them back
 * in the same order. Any change to one order must be made to the other, or the values land in the
 * wrong fields.
 */
package com.velledor.epic.companion.ss;

import android.os.Parcel;
import android.os.Parcelable;

public class MDMData implements Parcelable {
    private String MDMServerURL;
    private String deviceIdentifier;

    public MDMData(String MDMServerURL, String deviceIdentifier, int requestStatus) {
        this.MDMServerURL = MDMServerURL;
        this.deviceIdentifier = deviceIdentifier;
        this.requestStatus = requestStatus;
    }

    public String getMDMServerURL() {
        return MDMServerURL;
    }

    public void setMDMServerURL(String MDMServerURL) {
        this.MDMServerURL = MDMServerURL;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    private int requestStatus;

    /**
     * The read order must match writeToParcel exactly; the strings may come back null because
     * writeString accepts null.
     */
    public MDMData(Parcel in){
        MDMServerURL = in.readString();
        deviceIdentifier = in.readString();
        requestStatus = in.readInt();

    }

    /**
     * The Proxy calls createFromParcel on this to rebuild the result from a reply parcel.
     */
    public static final Creator<MDMData> CREATOR = new Creator<MDMData>() {
        @Override
        public MDMData createFromParcel(Parcel in) {
            return new MDMData(in);
        }

        @Override
        public MDMData[] newArray(int size) {
            return new MDMData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MDMServerURL);
        dest.writeString(deviceIdentifier);
        dest.writeInt(requestStatus);
    }
}
