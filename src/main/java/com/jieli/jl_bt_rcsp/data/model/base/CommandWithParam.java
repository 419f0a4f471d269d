/*
 * A command carrying a parameter of a BaseParameter subtype. It changes the type from 0 to 1, and
 * the parameter is fixed at construction since there is no setter.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 命令参数
 *
 * @param <P> 参数泛型
 */
public class CommandWithParam<P extends BaseParameter> extends CommandBase {

    private P param;

    public CommandWithParam(int opCode, String name, P param) {
        super(opCode, name);
        setType(1);
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    /**
     * Prints only the parameter, not the opcode or other inherited fields.
     */
    @Override
    public String toString() {
        return "CommandWithParam{" +
                "param=" + param +
                '}';
    }
}
