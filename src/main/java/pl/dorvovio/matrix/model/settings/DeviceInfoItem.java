/*
 * Holds one row of a device information list, made of a title and value pair plus a header flag,
 * and reports one fixed view type to its adapter.
 */
package pl.dorvovio.matrix.model.settings;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.view.adapters.DeviceInfoAdapter;

public class DeviceInfoItem extends Model implements SettingsItem {
    private String deviceInfoTitle;
    private String deviceInfoValue;
    private boolean isHeader;

    public DeviceInfoItem(String deviceInfoTitle, String deviceInfoValue, boolean isHeader) {
        this.deviceInfoTitle = deviceInfoTitle;
        this.deviceInfoValue = deviceInfoValue;
        this.isHeader = isHeader;
    }


    /**
     * Returns the ordinal of DEVICE_INFO_ITEM whatever isHeader holds, so a header row and a value
     * row report the same type, and reordering that enum's constants changes the number.
     */
    @Override
    public int getViewType() {
        return DeviceInfoAdapter.RowDeviceInfoType.DEVICE_INFO_ITEM.ordinal();
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getDeviceInfoTitle() {
        return deviceInfoTitle;
    }

    public String getDeviceInfoValue() {
        return deviceInfoValue;
    }
}
