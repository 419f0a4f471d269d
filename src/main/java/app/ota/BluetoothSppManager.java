/*
 * Opens one RFCOMM link to a device and reports its life through a BluetoothSppListener. connect
 * hands the work to ConnectTask on a shared executor. ConnectTask fills in this object's socket,
 * streams, connected flag and state. ReadLoopTask then reads until connected is cleared or a read
 * fails.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.util.ExecutorHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothSppManager {
    String TAG = "BluetoothSPPManager";
    int state; //连接状态 1未连接 2已连接
    boolean connected = false;
    BluetoothDevice device;
    BluetoothSppListener listener;
    BluetoothSocket socket;
    InputStream input;
    OutputStream output;


    /**
     * Clearing connected before the close matters. Closing the socket aborts the reader's blocked
     * read, and the loop then ends and posts onDisconnected.
     */
    public void disconnect() {
        this.state = 1;
        this.connected = false;
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.socket = null;
            Log.i(this.TAG, "SPP socket closed");
        }
    }

    public void connect(BluetoothDevice bluetoothDevice) {
        ExecutorHolder.getInstance().execute(new ConnectTask(this, bluetoothDevice));
    }

    public void setListener(BluetoothSppListener bluetoothSppListener) {
        this.listener = bluetoothSppListener;
    }

    /**
     * Needs a finished connect, because output is only set by ConnectTask. Write errors are
     * printed and not passed to the listener.
     */
    public void write(byte[] data) {
        try {
            this.output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return this.state;
    }
}
