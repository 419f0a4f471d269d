/*
 * Assigns the fixed integer codes 0, 1 and 2 to three tags, read back through getValue.
 */
package app.imagetype;

public enum ImageTag {

    Image_version(0),
    Customer_Defined_Version(1),
    CRC16_Length(2);
    private final int value;

    ImageTag(int v) {
        value=v;
    }

    public int getValue() {
        return value;
    }
}
