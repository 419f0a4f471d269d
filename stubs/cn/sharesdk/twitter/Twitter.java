package cn.sharesdk.twitter;

/** Stand-in for ShareSDK's Twitter platform (cn.sharesdk, not served): its name for ShareSDK.getPlatform. */
public class Twitter {
    public static final String NAME = "Twitter";

    private Twitter() {
    }
}
