/*
 * Turns a raw BLE scan record into a BroadcastInfo. The record is split into length-prefixed AD
 * structures, and parsing stops at padding, an oversize length or a truncated tail. The first
 * structure must carry bytes 0x18 and 0x73 in its first two data positions. After that, the name
 * (type 0x09) and manufacturer data (type 0xFF) structures fill in the name, classic MAC, vid,
 * pid, battery and LDAC fields. A result is returned only when vid and pid match a device in the
 * stored XRXDevice list; every other path returns null. Hex and UTF-8 helpers support the parsing
 * and logging.
 */
package com.oblator.smartTws.utils;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MyApplication;
import com.oblator.smartTws.bean.BroadcastInfo;
import com.oblator.smartTws.bean.XRXDevice;
import com.oblator.smartTws.bean.eventbus.Battery;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BleTools {

    /**
     * Writes uppercase two-digit hex with no separators: {0x0A, 0xFF} gives "0AFF". Negative bytes
     * print as their unsigned value.
     */
    public static String bytesString(byte[] value) {
        StringBuilder sb = new StringBuilder(value.length);
        for (byte byteChar : value){
            sb.append(String.format("%02X", byteChar));
        }
        return sb.toString();
    }

    /**
     * Decodes as UTF-8 and returns null only if that charset is unsupported.
     */
    public static String bytesToString(byte[] bytes) {
        try {
            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BroadcastInfo getAnalysisData(BluetoothDevice device, byte[] bytes) {
        if (bytes.length > 26) {
            byte rssi = bytes[26];
        }
        // The device's own name is a fallback; a type 0x09 structure overwrites it.
        String name = "";
        String address = "";
        if (device != null) {
            if (device.getName() != null && device.getName().length() > 0) {
                name = device.getName();
                HyLog.e("Scan", "name = " + name);
            }
            if (device.getAddress() != null && device.getAddress().length() > 0) {
                address = device.getAddress();
            }
        }
        List<byte[]> values = new ArrayList<>();
        // Each structure is a length byte L followed by L bytes (type, then data), and L+1 bytes
        // are copied including the length. Example: a record starting 03 16 18 73 has L=3, so
        // bytes 0 to 3 are copied and the next structure starts at index 4.
        for (int index = 0; index < bytes.length; ) {
            if (bytes[index] == 0) {
                break;
            }
            // The mask reads the length unsigned, so 0x80 and above end parsing instead of
            // counting as negative. Any length over 31 also stops the loop.
            if ((bytes[index] & 0xFF) > 31) {
                break;
            }
            // index+L is the last byte of this structure, so it must lie inside the array.
            if (index + bytes[index] >= bytes.length) {
                break;
            }
            byte[] bytes1 = new byte[bytes[index] + 1];
            for (int i = 0; i < bytes1.length; i++) {
                bytes1[i] = bytes[index + i];
            }
            values.add(bytes1);
            index = index + bytes[index] + 1;
        }
        if (Utils.isEmptyList(values)) {
            return null;
        }
        byte[] data = values.get(0);
        // Only the first structure is tested: index 2 and 3 are its first two data bytes. Any
        // other record returns null.
        if (data != null && data.length > 3 &&
                data[2] == (byte) 0x18 && data[3] == (byte) 0x73) {
            byte[] macByte;
            String vid = "";
            String pid = "";
            String mac = "";
            Battery battery = null;
            int chargingCase = 0;
            int left = 0;
            int right = 0;
            int isInEar = 0;
            boolean isLDAC = false;
            for (byte[] value : values) {
                // value[1] is the AD type byte; other types are ignored.
                switch (value[1]) {
                    case 0x09:
                        // Skips the length and type bytes so that only the name text is decoded.
                        byte[] nameBytes = new byte[value.length - 2];
                        System.arraycopy(value, 2, nameBytes, 0, nameBytes.length);
                        name = bytesToString(nameBytes);
                        HyLog.e("nameBytes", "nameBytes = " + bytesString(nameBytes));
                        // An empty name or the literal text "null" rejects the whole
                        // advertisement.
                        if (TextUtils.isEmpty(name) ||
                                "NULL".equalsIgnoreCase(name)
                                || "null".equalsIgnoreCase(name)) {
                            return null;
                        }
                        break;
                    case (byte) 0xFF:
                        // manufacturer data: vid, pid, battery levels, LDAC flag and classic MAC
                        if (value.length < 22) {
                            break;
                        }
                        // Bytes 16 to 21 become six uppercase hex pairs joined by five colons.
                        macByte = new byte[6];
                        System.arraycopy(value, 16, macByte, 0, macByte.length);
                        StringBuilder sb = new StringBuilder(macByte.length);
                        for (int i = 0; i < macByte.length; i++) {
                            byte byteChar = macByte[i];
                            sb.append(String.format("%02X", byteChar));
                            if (i != 5) sb.append(":");
                        }
                        mac = sb.toString();
                        // vid and pid are the unsigned decimal values of bytes 10 and 11, so 0xA5
                        // becomes "165". The stored device ids are compared against these strings.
                        vid = String.valueOf(value[10] & 0xFF);
                        pid = String.valueOf(value[11] & 0xFF);
                        if(TextUtils.isEmpty(vid) || TextUtils.isEmpty(pid)){
                            return null;
                        }
                        // Byte 14 is the case level, 12 the left level and 13 the right level. The
                        // flags passed to Battery are true where a level equals 0xFF.
                        chargingCase = value[14] & 0xFF;
                        left = value[12] & 0xFF;
                        right = value[13] & 0xFF;
                        // LDAC is on only when byte 15 is exactly 1.
                        isLDAC = (value[15] & 0xFF) == 1;
                        battery = new Battery(address, left, right, chargingCase
                                , left == 0xff, right == 0xff, chargingCase == 0xff);
                        // Set to 1 whenever a complete manufacturer structure is read.
                        isInEar = 1;
                        break;
                }
            }

            // The stored list is read again on every call. An empty list returns null whatever was
            // parsed.
            List<XRXDevice> xrxDevices = SharePreferencesUtil.getSharedPreferences(MyApplication.getInstance()).getXRXDevices();
            if (Utils.isEmptyList(xrxDevices)) {
                return null;
            }

            // The first stored device with equal vid and pid wins.
            for (int i = 0; i < xrxDevices.size(); i++) {
                XRXDevice device1 = xrxDevices.get(i);
                if (vid.equals(device1.getVendorId())
                        && pid.equals(device1.getProductId())) {
                    BroadcastInfo broadcastInfo = new BroadcastInfo(name, mac, address,
                            chargingCase, left, right,
                            isInEar, "", vid, pid,isLDAC);
                    if (battery != null) {
                        broadcastInfo.setBattery(battery);
                    }
                    HyLog.e("Scan", "final = " + broadcastInfo.toString());
                    return broadcastInfo;
                }
            }
        }
        return null;
    }

    /**
     * Returns the name unchanged.
     */
    public static String replaceDeviceName(String name) {
        return name;
    }
}
