/*
 * Base of every command model: an opcode, a name, a sequence number, a type and a status, all
 * plain mutable fields. Each subclass constructor calls setType after super, so the type shows the
 * command's shape: 0 here, 1 with a parameter, 3 with a response, 2 with both.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

public class CommandBase {

    /**
     * Stays 0 until setOpCodeSn is called.
     */
    private int opCodeSn;
    /**
     * 命令标识
     */
    private int opCode;
    /**
     * 命令名
     */
    private String name;
    /**
     * 命令的类型
     */
    private int type;
    /**
     * 命令的状态
     */
    private int status;

    /**
     * The name is read only by toString. Subclasses pass their simple class name, while
     * EmptyCommand passes null.
     */
    public CommandBase(int opCode, String name) {
        this.opCode = opCode;
        this.name = name;
        setType(0);
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public void setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CommandBase{" +
                "OpCodeSn=" + opCodeSn +
                ", opCode=" + opCode +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                '}';
    }
}
