package com.oblator.hypods.blecenter;

/**
 * Link events of one HyPodsConnector: connected once the notifications are on, the frames of the
 * HY notify characteristic and of the BES characteristic, and the end of the link.
 */
public interface BleDeviceCallback {
    /**
     * Each event carries its connector, so one callback can serve several links and tell them
     * apart.
     */
    void OnBesDataComing(byte[] datas, HyPodsConnector connector);

    void OnConnected(HyPodsConnector connector);

    void OnDataComing(byte[] datas, HyPodsConnector connector);

    /**
     * @param wasConnected true when the link had been up before it dropped
     */
    void OnDisconnected(HyPodsConnector connector, boolean wasConnected);
}
