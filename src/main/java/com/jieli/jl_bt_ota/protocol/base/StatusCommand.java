/*
 * A type-3 command that sends no params; its typed reply stays null until setResponse stores it.
 */
package com.jieli.jl_bt_ota.protocol.base;

/**
 * 无参数、有回复的命令 (type 3).
 */
public class StatusCommand<R extends PacketPayload> extends BaseCommand {
    private R response;

    public StatusCommand(int opCode, String name) {
        super(opCode, name);
        setCommandType(3);
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }
}
