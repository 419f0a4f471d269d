package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.model.AttrBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The earbuds' ADV info: the reply of ReadFileInfo (0xC1) and what the device pushes with
 * SendNotification (0xC2). Its attributes, by type:
 * 0 batteries, one byte each for left, right and case (low 7 bits the level, bit 7 charging);
 * 1 firmware version (text); 2 keys, [side 1 left / 2 right][action 1..3][function] each;
 * 8 in ear (1 on); 10 sleep mode (1 on).
 */
public class ReadFileInfoResponse extends CommonResponse {
    private final List<AttrBean> fileList;
    private int leftBattery, rightBattery, boxBattery;
    private boolean leftCharging, rightCharging, boxCharging;
    private int inEar, sleep;
    private String version;
    private final List<KeySetting> keySettings = new ArrayList<>();

    public ReadFileInfoResponse(List<AttrBean> attrs) {
        // Keeps the given list, unknown types included. A repeated type overwrites the fields,
        // while key triples add up.
        fileList = attrs;
        for (AttrBean attr : attrs) {
            byte[] d = attr.getAttrData();
            switch (attr.getType()) {
                case 0:
                    // Fewer than three bytes leaves every battery at 0 and not charging.
                    if (d.length < 3) break;
                    leftBattery = d[0] & 0x7F;
                    rightBattery = d[1] & 0x7F;
                    boxBattery = d[2] & 0x7F;
                    // A signed byte below zero has bit 7 set: e.g. 0xE4 gives level 100, charging.
                    leftCharging = d[0] < 0;
                    rightCharging = d[1] < 0;
                    boxCharging = d[2] < 0;
                    break;
                case 1:
                    // Decoded with the platform's default charset.
                    version = new String(d);
                    break;
                case 2:
                    // Only whole triples are read; one or two trailing bytes are ignored. Side and
                    // action stay signed, while the function is 0 to 255.
                    for (int i = 0; i + 2 < d.length; i += 3) {
                        keySettings.add(new KeySetting(d[i], d[i + 1], d[i + 2] & 0xFF));
                    }
                    break;
                case 8:
                    // An empty attribute leaves 0; the byte is kept signed.
                    if (d.length > 0) inEar = d[0];
                    break;
                case 10:
                    if (d.length > 0) sleep = d[0];
                    break;
                default:
                    break;
            }
        }
    }

    /** the attributes as the device sent them */
    public List<AttrBean> getFileList() {
        return fileList;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public int getBoxBattery() {
        return boxBattery;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public boolean isBoxCharging() {
        return boxCharging;
    }

    public int getInEar() {
        return inEar;
    }

    public int getSleep() {
        return sleep;
    }

    public String getVersion() {
        return version;
    }

    public List<KeySetting> getKeySettings() {
        // The internal list, not a copy.
        return keySettings;
    }

    @Override
    public String toString() {
        return "ReadFileInfoResponse{battery=" + leftBattery + "/" + rightBattery + "/" + boxBattery
                + ", charging=" + leftCharging + "/" + rightCharging + "/" + boxCharging
                + ", inEar=" + inEar + ", sleep=" + sleep + ", version=" + version + ", keys=" + keySettings.size() + '}';
    }

    /** One key: which earbud, which action on it (1..3), and the function it runs. */
    public static class KeySetting {
        private final int side;
        private final int action;
        private final int function;

        KeySetting(int side, int action, int function) {
            this.side = side;
            this.action = action;
            this.function = function;
        }

        public int getAction() {
            return action;
        }

        public int getFunction() {
            return function;
        }

        public int getSide() {
            return side;
        }
    }
}
