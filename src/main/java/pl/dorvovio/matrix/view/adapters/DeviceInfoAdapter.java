/*
 * Shows a fixed table of device facts. The device header is followed by name, model, system
 * version, memory and storage rows, and the network header by SSID, Wi-Fi IP and carrier rows.
 * createSettingsList gathers every value once from system services and Build during construction,
 * so the rows reflect the state at that moment. getView inflates a new header or item layout for
 * each position, chosen by the item's class, and styles item rows through setColors. The static
 * helpers read the data partition's size through StatFs, and formatSize turns byte counts into
 * short text.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.settings.DeviceInfoItem;
import pl.dorvovio.matrix.model.settings.ListHeader;
import pl.dorvovio.matrix.model.settings.SettingsItem;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class DeviceInfoAdapter extends ArrayAdapter<SettingsItem> {

    /**
     * Shared by all item rows; after getView returns they point at the most recently built row's
     * views.
     */
    private TextView labelTitle = null;
    private TextView valueTitle = null;

    private LayoutInflater inflater = null;
    /**
     * Field initializers run after super(context, 0), so this already holds the adapter's context
     * when the constructor calls createSettingsList.
     */
    private Context context = getContext();
    private List<SettingsItem> deviceInfoList = null;

    public DeviceInfoAdapter(Context context) {
        super(context, 0);
        createSettingsList();
        this.inflater = LayoutInflater.from(context);
    }

    private void createSettingsList() {
        ActivityManager actManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;

        // getDefaultAdapter returns null on devices without Bluetooth, and the name then stays
        // "N/A".
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String deviceName = bluetoothAdapter != null ? bluetoothAdapter.getName() : "N/A";
        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        // Total RAM in whole mebibytes by integer division: 3,221,225,472 bytes gives "3072 MB".
        String deviceMemory = Long.toString(totalMemory / 1048576L) + " MB";
        // Reads like "12GB/25GB Free": available space first, then total, both formatted by
        // formatSize.
        String deviceStorage = getAvailableInternalMemorySize() + '/' + getTotalInternalMemorySize() + " Free";
        String systemVersion = Build.VERSION.RELEASE;
        WifiManager wm = (WifiManager) context.getSystemService(context.WIFI_SERVICE);

        WifiInfo info = wm.getConnectionInfo();
        String deviceNetwork = "N/A";
        // An SSID of zero or one character is shown as N/A; the carrier name below follows the
        // same rule.
        if (info.getSSID().length() > 1)
            deviceNetwork = info.getSSID();

        int ip = info.getIpAddress();
        // Turns the int address reported by WifiInfo into dotted text.
        String deviceWifiIpAdress = Formatter.formatIpAddress(ip);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        String carrierName = "N/A";
        String tmpCarrierName = manager.getNetworkOperatorName();
        if (tmpCarrierName.length() > 1)
            carrierName = tmpCarrierName;

        // List order is the on-screen order. Headers are ListHeader entries and everything else is
        // a DeviceInfoItem, which getView relies on when it casts.
        deviceInfoList = new ArrayList<>();
        deviceInfoList.add(new ListHeader(R.string.device_information_header));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.name), deviceName, false));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.model), deviceModel, false));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.system_version), systemVersion, false));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.memory), deviceMemory, false));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.storage), deviceStorage, false));
        deviceInfoList.add(new ListHeader(R.string.network));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.ssid), deviceNetwork, false));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.wifi_ip_adress), deviceWifiIpAdress, false));
        deviceInfoList.add(new DeviceInfoItem(context.getResources().getString(R.string.carrier), carrierName, false));
    }

    @Override
    public int getCount() {
        return deviceInfoList.size();
    }

    @Override
    public SettingsItem getItem(int position) {
        return deviceInfoList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem mySettingsItem = getItem(position);
        View mView;

        // convertView is ignored and a new layout is inflated on every call, so a header layout is
        // never bound as an item or the reverse.
        if (mySettingsItem instanceof ListHeader) {
            mView = inflater.inflate(R.layout.settings_header, parent, false);
            TextView headerTitle = (TextView) mView.findViewById(R.id.settings_header_name);
            headerTitle.setText(((ListHeader) mySettingsItem).getmHeaderTitle());
        } else {
            mView = inflater.inflate(R.layout.device_info_list_item, parent, false);
            setColors(mView);
            labelTitle = (TextView) mView.findViewById(R.id.device_info_title);
            valueTitle = (TextView) mView.findViewById(R.id.device_info_value);

            labelTitle.setText(((DeviceInfoItem) mySettingsItem).getDeviceInfoTitle());
            valueTitle.setText(((DeviceInfoItem) mySettingsItem).getDeviceInfoValue());

        }

        return mView;
    }

    /**
     * The selected entry is added before the empty catch-all because StateListDrawable takes the
     * first match; phones get only the transparent background.
     */
    private void setColors(final View convertView) {
        View wrapper = convertView.findViewById(R.id.wrapper);
        StateListDrawable states = new StateListDrawable();
        if (Tools.isTablet(ActivityMediator.getInstance().getActivity()))
            states.addState(new int[]{android.R.attr.state_selected}, getColorDrawable(Tools.getThemeColor(context, 50)));
        states.addState(new int[]{}, getColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        wrapper.setBackground(states);
        RippleLinearLayout ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple_settings);
        ripple.setEffectColor(Tools.getThemeColor(context, 50));
    }

    private static Drawable getColorDrawable(final int colorCode) {
        return new ColorDrawable(colorCode);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Total size of the data partition in bytes: block count times block size.
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        // Counts only the blocks available to the app, which can be fewer than the free blocks on
        // the partition.
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static String formatSize(long size) {
        String suffix = null;

        // Divides by 1024 at most three times with truncation and stops at GB: 5,000,000,000 bytes
        // become 4,882,812 KB, then 4,768 MB, then 4GB.
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right, so only values from 1,000 upward get
        // one. For example, 1,000 bytes stays below 1024 and prints as "1,000".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        // Values under 1024 bytes carry no unit.
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public enum RowDeviceInfoType {
        DEVICE_INFO_ITEM, DEVICE_INFO_HEADER
    }

}
