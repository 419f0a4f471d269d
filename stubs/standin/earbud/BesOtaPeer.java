package standin.earbud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Stand-in for the earbud's side of the BES firmware update over SPP (a device cannot be had
 * here), behind Robolectric's RFCOMM socket shadow (one socket for all devices: its piped streams
 * are the link). Frames both ways are [opcode, payload length (2 bytes, low first), payload], the
 * command set of BesOtaCMD. It answers from the earbud's state: the version, the upgrade type, a
 * random id, the side, the breakpoint (none: the update starts over), the start (image size and
 * CRC32), the configuration; it keeps each data packet and acknowledges it, checks each segment's
 * CRC32 (a bad segment is dropped and refused with 1), then the whole image against the start's
 * size and CRC32, and takes the image when asked to overwrite. The image ends up in
 * {@link Earbud#receivedFirmware}.
 */
public class BesOtaPeer extends Thread {
    private final Earbud earbud;
    private final DataInputStream fromApp;
    private final OutputStream toApp;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int segmentStart;
    private long expectedSize = -1, expectedCrc;

    public BesOtaPeer(Earbud earbud) throws IOException {
        super("BesOtaPeer");
        setDaemon(true);
        this.earbud = earbud;
        ShadowBluetoothSocket socket = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.classicMac)
                .createRfcommSocketToServiceRecord(JlOtaPeer.SPP));
        fromApp = new DataInputStream(socket.getOutputStreamSink());
        toApp = socket.getInputStreamFeeder();
        start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                int opcode = fromApp.readUnsignedByte();
                byte[] payload = new byte[fromApp.readUnsignedByte() | fromApp.readUnsignedByte() << 8];
                fromApp.readFully(payload);
                handle(opcode, payload);
            }
        } catch (IOException closed) {
            // the link is down
        }
    }

    private void handle(int opcode, byte[] payload) throws IOException {
        switch (opcode) {
            case 0x8E: // version
                reply(0x8F, earbud.versionBytes());
                break;
            case 0x90: // upgrade type
                reply(0x91, 0);
                break;
            case 0x9A: // random id
                reply(0x9B, 0x5A, 0x17, 0x3C, 0x08);
                break;
            case 0x95: // side
                reply(0x96, 0);
                break;
            case 0x97: // breakpoint: none kept, start over
                image.reset();
                segmentStart = 0;
                reply(0x98, 0);
                break;
            case 0x80: // start: size, CRC32
                expectedSize = le32(payload, 0);
                expectedCrc = le32(payload, 4);
                reply(0x81, 0);
                break;
            case 0x86: // configure
                reply(0x87, 0);
                break;
            case 0x85: // data
                image.write(payload);
                reply(0x8B, 0);
                break;
            case 0x88: // segment CRC32
                byte[] all = image.toByteArray();
                boolean good = crc32(all, segmentStart, all.length) == le32(payload, 0);
                if (good) {
                    segmentStart = all.length;
                } else {
                    image.reset();
                    image.write(all, 0, segmentStart);
                }
                reply(0x89, good ? 0 : 1);
                break;
            case 0x8C: // whole image CRC32
                byte[] received = image.toByteArray();
                long crc = crc32(received, 0, received.length);
                reply(0x8D, received.length == expectedSize && crc == expectedCrc && crc == le32(payload, 0) ? 0 : 1);
                break;
            case 0x92: // overwrite: the new image is taken
                earbud.receivedFirmware.reset();
                image.writeTo(earbud.receivedFirmware);
                reply(0x93, 0);
                break;
            default:
                break;
        }
    }

    private static long le32(byte[] data, int at) {
        return data.length < at + 4 ? -1
                : (data[at] & 0xFFL) | (data[at + 1] & 0xFFL) << 8 | (data[at + 2] & 0xFFL) << 16 | (data[at + 3] & 0xFFL) << 24;
    }

    private static long crc32(byte[] data, int from, int to) {
        CRC32 crc = new CRC32();
        crc.update(data, from, to - from);
        return crc.getValue();
    }

    private void reply(int opcode, int... payload) throws IOException {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
        reply(opcode, bytes);
    }

    private void reply(int opcode, byte[] payload) throws IOException {
        byte[] frame = Arrays.copyOf(new byte[]{(byte) opcode, (byte) payload.length, (byte) (payload.length >> 8)}, 3 + payload.length);
        System.arraycopy(payload, 0, frame, 3, payload.length);
        toApp.write(frame);
        toApp.flush();
    }
}
