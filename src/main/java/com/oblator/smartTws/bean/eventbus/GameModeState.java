/*
 * Holds an integer game-mode value for one MAC string. The fields are public and also have
 * accessors. A no-arg instance has a null mac and mode 0.
 */
package com.oblator.smartTws.bean.eventbus;

import java.io.Serializable;

public class GameModeState implements Serializable {
    public String mac;
    public int gameMode;

    public int getGameMode() {
        return gameMode;
    }

    public String getMac() {
        return mac;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public GameModeState() {
    }

    public GameModeState(String mac, int gameMode) {
        this.mac = mac;
        this.gameMode = gameMode;
    }
}
