/*
 * Builds a BLE advertisement record by record and checks BleTools.getAnalysisData against a model
 * stored in the preferences. With matching ids it reads the name, the right and box batteries and
 * the classic address from the advert. With a pid that matches no stored model it returns null,
 * and an invalid trailing length byte still leaves the name parsed.
 */
package com.oblator.smartTws.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.bean.BroadcastInfo;
import com.oblator.smartTws.bean.XRXDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BleToolsTest {

    /** service record (0x18 0x73), complete name, manufacturer record with ids, batteries and classic MAC */
    private static byte[] advert(int vid, int pid) {
        // Each record is a length byte counting its type byte and payload, then the type: 3 covers
        // 0x03 and two payload bytes, the 8-byte name gets 9, and the 20-byte payload gets 21.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(3);
        out.write(0x03);
        out.write(0x18);
        out.write(0x73);
        byte[] name = "AblePods".getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        // vid and pid sit at payload offsets 8 and 9 as single bytes. The test then checks 70 as
        // the right battery, 60 as the box, and the last six bytes as the classic address.
        byte[] data = {0, 0, 0, 0, 0, 0, 0, 0, (byte) vid, (byte) pid, 80, 70, 60, 1,
                0x11, 0x22, 0x33, 0x44, 0x55, 0x67};
        out.write(data.length + 1);
        out.write(0xFF);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    @Test
    public void storedModelIsRecognisedFromItsAdvert() {
        // Only this model is stored, so any other id pair has nothing to match.
        SharePreferencesUtil.getSharedPreferences(MyApplication.getInstance())
                .setXRXDevices(Collections.singletonList(new XRXDevice("AblePods", "170", "5")));
        // The device address differs from the advert's classic address in its last byte, which
        // shows the classic one comes from the payload.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");

        BroadcastInfo info = BleTools.getAnalysisData(device, advert(170, 5));
        assertEquals("AblePods", info.getName());
        assertEquals("11:22:33:44:55:67", info.getClassicMac());
        assertEquals(70, info.getBattery().getRightBattery());
        assertEquals(60, info.getBattery().getBoxBattery());

        // pid 6 has no stored model, so no info is returned.
        assertNull(BleTools.getAnalysisData(device, advert(170, 6)));

        // a length byte with its high bit set ends the records, as any length over 31 does
        byte[] odd = Arrays.copyOf(advert(170, 5), advert(170, 5).length + 1);
        // 0xFE is 254 as a length, or -2 as a signed byte; either way, parsing keeps the name
        // already read.
        odd[odd.length - 1] = (byte) 0xFE;
        assertEquals("AblePods", BleTools.getAnalysisData(device, odd).getName());
    }
}
