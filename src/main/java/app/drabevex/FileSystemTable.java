/*
 * Parses and verifies a table that maps each image kind to an offset and a length. The constructor
 * skips an optional 13-byte prefix and reads an 8-byte reserved header. It then reads sixteen
 * 8-byte entries in a fixed order and a stored CRC16, which is compared with one computed over the
 * first 136 table bytes; a mismatch throws. Entries end up both in named fields and, in read
 * order, in the list returned by getEntries.
 */
package app.drabevex;

import app.bytes.ByteConverter;
import app.bytes.StreamReader;
import app.bytes.ChecksumUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class FileSystemTable {

    public TableEntry mcuEntry = new TableEntry();
    public TableEntry dspEntry = new TableEntry();
    public TableEntry audioEntry = new TableEntry();
    public TableEntry dhaEntry = new TableEntry();
    public TableEntry mpEntry = new TableEntry();
    public TableEntry custDefaultEntry = new TableEntry();
    public TableEntry dspParamEntry = new TableEntry();
    public TableEntry dsp1DynamicEntry = new TableEntry();
    public TableEntry customer0Entry = new TableEntry();
    public TableEntry customer1Entry = new TableEntry();
    public TableEntry customer2Entry = new TableEntry();
    public TableEntry customer3Entry = new TableEntry();
    public TableEntry nvdsEntry = new TableEntry();
    public TableEntry otaTmpEntry = new TableEntry();
    /**
     * Holds every entry read, in table order, including the two FF placeholder slots, so it has 16
     * elements after construction.
     */
    private List entryList = new ArrayList();
    private byte[] tableBytes = null;

    public FileSystemTable(byte[] buffer) throws Exception {
        // Buffers shorter than 140 bytes are rejected before any read, so a null or short input
        // never reaches the parser.
        if (buffer == null || buffer.length < 140) {
            throw new Exception("FileSystemTable len not enough");
        }
        // a 153-byte buffer carries a 13-byte prefix before the table
        int startPos = 0;
        // Only a length of exactly 153 triggers the skip; any other length of at least 140 is read
        // from byte 0.
        if (buffer.length == 153) {
            startPos = 13;
        }

        ByteArrayInputStream ms = new ByteArrayInputStream(buffer);
        StreamReader reader = new StreamReader(ms);
        if (startPos > 0)
            reader.stream.skip(startPos);

        // The reserved header's values are not kept; the call advances the stream past its 8
        // bytes.
        ReservedHeader.parse(reader);
        // These four entries are marked valid unconditionally, before their offsets are read; all
        // other entries keep valid as false.
        mcuEntry.valid = true;
        dspEntry.valid = true;
        dhaEntry.valid = true;
        dsp1DynamicEntry.valid = true;

        entryList.clear();
        // The call order must match the on-disk slot order, because each call simply consumes the
        // next 8 bytes; swapping two calls would swap their offsets and lengths.
        readEntry(mcuEntry, ImageKind.MCU_CODE, reader);
        readEntry(dspEntry, ImageKind.DSP_CODE, reader);
        readEntry(audioEntry, ImageKind.AUDIO_DATA, reader);
        readEntry(dhaEntry, ImageKind.DHA_CODE, reader);
        readEntry(mpEntry, ImageKind.MP_DATA, reader);
        readEntry(custDefaultEntry, ImageKind.CUST_DEFAULT, reader);
        readEntry(dspParamEntry, ImageKind.DSP_PARAM, reader);
        readEntry(dsp1DynamicEntry, ImageKind.DSP1_DYNAMIC_CODE, reader);
        readEntry(customer0Entry, ImageKind.Customer0, reader);
        readEntry(customer1Entry, ImageKind.Customer1, reader);
        readEntry(customer2Entry, ImageKind.Customer2, reader);
        readEntry(customer3Entry, ImageKind.Customer3, reader);
        // Slots 13 and 14 are read into throwaway FF entries only to advance the stream. They are
        // still added to entryList.
        TableEntry t1 = new TableEntry();
        readEntry(t1, ImageKind.FF, reader);
        t1 = new TableEntry();
        readEntry(t1, ImageKind.FF, reader);
        readEntry(nvdsEntry, ImageKind.NVDS, reader);
        readEntry(otaTmpEntry, ImageKind.OTA_Tmp, reader);

        // After 8 header bytes and 16 × 8 entry bytes, the stored CRC sits at table bytes 136 and
        // 137.
        byte[] crc16buffer = reader.readBytes(2);
        reader.stream.close();
        // 136 = 8 + 16 × 8: the CRC covers the reserved header and all entries, but not the CRC
        // bytes themselves.
        byte[] tmpBuffer = new byte[136];
        System.arraycopy(buffer, startPos, tmpBuffer, 0, tmpBuffer.length);
        // Both CRCs are compared as hex strings. The stored bytes are formatted as read, and the
        // computed value goes through shortToBytes, so the match depends on that method producing
        // the table's byte order.
        String crc16_1 = ByteConverter.toHexString(crc16buffer, 0);
        String crc16_2 = ByteConverter.toHexString(ByteConverter.shortToBytes(ChecksumUtil.crc16(tmpBuffer)), 0);
        System.out.println("crc16_1=" + crc16_1);
        System.out.println("crc16_2=" + crc16_2);
        if (!crc16_1.equals(crc16_2)) {
            throw new Exception("File System Table CRC Error");
        }
        // This copy covers everything from startPos to the end of the buffer, including the CRC
        // and any trailing bytes.
        tableBytes = new byte[buffer.length - startPos];
        System.arraycopy(buffer, startPos, tableBytes, 0, tableBytes.length);

    }

    /**
     * Each entry is a 4-byte offset followed by a 4-byte length, read through the shared reader,
     * so the calls advance it in sequence.
     */
    private void readEntry(TableEntry entry, ImageKind kind, StreamReader reader) throws Exception {
        entry.kind = kind;
        entry.offset = reader.readInt32();
        entry.length = reader.readInt32();
        entryList.add(entry);
    }

    public TableEntry[] getEntries() {
        TableEntry[] ss = new TableEntry[this.entryList.size()];
        entryList.toArray(ss);
        return ss;
    }

    /**
     * Only eight entries are printed, and dhaEntry is labelled DSP2_CODE rather than by its kind.
     */
    @Override
    public String toString() {

        StringBuilder text = new StringBuilder();
        text.append(mcuEntry.toString() + "=MCU_CODE");
        text.append("\n");
        text.append(dspEntry.toString() + "=DSP_CODE");
        text.append("\n");
        text.append(audioEntry.toString() + "=AUDIO_DATA");
        text.append("\n");
        text.append(dhaEntry.toString() + "=DSP2_CODE");
        text.append("\n");
        text.append(mpEntry.toString() + "=MP_DATA");
        text.append("\n");
        text.append(custDefaultEntry.toString() + "=CUST_DEFAULT");
        text.append("\n");
        text.append(dspParamEntry.toString() + "=DSP_PARAM");
        text.append("\n");

        text.append(customer0Entry.toString() + "=Customer0");
        text.append("\n");
        return text.toString();
    }
}
