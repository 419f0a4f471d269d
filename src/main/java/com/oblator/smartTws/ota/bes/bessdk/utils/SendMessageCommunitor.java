package com.oblator.smartTws.ota.bes.bessdk.utils;

/**
 * Implemented by the activity hosting Fragment1; it receives the tapped SSID.
 */
public interface SendMessageCommunitor {

    public void sendMessage(String mes);
}
