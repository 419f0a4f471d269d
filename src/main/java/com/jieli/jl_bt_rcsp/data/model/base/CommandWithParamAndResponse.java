/*
 * A command with both a parameter and a reply. It builds on CommandWithResponse but overrides
 * setResponse and getResponse to use its own response2 field.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 发送命令带参数和需要数据返回
 *
 * @param <P> 参数泛型
 * @param <R> 返回泛型
 */
public class CommandWithParamAndResponse<P extends BaseParameter, R extends CommonResponse> extends CommandWithResponse<R> {

    protected P param;

    /**
     * Both accessors here read and write this field, so the response field inherited from
     * CommandWithResponse stays null for these commands.
     */
    protected R response2;

    public CommandWithParamAndResponse(int opCode, String name, P param) {
        super(opCode, name);
        // Runs after CommandWithResponse has set type 3, so the final type is 2.
        setType(2);
        this.param = param;
    }

    @Override
    public void setResponse(R response) {
        this.response2 = response;
    }

    public P getParam() {
        return param;
    }

    public R getResponse() {
        return response2;
    }

    @Override
    public String toString() {
        return "CommandWithParamAndResponse{" +
                "opCode : " + getOpCode() +
                ", param=" + param +
                ", response=" + response2 +
                '}';
    }
}
