/*
 * Encodes a communication way value as a single parameter byte.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;

public class NotifyCommunicationWayParam extends CommandParams {

    private int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
    }

    @Override
    public byte[] getParamData() {
        byte[] params = new byte[1];
        // Only the low eight bits survive the cast, e.g. a way of 256 is sent as 0.
        params[0] = (byte) way;
        return params;
    }

    @Override
    public String toString() {
        return "NotifyCommunicationWayParam{" +
                "way=" + way +
                '}';
    }
}
