package com.oblator.smartTws.states;

/**
 * Process state set by the launcher screen: 2 once the app was started through it, -1 while a
 * process restored by the system has not been through it.
 */
public class AppStatusManager {
    private static final AppStatusManager instance = new AppStatusManager();
    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
