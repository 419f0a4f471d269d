/*
 * Reads one characteristic and hands the bytes to an optional DataCallback.
 */
package app.ble.gatt;

import app.worker.WorkerListener;

import com.inuker_qcy.bluetooth.library.h;

import java.util.UUID;

public class ReadTask extends GattTask {
    DataCallback callback;

    public ReadTask(String address, h client, String uuid) {
        super(address, client, uuid);
    }

    @Override // app.worker.Worker
    public void setListener(WorkerListener workerListener) {
        super.setListener(workerListener);
        // A malformed uuid makes UUID.fromString throw; that or any other exception finishes the
        // task at once.
        try {
            client.b(address, SERVICE_UUID, UUID.fromString(uuid), new ReadCompleteListener(this));
        } catch (Exception e) {
            finish();
        }
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }
}
