/*
 * Replaces the stored DeviceSettings entry whose BLE MAC matches, ignoring case, with saveDevice
 * and writes the list back. When nothing matches, nothing is added or saved.
 */
package com.oblator.smartTws.utils;

import android.content.Context;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;

import java.util.List;

public class DataUtils {
    public static void updateSettings(Context context, String bleMac, DeviceSettings saveDevice) {
        List<DeviceSettings> devices = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
        int postion = -1;
        // Only the first matching entry is replaced.
        for (int i = 0; i < devices.size(); i++) {
            DeviceSettings deviceSettings = devices.get(i);
            if (bleMac.equalsIgnoreCase(deviceSettings.getBleMac())) {
                postion = i;
                break;
            }
        }
        if (postion != -1) {
            devices.set(postion, saveDevice);
            HyLog.e("bind 存储设备数据 DataUtils updateSettings");
            SharePreferencesUtil.getSharedPreferences(context).setDevices(devices);
        }
    }
}
