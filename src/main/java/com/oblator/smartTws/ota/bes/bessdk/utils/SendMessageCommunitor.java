package com.oblator.smartTws.ota.bes.bessdk.utils;

/**
 * Implemented by the activity hosting WifiListFragment; it receives the tapped SSID.
 */
public interface SendMessageCommunitor {

    public void sendMessage(String mes);
}
