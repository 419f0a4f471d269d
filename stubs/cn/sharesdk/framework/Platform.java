package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's Platform (cn.sharesdk, not served; plain: sign-in services are not rebuilt).
 * No provider can be reached here: showUser answers, through the PlatformActionListener, with the user
 * that a test's own call to {@link #setAccount} has signed in on this platform, else with an error.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private static final Map<String, String[]> accounts = new HashMap<>();

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    /** Stand-in only, for a test: the user the named platform signs in (null: nobody). */
    public static synchronized void setAccount(String platformName, String userId, String userName, String userIcon) {
        if (userId == null) {
            accounts.remove(platformName);
        } else {
            accounts.put(platformName, new String[]{userId, userName, userIcon});
        }
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Single sign-on through the provider's app or its web page: neither exists here. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Forgets the signed-in user. */
    public void removeAccount(boolean removeCookie) {
        db.set(null, null, null);
    }

    /** Signs in (unless already) and answers with the user's details: id, name and icon. */
    public void showUser(String account) {
        String[] user;
        synchronized (Platform.class) {
            user = accounts.get(name);
        }
        // Answers at once on the caller's thread here; ShareSDK answers later, off the main
        // thread.
        if (listener == null) {
            return;
        }
        if (user == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + ": no account signed in"));
            return;
        }
        db.set(user[0], user[1], user[2]);
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", user[0]);
        res.put("name", user[1]);
        res.put("icon", user[2]);
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }
}
