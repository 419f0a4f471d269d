package com.oblator.smartTws.utils;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * Whether the object has the key with a value other than JSON null.
     */
    public static boolean isKeyExist(JSONObject jsonObject, String key) {
        // has() is true for a key holding JSON null, so isNull is also needed.
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }
}
