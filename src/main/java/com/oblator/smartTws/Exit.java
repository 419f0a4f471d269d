package com.oblator.smartTws;

/**
 * App-wide exit state. State 1 means the app must quit: the launcher screen finishes, and ends the
 * process, the next time it comes to the front. A sign-out or a locale or time-zone change asks for
 * that through localChange, so that the app starts afresh with the new user or language.
 */
public class Exit {
    private static final Exit instance = new Exit();
    /**
     * 0 is the normal state; within this class, only setApplicationState can bring it back to 0.
     */
    private int applicationState = 0;

    public static Exit getInstance() {
        return instance;
    }

    public int getApplicationState() {
        return applicationState;
    }

    public void setApplicationState(int applicationState) {
        this.applicationState = applicationState;
    }

    public void localChange() {
        // Repeated calls change nothing further; the state stays 1.
        applicationState = 1;
    }
}
