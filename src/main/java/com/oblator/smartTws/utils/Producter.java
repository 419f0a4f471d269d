package com.oblator.smartTws.utils;

import android.content.Context;

import com.oblator.smartTws.bean.XRXDevice;

import java.util.List;

/**
 * The table of supported earbud models: the type the headset SDK reports for it, the protocol the
 * app speaks to it, its firmware update path and its features. A device name matches a model when
 * it starts with the model name, ignoring case; a charging box advertises as its model + " Box".
 */
public class Producter {
    /** spoken through the headset SDK (app.headset.core.HeadsetClient) */
    public static final int PROTOCOL_QCY = 1;
    /** Jieli buds, also through the headset SDK */
    public static final int PROTOCOL_JL = 2;
    /** HY protocol over HyPodsConnector */
    public static final int PROTOCOL_HY = 3;

    /** firmware update paths of OtaActivity: none, HeadsetClient.startOta, one ear after the other */
    public static final int OTA_NONE = 0;
    /**
     * Type codes are fixed and stored elsewhere by value; keep them stable.
     */
    public static final int OTA_QCY = 1;
    public static final int OTA_REALTEK_SINGLE_EAR = 2;

    private static final String BOX_SUFFIX = " Box";

    /**
     * Order matters: byName takes the first entry whose name is a prefix, so a name extending
     * another must come earlier. Types must be unique and nonzero, since 0 means unknown.
     */
    private static final Product[] PRODUCTS = {
            new Product("AirBuds Pro", 1, PROTOCOL_QCY, OTA_QCY, true, false, true),
            new Product("AirBuds U", 2, PROTOCOL_QCY, OTA_QCY, false, false, true),
            new Product("AbleBuds Pro", 3, PROTOCOL_JL, OTA_QCY, false, false, false),
            new Product("AbleBuds Free", 4, PROTOCOL_QCY, OTA_REALTEK_SINGLE_EAR, false, false, false),
            new Product("AblePods", 5, PROTOCOL_HY, OTA_NONE, true, true, false),
    };

    private static class Product {
        final String name;
        final int type;
        final int protocol;
        final int otaType;
        final boolean anc;
        final boolean ancRange;
        /**
         * Whether the app offers a game (low-latency) switch for the model.
         */
        final boolean gameMode;

        Product(String name, int type, int protocol, int otaType, boolean anc, boolean ancRange, boolean gameMode) {
            this.name = name;
            this.type = type;
            this.protocol = protocol;
            this.otaType = otaType;
            this.anc = anc;
            this.ancRange = ancRange;
            this.gameMode = gameMode;
        }
    }

    private static Product byName(String name) {
        if (name == null) {
            return null;
        }
        for (Product product : PRODUCTS) {
            // Prefix match, so "AblePods Box" maps to AblePods.
            if (name.toLowerCase().startsWith(product.name.toLowerCase())) {
                return product;
            }
        }
        return null;
    }

    private static Product byType(int type) {
        for (Product product : PRODUCTS) {
            if (product.type == type) {
                return product;
            }
        }
        return null;
    }

    /**
     * The model of a vendor/product id pair, named through the stored server model list.
     */
    private static Product byIds(Context context, String vid, String pid) {
        // Reads the stored list on each call; it stays empty until setXRXDevices has run.
        List<XRXDevice> devices = SharePreferencesUtil.getSharedPreferences(context).getXRXDevices();
        for (XRXDevice device : devices) {
            // Both ids must match exactly; a null id never matches.
            if (device.getVendorId() != null && device.getVendorId().equals(vid)
                    && device.getProductId() != null && device.getProductId().equals(pid)) {
                // The first id match decides, even when its name maps to no model.
                return byName(device.getName());
            }
        }
        return null;
    }

    public static boolean isQcyProtocol(String name) {
        Product product = byName(name);
        // Jieli models count too, since both are spoken through the headset SDK.
        return product != null && (product.protocol == PROTOCOL_QCY || product.protocol == PROTOCOL_JL);
    }

    public static boolean isJL(String name) {
        Product product = byName(name);
        return product != null && product.protocol == PROTOCOL_JL;
    }

    public static boolean isHyProtocol(String name) {
        Product product = byName(name);
        return product != null && product.protocol == PROTOCOL_HY;
    }

    public static boolean isBoxName(String name) {
        // Only HY protocol models advertise a box; " Box" on another model's name is not a box.
        return name != null && name.toLowerCase().endsWith(BOX_SUFFIX.toLowerCase()) && isHyProtocol(name);
    }

    /**
     * The model name of a headset SDK type, "" for an unknown type.
     */
    public static String getNameByType(int type) {
        Product product = byType(type);
        return product == null ? "" : product.name;
    }

    /**
     * The type of a model (the server's device id for its firmware), 0 for an unknown name.
     */
    public static int getTypeByName(String name) {
        Product product = byName(name);
        return product == null ? 0 : product.type;
    }

    public static int getOtaTypeByName(String name) {
        Product product = byName(name);
        return product == null ? OTA_NONE : product.otaType;
    }

    /**
     * Whether the headset SDK type is one of its models.
     */
    public static boolean isSupportType(int type) {
        Product product = byType(type);
        // HY models have SDK types but do not use the headset SDK, so they are excluded.
        return product != null && product.protocol != PROTOCOL_HY;
    }

    public static boolean isSupportDevice(String name) {
        // Any model, whatever its protocol.
        return byName(name) != null;
    }

    public static boolean isSupportAnc(Context context, String vid, String pid) {
        // Found by vendor and product id, not by advertised name.
        Product product = byIds(context, vid, pid);
        return product != null && product.anc;
    }

    /**
     * Whether the model's noise control has levels.
     */
    public static boolean isSupportAncRange(String name) {
        Product product = byName(name);
        return product != null && product.ancRange;
    }

    public static boolean isSupportGameMode(String name) {
        Product product = byName(name);
        return product != null && product.gameMode;
    }

    public static boolean isSupportOTA(Context context, String vid, String pid) {
        Product product = byIds(context, vid, pid);
        return product != null && product.otaType != OTA_NONE;
    }
}
