package com.realsil.sdk.dfu.image.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a bin file's header from its stream; subclasses decode their header layout in
 * parseHeader. The image data follows the header, at dataOffset.
 */
public class HeaderStreamReader {
    protected final byte[] headerBuffer;
    /** 0 for a bin that carries its own id, version and size; others keep the preset ones. */
    public int headerType;
    public int icType;
    public int otaFlag;
    public int imageId;
    public int imageVersion;
    public int crc16;
    public int imageSize;
    /** A size set before parsing wins over the one in the header (0 = none). */
    public int fixedImageSize;
    public int secureVersion;
    public int flashAddr;
    public int dataOffset;
    public boolean imageIdPreset;
    public boolean debugEnabled;

    /**
     * Reads the first headerLen bytes of the stream; a shorter stream throws.
     */
    public HeaderStreamReader(InputStream is, int headerLen) throws IOException {
        headerBuffer = new byte[headerLen];
        // readFully blocks until headerLen bytes arrive and throws EOFException if the stream ends
        // first; nothing past the header is read here.
        new DataInputStream(is).readFully(headerBuffer);
        // Image data starts right after the header unless a subclass moves it.
        dataOffset = headerLen;
    }

    /**
     * Applies the preset size; subclasses then read their fields from headerBuffer.
     */
    public void parseHeader() {
        // Zero or a negative value means no preset, and imageSize is left as it is.
        if (fixedImageSize > 0) imageSize = fixedImageSize;
    }

    /**
     * Bytes of image data after the header.
     */
    public int getImageDataSize() {
        // Zero until parseHeader or a subclass sets imageSize.
        return imageSize;
    }
}
