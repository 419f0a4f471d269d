/*
 * Maps raw tags to image kinds. Four-byte file signatures are checked by comparing the tag with
 * ints built by ByteConverter.readInt from the byte tables. A check therefore matches a value from
 * readInt32 only when both use the same byte order. Two-byte image signatures go through kindOf,
 * which turns the short back into bytes and compares them with each two-byte table, returning
 * UNKNOW when none match.
 */
package app.imagetype;

import app.bytes.ByteArrays;
import app.bytes.ByteConverter;
import app.drabevex.ImageKind;

public class ImageKindResolver {

    /**
     * These arrays are public and mutable, so changing their contents changes every later check
     * that reads them.
     */
    public static byte[] tagPxat = new byte[]{80, 88, 65, 84};
    public static byte[] tagAwdc = new byte[]{65, 87, 68, 67};
    public static byte[] tagPxdc = new byte[]{80, 88, 68, 67};



    public static byte[] tagMc = new byte[]{77, 67};
    public static byte[] tagDc = new byte[]{68, 67};
    public static byte[] tagDp = new byte[]{68, 80};
    public static byte[] tagAd = new byte[]{65, 68};
    public static byte[] tagD2 = new byte[]{68, 50};
    public static byte[] tagMp = new byte[]{77, 80};
    public static byte[] tagCt = new byte[]{67, 84};

    public static byte[] tagC0 = new byte[]{67, 48};
    public static byte[] tagC1 = new byte[]{67, 49};
    public static byte[] tagC2 = new byte[]{67, 50};
    public static byte[] tagC3 = new byte[]{67, 51};


    /**
     * The two-byte tables all differ, so the order of checks does not affect the result. NVDS,
     * OTA_Tmp, DSP1_DYNAMIC_CODE and FF are never returned.
     */
    public static ImageKind kindOf(short tag) {
        byte[] tagBuffer = ByteConverter.shortToBytes(tag);
        if (ByteArrays.arraysEqual(tagBuffer, tagMc))
            return ImageKind.MCU_CODE;
        if (ByteArrays.arraysEqual(tagBuffer, tagDc))
            return ImageKind.DSP_CODE;
        if (ByteArrays.arraysEqual(tagBuffer, tagD2))
            return ImageKind.DHA_CODE;
        if (ByteArrays.arraysEqual(tagBuffer, tagCt))
            return ImageKind.CUST_DEFAULT;
        if (ByteArrays.arraysEqual(tagBuffer, tagDp))
            return ImageKind.DSP_PARAM;

        if (ByteArrays.arraysEqual(tagBuffer, tagMp))
            return ImageKind.MP_DATA;
        if (ByteArrays.arraysEqual(tagBuffer, tagAd))
            return ImageKind.AUDIO_DATA;

        if (ByteArrays.arraysEqual(tagBuffer, tagC0))
            return ImageKind.Customer0;
        if (ByteArrays.arraysEqual(tagBuffer, tagC1))
            return ImageKind.Customer1;
        if (ByteArrays.arraysEqual(tagBuffer, tagC2))
            return ImageKind.Customer2;
        if (ByteArrays.arraysEqual(tagBuffer, tagC3))
            return ImageKind.Customer3;


        return ImageKind.UNKNOW;
    }

    /**
     * The three four-byte tables differ, so no tag passes both isPlainTag and isCrcTag.
     */
    public static boolean isPlainTag(int tag) {
        if (ByteConverter.readInt(tagPxat, 0) == tag)
            return true;
        if (ByteConverter.readInt(tagAwdc, 0) == tag)
            return true;
        return false;
    }

    public static boolean isCrcTag(int tag) {
        if (ByteConverter.readInt(tagPxdc, 0) == tag)
            return true;
        return false;
    }
}
