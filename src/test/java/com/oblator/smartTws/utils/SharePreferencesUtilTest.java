/*
 * Saves two bound devices, fetches one by a lower-case address, sets its battery and button map,
 * and writes it back with updateSettings. An update under an unknown address follows. Reading the
 * list back shows two entries, the first without a battery and the second with the new values.
 */
package com.oblator.smartTws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePreferencesUtilTest {

    @Test
    public void boundDevicesAreSavedUpdatedByAddressAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        List<DeviceSettings> devices = new ArrayList<>();
        devices.add(new DeviceSettings("AirBuds Pro", "AA:00:00:00:00:01", "AA:00:00:00:00:02", "1", "2"));
        devices.add(new DeviceSettings("AblePods", "BB:00:00:00:00:01", "BB:00:00:00:00:02", "3", "4"));
        SharePreferencesUtil.getSharedPreferences(context).setDevices(devices);

        // The address is lower case while the stored one is upper case, and the lookup has to
        // succeed for the update below to run.
        DeviceSettings settings = SharePreferencesUtil.getSettingsByMac(context, "bb:00:00:00:00:01");
        settings.setBattery(new Battery(settings.getBleMac(), 80, 70, 60, false, true, false));
        HashMap<String, Integer> keys = new HashMap<>();
        keys.put("3", 5);
        settings.setButtonFunction(new ButtonFunction(settings.getBleMac(), keys));
        // settings.getBleMac() supplies the stored form of the address, which getDevicesByMac
        // later finds.
        SharePreferencesUtil.updateSettings(context, settings.getBleMac(), settings);
        // No entry has this address; the list still holds two entries afterwards, so nothing is
        // appended.
        SharePreferencesUtil.updateSettings(context, "CC:00:00:00:00:01", new DeviceSettings());

        List<DeviceSettings> stored = SharePreferencesUtil.getSharedPreferences(context).getDevicess();
        assertEquals(2, stored.size());
        // The first device was not updated, so it has no battery.
        assertNull(stored.get(0).getBattery());
        DeviceSettings updated = SharePreferencesUtil.getSharedPreferences(context).getDevicesByMac("BB:00:00:00:00:01");
        assertEquals(70, updated.getBattery().getRightBattery());
        assertEquals(5, (int) updated.getButtonFunction().getHashMap().get("3"));
    }
}
