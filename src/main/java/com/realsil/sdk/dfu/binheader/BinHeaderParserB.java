/*
 * Decodes the first 12 header bytes, little-endian, once the base parse has run. In this layout a
 * security version follows the chip type and the image id sits at offset 4. Type 0 headers also
 * set the size; other types set only the CRC and, unless preset, the image id.
 */
package com.realsil.sdk.dfu.binheader;

import com.realsil.sdk.dfu.image.stream.HeaderStreamReader;
import sdk.base.log.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class BinHeaderParserB extends HeaderStreamReader {

    public BinHeaderParserB(InputStream is) throws IOException {
        super(is, 20);
    }

    @Override
    public void parseHeader() {
        super.parseHeader();

        ByteBuffer byteBuffer = ByteBuffer.wrap(headerBuffer, 0, 12);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        if (headerType == 0) {
            this.icType = byteBuffer.get();// ic type
            this.secureVersion = byteBuffer.get();// security_version

            // Skips bytes 2 and 3 so imageId is read from offset 4.
            byteBuffer.getShort();

            imageId = byteBuffer.getShort();
            imageId = imageId & 0x0ffff;
            crc16 = byteBuffer.getShort();// crc16
            // A stored size of 4096 yields 5108 unless a positive fixedImageSize is set.
            if (fixedImageSize <= 0) {
                // stored size plus the 1012-byte bin header
                imageSize = byteBuffer.getInt() + 1012;// imageSize
            }
        } else {
            this.icType = byteBuffer.get();// ic type
            byteBuffer.get();// security_version
            byteBuffer.getShort();
            if (!imageIdPreset) {
                imageId = byteBuffer.getShort();
                imageId = imageId & 0x0ffff;
            } else {
                byteBuffer.getShort();
            }
            crc16 = byteBuffer.getShort();// crc16
            byteBuffer.getInt();
        }
        // otaFlag and imageVersion are not assigned here, so the log shows their existing values;
        // this parser logs on every call, not only with debug on.
        Logger.info(String.format(Locale.US, "icType=0x%02x, secure_version=0x%02x, otaFlag=0x%02x, imageId=0x%04x, imageVersion=0x%08X, crc16=0x%04x, imageSize=0x%08X(%d)",
                this.icType, this.secureVersion, otaFlag, imageId, imageVersion, crc16, imageSize, imageSize));
    }
}
