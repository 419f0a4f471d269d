/*
 * Maps a command code and its body bytes to a decoded message object, keeping one cached instance
 * per message kind in static fields. create builds the instance on first use and afterwards
 * reparses each new body into that same object, so every caller shares it and sees later updates.
 * Codes 0x7 and 0xc share one StatusMessage, filling its work mode and its state value
 * respectively. The packet builders return type-length entries with an empty body, ready for
 * MessageParser.buildPacket.
 */
package app.protocol;

public class Message {

    /**
     * Raw body of the latest parse; each subclass parse overwrites it, including with null.
     */
    byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    /**
     * Each field is filled once by create and then reused, so a returned object changes when the
     * same command arrives again.
     */
    private static StatusMessage statusMessage;
    private static SensorMessage sensorMessage;
    private static PowerMessage powerMessage;
    private static ModeMessage modeMessage;
    private static LevelMessage levelMessage;
    private static ToggleMessage toggleMessage;
    private static LockMessage lockMessage;
    private static SwitchMessage switchMessage;

    public static Message create(int cmd, byte[] data) {
        switch (cmd) {
            case 0x6: {
                if (powerMessage == null) {
                    powerMessage = new PowerMessage(data);
                } else {
                    powerMessage.parse(data);
                }
                return powerMessage;
            }
            // Whichever of 0x7 or 0xc arrives first creates the status object with flag 0 or 1;
            // the other code then only updates its own field. E.g. create(0x7,{3}) then
            // create(0xc,{5}) return one object with workMode 3 and stateValue 5.
            case 0x7: {
                if (statusMessage == null) {
                    statusMessage = new StatusMessage(0, data);
                } else {
                    statusMessage.parseWorkMode(data);
                }
                return statusMessage;
            }
            case 0xc: {
                if (statusMessage == null) {
                    statusMessage = new StatusMessage(1, data);
                } else {
                    statusMessage.parseStateValue(data);
                }
                return statusMessage;
            }
            case 0x9: {
                if (modeMessage == null) {
                    modeMessage = new ModeMessage(data);
                } else {
                    modeMessage.parse(data);
                }
                return modeMessage;
            }
            case 0xd: {
                if (levelMessage == null) {
                    levelMessage = new LevelMessage(data);
                } else {
                    levelMessage.parse(data);
                }
                return levelMessage;
            }
            case 0x12: {
                if (switchMessage == null) {
                    switchMessage = new SwitchMessage(data);
                } else {
                    switchMessage.parse(data);
                }
                return switchMessage;
            }
            case 0x10: {
                if (lockMessage == null) {
                    lockMessage = new LockMessage(data);
                } else {
                    lockMessage.parse(data);
                }
                return lockMessage;
            }
            case 0x4: {
                if (toggleMessage == null) {
                    toggleMessage = new ToggleMessage(data);
                } else {
                    toggleMessage.parse(data);
                }
                return toggleMessage;
            }
            case 0x8: {
                if (sensorMessage == null) {
                    sensorMessage = new SensorMessage(data);
                } else {
                    sensorMessage.parse(data);
                }
                return sensorMessage;
            }
            // Unknown codes yield null, which MessageParser skips.
            default:
                break;
        }
        return null;
    }

    public static byte[] buildQueryPacket() {
        return new byte[]{0x2, 0x0};
    }

    public static byte[] buildPingPacket() {
        return new byte[]{0x1, 0x0};
    }

}
