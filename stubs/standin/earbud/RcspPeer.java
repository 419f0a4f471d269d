package standin.earbud;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the RCSP side of Jieli earbuds (a device cannot be had here). Over GATT service
 * A002 it takes the app's commands on characteristic 0001 and answers on 0002 from the Earbud's
 * state, in the packet format of the app's PacketConverter: target info (0x03: version, mode,
 * state), ADV info (0xC1: batteries, version, keys, in ear, sleep), sys info (0x07: the EQ) and
 * its setting (0x08), the switch of the communication way (0x0B) and custom commands (0xFF). Once
 * the app has read the target info it pushes the ADV info (0xC2), and after an EQ change the new
 * EQ (0x09), as the buds do. Any other command gets no answer.
 */
public class RcspPeer extends GattPeer {
    public static final UUID SERVICE = UUID.fromString("0000A002-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    private static final byte PUBLIC_FUNCTION = -1;
    private static final int ATTR_EQ = 4;
    private int sequence;

    public RcspPeer(Earbud earbud) {
        super(earbud);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        return Collections.singletonList(service);
    }

    /** one command a write: FE DC BA | flags (bit 7 command) | op | len (2) | sn | params | EF */
    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] v) {
        if (!WRITE.equals(c.getUuid()) || v.length < 9 || (v[3] & 0x80) == 0) {
            return;
        }
        int op = v[4] & 0xFF;
        int sn = v[7] & 0xFF;
        byte[] p = Arrays.copyOfRange(v, 8, v.length - 1);
        switch (op) {
            case 0x03:
                reply(op, sn, concat(attr(0, earbud.version.getBytes()), attr(6, new byte[]{0}), attr(8, new byte[]{1})));
                push(0xC2, advInfo(-1));
                break;
            case 0xC1:
                reply(op, sn, advInfo(mask(p, 0)));
                break;
            case 0x07:
                boolean eq = p[0] == PUBLIC_FUNCTION && (mask(p, 1) & (1 << ATTR_EQ)) != 0;
                reply(op, sn, concat(new byte[]{p[0]}, eq ? eqAttr() : new byte[0]));
                break;
            case 0x08:
                for (int i = 1; p[0] == PUBLIC_FUNCTION && i + 2 < p.length; i += 1 + (p[i] & 0xFF)) {
                    if (p[i + 1] == ATTR_EQ) {
                        earbud.eqMode = p[i + 2];
                        earbud.eq = Arrays.copyOfRange(p, i + 3, i + 1 + (p[i] & 0xFF));
                    }
                }
                reply(op, sn, new byte[0]);
                push(0x09, concat(new byte[]{PUBLIC_FUNCTION}, eqAttr()));
                break;
            case 0x0B:
                reply(op, sn, new byte[0]);
                break;
            case 0xFF:
                reply(op, sn, Arrays.copyOf(p, Math.min(1, p.length)));
                break;
            default:
                break;
        }
    }

    /** ADV info attributes of mask: 0 batteries (bit 7 charging), 1 version, 2 keys, 8 in ear, 10 sleep */
    private byte[] advInfo(int mask) {
        ByteArrayOutputStream keys = new ByteArrayOutputStream();
        for (Map.Entry<String, Integer> key : earbud.keys.entrySet()) {
            int n = Integer.parseInt(key.getKey());
            keys.write(n % 2 == 1 ? 1 : 2);
            keys.write((n + 1) / 2);
            keys.write(key.getValue());
        }
        byte[][] attrs = {
                attr(0, earbud.batteries()),
                attr(1, earbud.version.getBytes()),
                attr(2, keys.toByteArray()),
                attr(8, new byte[]{(byte) (earbud.inEar ? 1 : 0)}),
                attr(10, new byte[]{(byte) (earbud.sleep ? 1 : 0)})};
        int[] types = {0, 1, 2, 8, 10};
        byte[] out = new byte[0];
        for (int i = 0; i < types.length; i++) {
            if ((mask & (1 << types[i])) != 0) {
                out = concat(out, attrs[i]);
            }
        }
        return out;
    }

    private byte[] eqAttr() {
        return attr(ATTR_EQ, concat(new byte[]{(byte) earbud.eqMode}, earbud.eq));
    }

    private static int mask(byte[] p, int at) {
        return ((p[at] & 0xFF) << 24) | ((p[at + 1] & 0xFF) << 16) | ((p[at + 2] & 0xFF) << 8) | (p[at + 3] & 0xFF);
    }

    private static byte[] attr(int type, byte[] data) {
        return concat(new byte[]{(byte) (data.length + 1), (byte) type}, data);
    }

    private void reply(int op, int sn, byte[] data) {
        notify(SERVICE, NOTIFY, frame(0x00, op, new byte[]{0, (byte) sn}, data));
    }

    private void push(int op, byte[] data) {
        notify(SERVICE, NOTIFY, frame(0xC0, op, new byte[]{(byte) sequence++}, data));
    }

    static byte[] frame(int flags, int op, byte[] head, byte[] data) {
        int len = head.length + data.length;
        return concat(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) flags, (byte) op, (byte) (len >> 8), (byte) len},
                head, data, new byte[]{(byte) 0xEF});
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
