package com.oblator.hypods.blecenter;

import java.util.UUID;

/**
 * GATT identifiers of HY earbuds and their charging box, as 16-bit UUIDs on the Bluetooth base
 * UUID. The names give the 16-bit values: SERVICE_81FF and SERVICE_80FF are the notify
 * characteristics of the buds and of the box, SERVICE_18F1/SERVICE_18F2 the BES service and its
 * notify characteristic.
 */
public class BleUuids {
    public static final UUID SERVICE_81FF = uuid16(0x81FF);
    public static final UUID SERVICE_80FF = uuid16(0x80FF);
    public static final UUID WRITE_UUID = uuid16(0x82FF);
    public static final UUID BOX_WRITE_UUID = uuid16(0x83FF);
    public static final UUID SERVICE_18F1 = uuid16(0x18F1);
    public static final UUID SERVICE_18F2 = uuid16(0x18F2);
    public static final UUID UUID_6666 = uuid16(0x6666);
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing it switches a
     * characteristic's notifications on.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = uuid16(0x2902);

    private static UUID uuid16(int value) {
        // Lower-case hex, e.g. 0x81FF gives 000081ff-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }
}
