package com.realsil.sdk.dfu.v;

/**
 * Stand-in for the Realtek DFU SDK's update config (the SDK is not served), under the names its
 * callers use: the channel type (f/F), the packet size (J), the image file (d), a flag word (q),
 * and the device address (n).
 */
public class b_2 {
    private final int mode;
    private int channelType;
    private int packetSize;
    private String filePath;
    private int flags;
    private String address;

    public b_2(int mode) {
        this.mode = mode;
    }

    public void f(int channelType) {
        this.channelType = channelType;
    }

    public int F() {
        return channelType;
    }

    public void J(int packetSize) {
        this.packetSize = packetSize;
    }

    public void d(String filePath) {
        this.filePath = filePath;
    }

    public void q(int flags) {
        this.flags = flags;
    }

    public void n(String address) {
        this.address = address;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPacketSize() {
        return packetSize;
    }
}
