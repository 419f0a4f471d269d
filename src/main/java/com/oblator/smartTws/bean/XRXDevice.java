package com.oblator.smartTws.bean;

import java.io.Serializable;

/**
 * A supported earbud model from the server's model list; vendor and product id are decimal text.
 */
public class XRXDevice implements Serializable {
    private String name;
    private String vendorId;
    /**
     * Kept as decimal text like ScanDevice's ids, e.g. byte 0x0A is "10". String equality needs
     * the same form, with no leading zeros.
     */
    private String productId;

    public XRXDevice(String name, String vendorId, String productId) {
        this.name = name;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getProductId() {
        return productId;
    }
}
