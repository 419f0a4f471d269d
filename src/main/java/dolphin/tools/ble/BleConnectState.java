/*
 * The three states a BLE link can be in.
 */
package dolphin.tools.ble;

public enum BleConnectState {
    CONNECTED, CONNECTING, DISCONNECTED
}
