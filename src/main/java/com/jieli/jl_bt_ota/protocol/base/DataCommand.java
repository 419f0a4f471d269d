package com.jieli.jl_bt_ota.protocol.base;

/**
 * 带数据的命令 (type 1): sent without asking for a reply.
 */
public class DataCommand<P extends CommandParams> extends BaseCommand {
    private final P param;

    public DataCommand(int opCode, String name, P param) {
        super(opCode, name);
        this.param = param;
        // Fixed at construction; no reply is expected for type 1.
        setCommandType(1);
    }

    public P getParam() {
        return param;
    }
}
