/*
 * Callback that hands back a single string result.
 */
package app.ble.gatt;

public interface StringCallback {
    void onResult(String value);
}
