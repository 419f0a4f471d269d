/*
 * Callback contract for PodsManager: data arriving from a connector, and connection changes with
 * type 2 on connect and 0 on disconnect.
 */
package com.oblator.smartTws.ble.hyprotocol;

import com.oblator.hypods.blecenter.HyPodsConnector;

public interface PodsManagerListener {

    void OnBesDataComing(byte[] bytes, HyPodsConnector HyPodsConnector);

    void OnDataComing(byte[] bytes, HyPodsConnector HyPodsConnector);

    void OnPodsNumberChange(int i, HyPodsConnector HyPodsConnector, boolean needReconnect);

}
