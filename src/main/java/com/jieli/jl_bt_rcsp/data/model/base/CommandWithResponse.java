/*
 * A command that expects a reply from the device. It sets type 3 and holds a reply of a
 * CommonResponse subtype, which is null until setResponse fills it.
 */
package com.jieli.jl_bt_rcsp.data.model.base;

/**
 * 命令
 * 发送命令和需要数据返回
 *
 * @param <R> 返回泛型
 */
public class CommandWithResponse<R extends CommonResponse> extends CommandBase {

    private R response;

    public CommandWithResponse(int opCode, String name) {
        super(opCode, name);
        setType(3);
    }

    public R getResponse() {
        return response;
    }

    public void setResponse(R response) {
        this.response = response;
    }

    /**
     * Prints only the response, not the opcode or other inherited fields.
     */
    @Override
    public String toString() {
        return "CommandWithResponse{" +
                "response=" + response +
                '}';
    }
}
