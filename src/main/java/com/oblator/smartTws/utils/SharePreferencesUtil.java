/*
 * Stores devices, EQ presets, firmware info, the song sheet and several flags and times in one
 * private preferences file. Lists and objects are written as Gson JSON and read back through the
 * TypeToken types. Per-device entries share a key prefix followed by the BLE MAC or the product
 * id. Most writes use apply, so they return before the disk write finishes.
 */
package com.oblator.smartTws.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblator.smartTws.bean.SongSheet;
import com.oblator.smartTws.bean.XRXDevice;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.EqData;
import com.oblator.smartTws.http.response.OtaInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings store: one SharedPreferences file, objects kept as JSON. Lists come back
 * empty, never null, and each read gives a new list that the caller may change and save.
 */
public class SharePreferencesUtil {
    private static final String PREFS_NAME = "hy_tws_settings";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_XRX_DEVICES = "xrx_devices";
    /**
     * Prefix keys: the MAC or product id is appended, so "eq_" + mac holds one device's EQ list.
     */
    private static final String KEY_EQ = "eq_";
    private static final String KEY_CUSTOM_EQ = "custom_eq_";
    private static final String KEY_OTA_INFO = "ota_info_";
    private static final String KEY_REGISTER_TIME = "register_time";
    private static final String KEY_JUMP_TIME = "jump_time";
    private static final String KEY_PRIVACY_POLICY = "privacy_policy";
    private static final String KEY_ALERT_ENABLE = "alert_enable";
    private static final String KEY_ALERT_IGNORE_TIME = "alert_ignore_time_";
    private static final String KEY_SONG_SHEET = "song_sheet";

    private final SharedPreferences preferences;
    private static final Gson gson = new Gson();

    /**
     * A new wrapper is made on each call. Android itself keeps one SharedPreferences object per
     * file name in a process, so all wrappers see the same data.
     */
    private SharePreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferencesUtil getSharedPreferences(Context context) {
        return new SharePreferencesUtil(context);
    }

    /**
     * The saved device whose BLE MAC matches, ignoring case, or null.
     */
    public static DeviceSettings getSettingsByMac(Context context, String bleMac) {
        return getSharedPreferences(context).getDevicesByMac(bleMac);
    }

    public static void updateSettings(Context context, String bleMac, DeviceSettings settings) {
        DataUtils.updateSettings(context, bleMac, settings);
    }

    public List<DeviceSettings> getDevicess() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DeviceSettings objects rather than maps.
        return getList(KEY_DEVICES, new TypeToken<List<DeviceSettings>>() {}.getType());
    }

    public void setDevices(List<DeviceSettings> devices) {
        putJson(KEY_DEVICES, devices);
    }

    public DeviceSettings getDevicesByMac(String bleMac) {
        for (DeviceSettings settings : getDevicess()) {
            // A null MAC never matches, and a saved entry with a null MAC is skipped, because
            // equalsIgnoreCase(null) is false.
            if (bleMac != null && bleMac.equalsIgnoreCase(settings.getBleMac())) {
                return settings;
            }
        }
        return null;
    }

    public List<XRXDevice> getXRXDevices() {
        return getList(KEY_XRX_DEVICES, new TypeToken<List<XRXDevice>>() {}.getType());
    }

    public boolean setXRXDevices(List<XRXDevice> devices) {
        // Unlike the other setters, this writes with commit: it waits for the disk write and
        // returns whether it succeeded. Producter.byIds reads this list to map vendor and product
        // ids to a model.
        return preferences.edit().putString(KEY_XRX_DEVICES, gson.toJson(devices)).commit();
    }

    public List<EqData> getEqData(String bleMac) {
        return getList(KEY_EQ + bleMac, new TypeToken<List<EqData>>() {}.getType());
    }

    public void saveEqData(String bleMac, List<EqData> eqData) {
        putJson(KEY_EQ + bleMac, eqData);
    }

    /**
     * The device's custom EQ; flat (index 255, ten 0 dB bands) until one is saved, as the device
     * page reads its first entry.
     */
    public List<EqData> getCustomEqData(String bleMac) {
        List<EqData> custom = getList(KEY_CUSTOM_EQ + bleMac, new TypeToken<List<EqData>>() {}.getType());
        // The flat default is only added to the returned list. It is not saved, so it comes back
        // on each read until saveCustomEqData runs.
        if (custom.isEmpty()) {
            custom.add(new EqData(bleMac, 255, new byte[10], ""));
        }
        return custom;
    }

    public void saveCustomEqData(String bleMac, List<EqData> eqData) {
        putJson(KEY_CUSTOM_EQ + bleMac, eqData);
    }

    public OtaInfo getOtaInfo(String productId) {
        // A missing key gives a null string, and Gson returns null for it, so the result is null
        // until saveOtaInfo has run for this product id.
        return gson.fromJson(preferences.getString(KEY_OTA_INFO + productId, null), OtaInfo.class);
    }

    public void saveOtaInfo(String productId, OtaInfo otaInfo) {
        putJson(KEY_OTA_INFO + productId, otaInfo);
    }

    public void setRegisterTime(long time) {
        preferences.edit().putLong(KEY_REGISTER_TIME, time).apply();
    }

    public long getJumpTime() {
        return preferences.getLong(KEY_JUMP_TIME, 0L);
    }

    public void setJumpTime(long time) {
        preferences.edit().putLong(KEY_JUMP_TIME, time).apply();
    }

    /**
     * True while the user has not yet accepted the privacy policy.
     */
    public boolean getPrivacyPolicy() {
        // The default true means the policy prompt shows on first run, until
        // setPrivacyPolicy(false) is saved.
        return preferences.getBoolean(KEY_PRIVACY_POLICY, true);
    }

    public void setPrivacyPolicy(boolean show) {
        preferences.edit().putBoolean(KEY_PRIVACY_POLICY, show).apply();
    }

    /**
     * Whether the connect pop-up may show (on unless turned off).
     */
    public boolean getAlertEnable() {
        return preferences.getBoolean(KEY_ALERT_ENABLE, true);
    }

    /**
     * Time in ms until which the connect pop-up stays hidden for this device ("" = any device).
     */
    public long getAlertIgnoreTime(String bleMac) {
        // A missing key gives 0, so the pop-up is not held back by a time.
        return preferences.getLong(KEY_ALERT_IGNORE_TIME + bleMac, 0L);
    }

    public SongSheet getSongSheet() {
        return gson.fromJson(preferences.getString(KEY_SONG_SHEET, null), SongSheet.class);
    }

    public void setSongSheet(SongSheet songSheet) {
        putJson(KEY_SONG_SHEET, songSheet);
    }

    private <T> List<T> getList(String key, Type type) {
        // Gson returns null for a null string and for the JSON "null". Both cases become a new
        // empty list.
        List<T> list = gson.fromJson(preferences.getString(key, null), type);
        return list == null ? new ArrayList<>() : list;
    }

    private void putJson(String key, Object value) {
        // apply updates the in-memory values at once, so a read right after the write sees the new
        // JSON even before it is on disk.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
