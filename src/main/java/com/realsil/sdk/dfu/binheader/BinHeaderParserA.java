/*
 * Decodes the first 12 header bytes, little-endian, into chip type, OTA flag, image id, version,
 * CRC and size once the base parse has run. headerType and the fixedImageSize and imageIdPreset
 * settings decide which fields are kept.
 */
package com.realsil.sdk.dfu.binheader;

import com.realsil.sdk.dfu.image.stream.HeaderStreamReader;
import sdk.base.log.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class BinHeaderParserA extends HeaderStreamReader {

    public BinHeaderParserA(InputStream is) throws IOException {
        super(is, 20);
    }

    @Override
    public void parseHeader() {
        super.parseHeader();

        // headerBuffer must hold at least 12 bytes or wrap throws.
        ByteBuffer byteBuffer = ByteBuffer.wrap(headerBuffer, 0, 12);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (headerType == 0) {
            this.icType = byteBuffer.get();// ic type
            otaFlag = byteBuffer.get();
            imageId = byteBuffer.getShort();
            // Masking drops sign extension: stored 0xFFFE gives 65534, not -2.
            imageId = imageId & 0x0ffff;
            imageVersion = byteBuffer.getShort();// version
            imageVersion = imageVersion & 0x0ffff;
            crc16 = byteBuffer.getShort();// crc16
            // A positive fixedImageSize wins and the size field stays unread.
            if (fixedImageSize <= 0) {
                imageSize = byteBuffer.getInt();
            }
        } else {
            // Other header types keep the same offsets but skip version and size; a preset imageId
            // is also left alone.
            this.icType = byteBuffer.get();// ic type
            otaFlag = byteBuffer.get();// otaFlag
            if (!imageIdPreset) {
                imageId = byteBuffer.getShort();
                imageId = imageId & 0x0ffff;
            } else {
                byteBuffer.getShort();
            }
            byteBuffer.getShort();
            crc16 = byteBuffer.getShort();// crc16
            byteBuffer.getInt();
        }

        if (debugEnabled) {
            Logger.debug(String.format(Locale.US, "binHeader: icType=0x%02X, otaFlag=0x%02X, imageId=0x%04X, imageVersion=0x%08X, crc16=0x%04X, imageSize(exclude image header)=0x%08X(%d)",
                    this.icType, otaFlag,
                    imageId, imageVersion, crc16,
                    imageSize, imageSize));
        }
    }
}
