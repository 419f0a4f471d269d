/*
 * Reads a signed level from the first body byte, so 0xFF gives -1; null or empty data makes parse
 * return false and keeps the old level.
 */
package app.protocol;

public class LevelMessage extends Message {

    private int level;

    public boolean parse(byte[] data) {
        this.data = data;
        if (data == null || data.length < 1) {
            return false;
        }
        level = data[0];
        return true;
    }

    public LevelMessage(byte[] data) {
        super(data);
        parse(data);
    }

    public int getLevel() {
        return level;
    }
}
