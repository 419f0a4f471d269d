/*
 * Holds the header that all commands share. DataCommand, ExtendedCommand and StatusCommand set
 * type 1, 2 or 3 in their constructors, while a plain instance keeps type 0.
 */
package com.jieli.jl_bt_ota.protocol.base;

/**
 * 命令基类. Command types: 0 bare (opcode and sn only), 1 data, 2 extended (params and a reply),
 * 3 status (a reply, no params).
 */
public class BaseCommand {
    private int opCode;
    private int opCodeSn;
    private int status;
    private int commandType;
    private final String name;

    public BaseCommand(int opCode, String name) {
        this.opCode = opCode;
        this.name = name;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    /**
     * CommandRegistry keys a pending command on the low bytes of opCode and opCodeSn, so changing
     * either after register makes find miss it; opCode 0xE5 with sn 3 gives key 0xE503.
     */
    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    @Override
    public String toString() {
        return name + "{opCode=" + opCode + ", opCodeSn=" + opCodeSn + ", status=" + status + ", type=" + commandType + '}';
    }
}
