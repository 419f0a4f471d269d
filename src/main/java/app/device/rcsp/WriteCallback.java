package app.device.rcsp;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.inuker_qcy.bluetooth.library.l.d.e_2;

/**
 * 写入回调处理器，管理写入队列并在写入完成后继续发送下一个数据包
 */
class WriteCallback implements e_2 {
    /**
     * Sends the next queued packet when a write completes, so only one write is in flight at a
     * time.
     */
    final byte[] data;
    final RcspDevice owner;
    final BluetoothDevice device;

    WriteCallback(RcspDevice owner, byte[] data, BluetoothDevice device) {
        this.owner = owner;
        this.data = data;
        this.device = device;
    }

    @Override
    public void e(int statusCode) {
        Log.d("rootData", "write Success" + com.inuker_qcy.bluetooth.library.o.b_2.a(data));

        // Locks the same monitor as RcspDevice.sendData, so queue checks and removals cannot
        // interleave. The head is the packet whose write just completed.
        synchronized (owner) {
            // A failed write also moves on to the next packet, because the status code is not
            // checked.
            owner.writeQueue.removeFirst();
            if (owner.writeQueue.size() > 0) {
                byte[] next = (byte[]) owner.writeQueue.getFirst();
                owner.writeNext(device, next);
            }
        }
    }
}
