/*
 * Reads a fixed little-endian header regardless of headerType: five 16-bit fields, then the OTA
 * flag and a spare byte, with icType forced to 0x03. The image size is kept in 4-byte words and
 * converted to bytes by getImageDataSize.
 */
package com.realsil.sdk.dfu.binheader;

import com.realsil.sdk.dfu.image.stream.HeaderStreamReader;
import sdk.base.log.core.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class BinHeaderParserC extends HeaderStreamReader {
    public BinHeaderParserC(InputStream is) throws IOException {
        super(is, 20);
    }

    @Override
    public void parseHeader() {
        super.parseHeader();

        ByteBuffer byteBuffer = ByteBuffer.wrap(headerBuffer, 0, 12);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        this.icType = 0x03;//模拟一个sibs的IcType

        flashAddr = byteBuffer.getShort() & 0xffff;
        imageId = byteBuffer.getShort() & 0xffff;
        imageVersion = byteBuffer.getShort() & 0xffff;
        crc16 = byteBuffer.getShort();
        imageSize = byteBuffer.getShort() & 0xffff;
        // Indexes 10 and 11 are read straight from the array; after five shorts the buffer
        // position is already 10.
        otaFlag = headerBuffer[10];
        byte backup = headerBuffer[11];
        Logger.info(String.format(Locale.US, "flashAddr=0x%04X, imageId=0x%04X, imageVersion=0x%08X(%d), crc16=0x%04X, imageSize=0x%04X(%d), otaFlag=0x%02X",
                flashAddr, imageId, imageVersion, imageVersion, crc16, imageSize, imageSize, otaFlag));
    }

    /**
     * Example: imageSize 1024 with dataOffset 16 gives 4096 - 16 = 4080 bytes.
     */
    @Override
    public int getImageDataSize() {
        // image size is counted in 4-byte words
        return imageSize * 4 - dataOffset;
    }
}
