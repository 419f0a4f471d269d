/*
 * One table slot: its kind, a byte offset and length, and a valid flag. Entries compare by offset
 * alone, so sorting them yields ascending offsets whatever their kinds.
 */
package app.drabevex;

import app.bytes.ByteConverter;

public class TableEntry implements Comparable {

    public ImageKind kind = ImageKind.UNKNOW;
    public int offset;
    public int length;
    public boolean valid;

    @Override
    public String toString() {
        try {

            return "[" + kind + "]" + ByteConverter.toHexString(ByteConverter.intToBytes(offset), 0) + "-" + ByteConverter.toHexString(ByteConverter.intToBytes(length), 0) + "[len=" + length + "]";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * A null argument returns 1, so any entry sorts after null. Equal offsets return 0 even when
     * the kinds differ. Offsets are compared as signed ints, so an offset with the top bit set
     * sorts before all others.
     */
    public int compareOffset(TableEntry other) {
        if (other == null)
            return 1;
        if (this.offset == other.offset)
            return 0;
        if (this.offset < other.offset)
            return -1;
        return 1;

    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a TableEntry fails the cast with a ClassCastException.
        return this.compareOffset((TableEntry) another);
    }
}
