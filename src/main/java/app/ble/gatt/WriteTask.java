/*
 * Writes a fixed byte array to one characteristic as a queued worker.
 */
package app.ble.gatt;

import app.worker.WorkerListener;

import com.inuker_qcy.bluetooth.library.h;

import java.util.UUID;

public class WriteTask extends GattTask {
    byte[] data;

    public WriteTask(String address, h client, String uuid, byte[] data) {
        super(address, client, uuid);
        this.data = data;
    }

    @Override
    public void setListener(WorkerListener workerListener) {
        super.setListener(workerListener);
        // A malformed uuid or any other exception finishes the task at once instead of waiting.
        try {
            client.g(address, SERVICE_UUID, UUID.fromString(uuid), data, new WriteListener(this));
        } catch (Exception e) {
            finish();
        }
    }
}
