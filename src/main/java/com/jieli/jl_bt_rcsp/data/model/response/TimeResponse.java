package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * Reply of SetTimeCommand (0x03), the device's target info: its firmware version ("V_1.0.0"), its
 * mode byte and its state (1 = ready).
 */
public class TimeResponse extends CommonResponse {
    private String versionName;
    private byte statusByte;
    private int state;

    public String getVersionName() {
        return versionName;
    }

    /** the version's digits as a number: "V_1.0.2" gives 102 */
    public int getVersionCode() {
        // All digits are joined, so "V_1.10.0" gives 1100. Null or no digits gives 0.
        String digits = versionName == null ? "" : versionName.replaceAll("\\D", "");
        // A digit string beyond Integer.MAX_VALUE makes parseInt throw NumberFormatException.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public byte getStatusByte() {
        return statusByte;
    }

    public int getState() {
        return state;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setStatusByte(byte statusByte) {
        this.statusByte = statusByte;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "TimeResponse{versionName=" + versionName + ", statusByte=" + statusByte + ", state=" + state + '}';
    }
}
