/*
 * Completes a ReadTask: finishes the task first, then passes the bytes with the task's address and
 * uuid to its DataCallback, if one is set.
 */
package app.ble.gatt;

import android.util.Log;

import com.inuker_qcy.bluetooth.library.l.d.k;

class ReadCompleteListener implements k {
    final ReadTask task;

    ReadCompleteListener(ReadTask task) {
        this.task = task;
    }

    @Override
    public void a(int code, Object data) {
        onReadComplete(code, (byte[]) data);
    }

    public void onReadComplete(int code, byte[] data) {
        Log.e("WorkList", "read complete");
        task.finish();
        if (task.callback != null) {
            task.callback.onData(task.address, task.uuid, data);
        }
    }
}
