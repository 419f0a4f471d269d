/*
 * Holds one device's reported status: two MAC strings, a model number, an open flag, and a battery
 * level with a charging flag for the box and for the left and right units. Values are set one
 * field at a time with no range checks. Only the open flag can be read back, and toString prints
 * everything for logging.
 */
package app.device;

public class DeviceInfo {
    private String bleMac;
    private int boxBattery;
    private boolean boxCharge;
    private String mac;
    private int modelId;
    private boolean openFlag;
    private int leftBattery;
    private boolean leftCharge;
    private int rightBattery;
    private boolean rightCharge;


    public boolean getOpenFlag() {
        return this.openFlag;
    }

    public void setBleMac(String str) {
        this.bleMac = str;
    }

    public void setBoxBattery(int i) {
        this.boxBattery = i;
    }

    public void setBoxCharge(boolean value) {
        this.boxCharge = value;
    }

    public void setLeftBattery(int i) {
        this.leftBattery = i;
    }

    public void setLeftCharge(boolean value) {
        this.leftCharge = value;
    }

    public void setMac(String str) {
        this.mac = str;
    }


    public void setModelId(int i) {
        this.modelId = i;
    }

    public void setOpenFlag(boolean value) {
        this.openFlag = value;
    }

    public void setRightBattery(int i) {
        this.rightBattery = i;
    }

    public void setRightCharge(boolean value) {
        this.rightCharge = value;
    }

    /**
     * The printed labels differ from the field names (modelID, isLeftCharge and so on), so
     * anything that parses this log text must match the labels.
     */
    public String toString() {
        return "QCYDevice{bleMac='" + this.bleMac + '\'' + ", mac='" + this.mac + '\'' + ", modelID=" + this.modelId + ", openFlag=" + this.openFlag + ", isLeftCharge=" + this.leftCharge + ", isRightCharge=" + this.rightCharge + ", isBoxCharge=" + this.boxCharge + ", leftBattery=" + this.leftBattery + ", rightBattery=" + this.rightBattery + ", boxBattery=" + this.boxBattery + '}';
    }
}
