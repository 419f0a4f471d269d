package app.core;

import android.app.Application;

import app.headset.core.HeadsetCore;

/**
 * Starts the headset SDK with the app.
 */
public class AppInitializer {
    public static void init(Application application) {
        // Later calls do nothing, because HeadsetCore asks for the profile proxies only once.
        HeadsetCore.getInstance().init(application);
    }
}
