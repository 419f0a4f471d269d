/*
 * Receives bytes read from a characteristic with its device address and UUID.
 */
package app.ble.gatt;

public interface DataCallback {
    void onData(String address, String uuid, byte[] data);
}
