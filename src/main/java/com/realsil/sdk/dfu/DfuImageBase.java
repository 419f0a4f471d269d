package com.realsil.sdk.dfu;

import java.io.File;

/**
 * An image resource for an update: its file (or none), its size and its resource type. writeMode
 * is on (1) unless a subclass turns it off.
 */
public class DfuImageBase {
    protected String filePath;
    protected int size;
    protected int resType;
    public int writeMode = 1;

    public DfuImageBase(String filePath, int size, int resType) {
        this.filePath = filePath;
        this.size = size;
        this.resType = resType;
    }

    /**
     * The size is the file's length.
     */
    public DfuImageBase(String filePath, int resType) {
        // A missing file has length 0, so it gives size 0.
        this(filePath, (int) new File(filePath).length(), resType);
    }
}
