package standin.earbud;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for earbuds that speak the app's message codec over GATT (a device cannot be had
 * here). In service A001 it takes codec frames (0xFF, length, then type-length-value entries) on
 * B001 and answers on B002 with its settings frame: noise control state (0x0C) and level (0x0D),
 * game mode (0x09: 1 on, 2 off). It answers the query (0x02), and sets the noise control (0x0C),
 * the game mode (0x09) or its defaults (factory reset, 0x0E) before answering. Reads give its
 * batteries (B003: three level bytes, bit 7 while charging), firmware version (B004: one byte per
 * part) and EQ (B005: type, then the bands), and a write to B005 sets the EQ. Any other command
 * (clear pairing, 0x0F, among them) gets no answer.
 */
public class CodecPeer extends GattPeer {
    public static final UUID SERVICE = uuid("A001");
    public static final UUID WRITE = uuid("B001");
    public static final UUID NOTIFY = uuid("B002");
    public static final UUID BATTERY = uuid("B003");
    public static final UUID VERSION = uuid("B004");
    public static final UUID EQ = uuid("B005");

    public CodecPeer(Earbud earbud) {
        super(earbud);
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        for (UUID read : new UUID[]{BATTERY, VERSION, EQ}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(read,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            c.setValue(new byte[0]);
            service.addCharacteristic(c);
        }
        return Collections.singletonList(service);
    }

    @Override
    protected byte[] onRead(BluetoothGattCharacteristic c) {
        if (BATTERY.equals(c.getUuid())) {
            return earbud.batteries();
        }
        if (VERSION.equals(c.getUuid())) {
            return earbud.versionBytes();
        }
        if (EQ.equals(c.getUuid())) {
            byte[] eq = new byte[1 + earbud.eq.length];
            eq[0] = (byte) earbud.eqMode;
            System.arraycopy(earbud.eq, 0, eq, 1, earbud.eq.length);
            return eq;
        }
        return c.getValue();
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] v) {
        if (EQ.equals(c.getUuid()) && v.length > 1) {
            earbud.eqMode = v[0];
            earbud.eq = Arrays.copyOfRange(v, 1, v.length);
            return;
        }
        if (!WRITE.equals(c.getUuid()) || v.length < 2 || (v[0] & 0xFF) != 0xFF) {
            return;
        }
        boolean answer = false;
        for (int i = 2; i + 1 < v.length; i += 2 + v[i + 1]) {
            int type = v[i];
            byte value = v[i + 1] > 0 && i + 2 < v.length ? v[i + 2] : 0;
            if (type == 0x02) {
                answer = true;
            } else if (type == 0x0C) {
                earbud.ancMode = value;
                answer = true;
            } else if (type == 0x09) {
                earbud.gameMode = value == 1;
                answer = true;
            } else if (type == 0x0E) {
                Earbud defaults = new Earbud();
                earbud.ancMode = defaults.ancMode;
                earbud.ancLevel = defaults.ancLevel;
                earbud.eqMode = defaults.eqMode;
                earbud.eq = defaults.eq;
                earbud.gameMode = defaults.gameMode;
                answer = true;
            }
        }
        if (answer) {
            notify(SERVICE, NOTIFY, new byte[]{(byte) 0xFF, 9, 0x0C, 1, (byte) earbud.ancMode, 0x0D, 1, (byte) earbud.ancLevel,
                    0x09, 1, (byte) (earbud.gameMode ? 1 : 2)});
        }
    }
}
