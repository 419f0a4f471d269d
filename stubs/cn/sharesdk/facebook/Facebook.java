package cn.sharesdk.facebook;

/** Stand-in for ShareSDK's Facebook platform (cn.sharesdk, not served): its name for ShareSDK.getPlatform. */
public class Facebook {
    public static final String NAME = "Facebook";

    private Facebook() {
    }
}
