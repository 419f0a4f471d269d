package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ShareSDK's ShareSDK (cn.sharesdk, not served; plain sign-in, see Platform): one Platform per name. */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    private ShareSDK() {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
