/*
 * Holds one server reply as three strings: state code, message and data, each null until set;
 * OnNetworkEventCallBack receives it.
 */
package com.oblator.smartTws.network;

public class ResponseEntity {
    private String stateCode;
    private String msg;
    private String data;

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * Wraps each field in single quotes, so an unset field prints as 'null'.
     */
    @Override
    public String toString() {
        return "ResponseEntity{" +
                "stateCode='" + stateCode + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
