/*
 * Pairs a device address with a ButtonFunction so both travel as one object. It has no no-arg
 * constructor, so each instance is built with both values given.
 */
package com.oblator.smartTws.bean.eventbus;

public class ButtonFunctionDetail {
    private String address;
    private ButtonFunction buttonFunction;

    public ButtonFunctionDetail(String address, ButtonFunction buttonFunction) {
        this.address = address;
        this.buttonFunction = buttonFunction;
    }

    public String getAddress() {
        return address;
    }

    public ButtonFunction getButtonFunction() {
        return buttonFunction;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setButtonFunction(ButtonFunction buttonFunction) {
        this.buttonFunction = buttonFunction;
    }
}
