package app.headset.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * What a headset client reports of one earbud device, by its address (mac).
 */
public interface HeadsetCallback {
    /**
     * state is one of HeadsetClient's STATE_ constants: 0 disconnected, 1 connecting, 2 connected.
     */
    void onConnectionStateChange(String mac, int state);

    void onCharacteristicFounded(String mac, ArrayList characteristics);

    void onCharacterDataReceive(String mac, UUID uuid, byte[] data);

    /**
     * code is HeadsetClient.ERROR_NOT_CONNECTED (1) or ERROR_NOT_SUPPORTED (2).
     */
    void onError(String mac, int code);

    /**
     * The levels are as the device sends them, and each flag is set while that part charges.
     */
    void onBatteryChange(String mac, int left, int right, int box, boolean isLeftCharging, boolean isRightCharging, boolean isBoxCharging);

    void onVersionReceive(String mac, String leftVersion, String rightVersion);

    /** key slot ("1".."6": odd left, even right; 1-2 first action, 3-4 second, 5-6 third) to function */
    void onButtonFunctionChange(String mac, HashMap keys);

    /**
     * For codec buds HeadsetClient passes side 0, index as the EQ type and size as the payload
     * length.
     */
    void onEQDataChange(String mac, int side, int index, int size, byte[] eqData);

    void onNoiseValueChange(String mac, int mode, int value);

    void onVoiceValueChange(String mac, int i, int i1, int i2);

    void onRuerChange(String mac, boolean isOpen);

    void onSleepChange(String mac, boolean isOpen);

    void onLedModeChange(String mac, boolean isOpen);

    void onMusicControlChange(String mac, boolean isOpen);

    /** low-latency (game) mode */
    void onDiyanshiChangeChange(String mac, boolean isOpen);

    void onTestActionChange(String mac, int action);
}
