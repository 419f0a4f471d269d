package com.jieli.jl_bt_ota.b;

/**
 * OTA options (the SDK names them only in this obfuscated form): link priority (1 = SPP), device
 * authentication, BLE connection interval, reply timeout in ms, MTU, scan name filter, server use,
 * and the firmware file to send.
 */
public class b_2 {
    private int priority;
    private boolean useAuth;
    private int bleIntervalMs;
    /**
     * The reply timeout is 3000 ms unless k sets another value.
     */
    private int timeoutMs = 3000;
    private int mtu;
    private String scanFilter;
    private boolean useServer;
    /**
     * It stays null until g is called, and getFirmwareFilePath then returns null.
     */
    private String firmwareFilePath;

    public void i(int priority) {
        this.priority = priority;
    }

    public void l(boolean useAuth) {
        this.useAuth = useAuth;
    }

    public void f(int bleIntervalMs) {
        this.bleIntervalMs = bleIntervalMs;
    }

    public void k(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void h(int mtu) {
        this.mtu = mtu;
    }

    public void j(String scanFilter) {
        this.scanFilter = scanFilter;
    }

    public void m(boolean useServer) {
        this.useServer = useServer;
    }

    public void g(String firmwareFilePath) {
        this.firmwareFilePath = firmwareFilePath;
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public String getFirmwareFilePath() {
        return firmwareFilePath;
    }
}
