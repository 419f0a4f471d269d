/*
 * Pairs an address with a list of EqData. The list is stored and returned by reference, so edits
 * through either side are shared. The no-arg constructor leaves both fields null.
 */
package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;
import java.util.List;

public class EqDataDetail implements Serializable {
    private List<EqData> list;
    private String address;

    public String getAddress() {
        return address;
    }

    public List<EqData> getList() {
        return list;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setList(List<EqData> list) {
        this.list = list;
    }

    public EqDataDetail(String address, List<EqData> list) {
        this.address = address;
        this.list = list;
    }

    public EqDataDetail() {
    }
}
