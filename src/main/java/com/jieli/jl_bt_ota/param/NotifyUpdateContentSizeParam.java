/*
 * Encodes a content size, and optionally a progress value, as parameter bytes. Progress starts at
 * 0, so by default only the size is sent; once setCurrentProgress stores a value above zero, the
 * progress bytes are appended after the size bytes.
 */
package com.jieli.jl_bt_ota.param;

import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.util.ByteUtil;

public class NotifyUpdateContentSizeParam extends CommandParams {

    private int contentSize;
    private int currentProgress;

    public NotifyUpdateContentSizeParam(int contentSize) {
        this.contentSize = contentSize;
        this.currentProgress = 0;
    }

    @Override
    public byte[] getParamData() {
        // Zero or negative progress sends only the size encoding, so a negative progress value is
        // never transmitted.
        if (currentProgress <= 0) {
            return ByteUtil.intToBytes(contentSize);
        }
        // Eight bytes hold four from each intToBytes call; e.g. size 1000 with progress 200 puts
        // the size encoding in bytes 0 to 3 and the progress in bytes 4 to 7.
        byte[] data = new byte[8];
        byte[] sizeArr = ByteUtil.intToBytes(contentSize);
        byte[] progressArr = ByteUtil.intToBytes(currentProgress);
        System.arraycopy(sizeArr, 0, data, 0, sizeArr.length);
        System.arraycopy(progressArr, 0, data, sizeArr.length, progressArr.length);
        return data;
    }

    public int getContentSize() {
        return contentSize;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    @Override
    public String toString() {
        return "NotifyUpdateContentSizeParam{" +
                "contentSize=" + contentSize +
                ", currentProgress=" + currentProgress +
                "} " + super.toString();
    }
}
