/*
 * Drives chunked GATT writes and tracks connection state. BleServer.sendCharacteristic stores a
 * list of chunks per characteristic in bleSendBuff and writes the first chunk. Each write
 * completion here drops that head chunk and writes the next, removing the entry once the list is
 * empty. Connection changes are copied into the BleServer singleton's state.
 */
package dolphin.tools.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.List;

/**
 * Ble多包发送
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleCallback extends BluetoothGattCallback {
    private Context context;
    //待发送消息缓存，key为BluetoothGattCharacteristic，value为待发送的分包
    public HashMap bleSendBuff = new HashMap<BluetoothGattCharacteristic, List<byte[]>>();

    public BleCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        String v = new String(characteristic.getValue());

        List<byte[]> list = (List<byte[]>) bleSendBuff.get(characteristic);
        if (list != null && list.size() > 0) {
            // The head is the chunk whose write just completed, so it is removed before choosing
            // what to send next.
            list.remove(0);
        }
        if (list != null && list.size() > 0) {
            characteristic.setValue(list.get(0));
            gatt.writeCharacteristic(characteristic);
        } else {
            synchronized (bleSendBuff) {
                bleSendBuff.remove(characteristic);
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BleServer bleServer = BleServer.getInstance(context);
        // Only the connected and disconnected states are mapped; other states leave the stored
        // value unchanged.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            bleServer.mConnectionState = BleConnectState.CONNECTED;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            bleServer.mConnectionState = BleConnectState.DISCONNECTED;
        }
    }

}
