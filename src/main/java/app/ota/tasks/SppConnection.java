/*
 * Provides an OTA transport over a Bluetooth RFCOMM socket, built on OtaUpdater. The constructor
 * connects at once, write sends frames, and this object's run is the reader thread that passes
 * each chunk to the inherited onReceive. Connecting is tried up to three times, and the last
 * failure is thrown out of the constructor.
 */
package app.ota.tasks;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import firmware.image.OtaUpdater;
import app.bytes.ByteArrays;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class SppConnection extends OtaUpdater implements Runnable {

    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;
    private boolean reading = false;
    private int retriesLeft = 3;
    private BluetoothDevice device;
    String TAG = "aw_ota";


    public SppConnection(BluetoothAdapter adapter, BluetoothDevice device) throws IOException {
        moreFrameEnabled = true;
        this.device = device;
        connectSocket();
    }


    private void connectSocket() throws IOException {
        // With a null device nothing is opened and no reader starts, so write has no stream to
        // use.
        if (device != null) {
            try {
                UUID uuid = UUID.fromString(device.getUuids()[0].toString());
                socket = device.createRfcommSocketToServiceRecord(uuid);
                Log.i(TAG, "socket created");
                socket.connect();
                Log.i(TAG, "socket connect");
                // Set before the reader thread starts, so that its loop does not exit on the first
                // check.
                reading = true;
                input = socket.getInputStream();
                output = socket.getOutputStream();
                Log.i(TAG, "socket open stream ok");
                new Thread(this).start();

            } catch (Exception e) {
                // retriesLeft is a field, so the count carries through recursion. The first
                // failure leaves 2, then sleep and retry. The second leaves 1, then retry. The
                // third reaches 0 and rethrows, after 4 s of waiting in total.
                if (--retriesLeft <= 0) {
                    throw e;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                connectSocket();
            }
        }
    }

    @Override
    public void write(byte[] data, String tag) throws IOException {
        output.write(data);
        System.out.println(TAG + "[TX]" + ByteArrays.toDashedHex(data, -1) + "[" + tag + "]");
    }

    @Override
    public void run() {
        byte[] buffer = new byte[256];
        // read returns -1 at end of stream, which stops the loop. An IOException stops it too.
        // Each chunk is trimmed to its length before onReceive.
        while (reading) {
            try {
                int n = input.read(buffer);
                if (n < 0) {
                    reading = false;
                } else {
                    onReceive(Arrays.copyOf(buffer, n));
                }
            } catch (IOException e) {
                Log.e(TAG, "run() read " + e.getMessage());
                reading = false;
            }
        }
    }
}
