/*
 * Holds an integer connection state for one address. A no-arg instance has an empty address and
 * state 0 rather than null. Because of this, toString and string checks on the address work before
 * any setter runs.
 */
package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;

public class ConnectState implements Serializable {
    String address = "";
    int connectState = 0;

    public String getAddress() {
        return address;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    @Override
    public String toString() {
        return "ConnectState{" +
                "address='" + address + '\'' +
                ", connectState=" + connectState +
                '}';
    }

    public ConnectState() {
    }

    /**
     * Stores the address as given, so passing null here replaces the empty default.
     */
    public ConnectState(String address, int connectState) {
        this.address = address;
        this.connectState = connectState;
    }
}
