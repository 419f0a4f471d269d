package cn.sharesdk.framework;

import org.json.JSONObject;

/** Stand-in for ShareSDK's PlatformDb (cn.sharesdk, not served): the signed-in user a Platform keeps. */
public class PlatformDb {
    private String userId, userName, userIcon;

    void set(String userId, String userName, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** The user as JSON. */
    public String exportData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userID", userId).put("nickname", userName).put("icon", userIcon);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return data.toString();
    }
}
