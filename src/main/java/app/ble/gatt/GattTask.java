/*
 * Base for one queued GATT operation on a characteristic of SERVICE_UUID; subclasses start it in
 * setListener and call finish when it ends.
 */
package app.ble.gatt;

import app.worker.Worker;

import com.inuker_qcy.bluetooth.library.h;

import java.util.UUID;

public class GattTask extends Worker {
    public static final UUID SERVICE_UUID = UUID.fromString("0000A001-0000-1000-8000-00805f9b34fb");
    String address;
    h client;
    String uuid;

    GattTask(String address, h client, String uuid) {
        this.address = address;
        this.client = client;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Equal only for the same address, uuid and exact class, so a read and a write differ; any
     * exception yields false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof GattTask) {
                GattTask other = (GattTask) obj;
                if (other.address.equals(address) && other.uuid.equals(uuid) && getClass().equals(other.getClass())) {
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
