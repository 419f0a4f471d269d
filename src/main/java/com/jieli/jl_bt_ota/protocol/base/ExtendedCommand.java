/*
 * A type-2 command that holds the params it sends, fixed at construction, and its typed reply,
 * which stays null until setResponse is called.
 */
package com.jieli.jl_bt_ota.protocol.base;

/**
 * 带参数和回复的命令 (type 2).
 */
public class ExtendedCommand<P extends CommandParams, R extends PacketPayload> extends BaseCommand {
    private final P param;
    private R response;

    public ExtendedCommand(int opCode, String name, P param) {
        super(opCode, name);
        this.param = param;
        setCommandType(2);
    }

    public P getCommandParam() {
        return param;
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }
}
