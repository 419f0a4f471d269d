/*
 * Drives an over-the-air firmware update over the link inherited from DeviceLink. Each command
 * registers a PatternMatcher before calling send, then waits a few seconds for a matching reply.
 * writeFlashPlan checks the chip's revision and ID, then writeFlashOta reads the target's image
 * version, checks it against the images and writes each image through writeLoadRegion. That write
 * goes through boot mode, erase, load info, block streaming, a CRC comparison computed on the
 * device, and finally the update command. sentBytes and completedBytes are shared by these steps
 * and summed by getProgress.
 */
package firmware.image;

import app.bytes.ByteArrays;
import app.bytes.ByteConverter;
import app.bytes.ByteException;
import app.bytes.ChecksumUtil;
import app.bytes.Crc16Ext;
import app.bytes.IdRangeCheck;
import app.drabevex.ImageInfo;
import app.imagetype.CoreSide;
import app.imagetype.ImageKindResolver;
import app.imagetype.ImageTag;
import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class OtaUpdater extends DeviceLink{


    /**
     * Bytes of the current image already sent; reset at the start of writeLoadRegion and of
     * sendMoreFrames.
     */
    private int sentBytes = 0;
    /**
     * Total length of images fully written during the current writeFlashOta call.
     */
    private int completedBytes = 0;

    String logPrefix = "";

    /**
     * Payload bytes per load-more frame; the image is split into chunks of this size.
     */
    protected int blockSize = 236;
    /**
     * When true, frames are pipelined and acknowledgements are tracked through moreFrameAcks
     * instead of waiting on each frame.
     */
    protected boolean moreFrameEnabled = false;
    /**
     * Number of frames that may be outstanding without an acknowledgement in pipelined mode.
     */
    protected int moreFrameBatch = 3;
    /**
     * Zero means not read yet, so a chip that reports ID 0 is read again on every getChipId call.
     */
    private int cachedChipId = 0;

    /**
     * Number of frames and total milliseconds spent waiting for their acks, filled by sendLoadMore
     * and used for an average.
     */
    int moreFrameCount = 0;
    int moreFrameTimeMs=0;


    private void writeLoadRegion(byte[] data) throws Exception {
        sentBytes = 0;
        sendBootMode(true);
        if (!eraseLoadRegion()) throw new Exception("Erase load region fail");

        int ota_image_length = data.length;
        if (!setLoadInfo((byte) 0,ota_image_length)) throw new Exception("CMD_SET_LOAD_INFO fail");
        moreFrameCount = 0;
        moreFrameTimeMs = 0;
        sendMoreFrames(data);
        // For example, 10 timed frames totalling 450 ms give 45 ms per frame. In pipelined mode
        // only the frames that waited are counted.
        if (moreFrameCount  > 0) {
            int timePerMoreFrame = moreFrameTimeMs/moreFrameCount;
            System.out.println(logPrefix + " timePerMoreFrame="+timePerMoreFrame+",_totalFrameCount="+moreFrameCount);
        }

        // Chips whose ID falls in the IdRangeCheck range compare CRC32 values, and all others
        // compare CRC16. The first getChipId call may itself query the device.
        if (IdRangeCheck.inRange(getChipId())) {
            int crc32Old = Crc16Ext.crc32(data);
            int crc32 = calcLoadRegionCrc32(ota_image_length);

            System.out.println("" + ByteConverter.intToHex(crc32Old));
            System.out.println("" + ByteConverter.intToHex(crc32));

            if (crc32 != crc32Old) throw new Exception("CRC32 Error");
        } else {
            short crc16Old = ChecksumUtil.crc16(data);
            short crc16 = calcLoadRegionCrc16(ota_image_length);

            System.out.println(logPrefix + "" + ByteConverter.toHexString(ByteConverter.shortToBytes(crc16Old),0));
            System.out.println(logPrefix + "" + ByteConverter.toHexString(ByteConverter.shortToBytes(crc16),0));

            if (crc16Old != crc16) throw new Exception("CRC Error");
        }


        // The update command is sent only after the device's CRC matched the local one.
        if (!sendUpdateCmd((byte) 0x00)) throw new Exception("OTA_CMD_UPDATE fail");

    }


    /**
     * The matcher is added straight to pending with its own offsets. The method waits up to 10 s
     * on the matcher's monitor unless the reply already arrived, then returns whether it matched.
     */
    private boolean sendUpdateCmd(byte addr_type) throws IOException, InterruptedException {
        PatternMatcher m = new PatternMatcher();

        m.offsets = new int[]{0,1,2,10, 0x0b};
        m.pattern = new byte[]{};

        pending.add(m);
        send(new byte[]{}, "[" + "OTA_CMD_UPDATE" + "]");
        if (!m.matched) {
            synchronized (m) {

                m.wait(10000);
            }
        }
        return m.matched;
    }


    /**
     * Like sendUpdateCmd but with a caller-supplied timeout. An interrupted wait is printed and
     * the matcher is still returned, so the caller decides from m.matched.
     */
    private PatternMatcher sendHandoverCmd(int timeout) throws IOException {
        PatternMatcher m = new PatternMatcher();

        m.offsets = new int[]{0,1,2, 10};
        m.pattern = new byte[]{};
        synchronized (this) {
            pending.add(m);
        }

        send(new byte[]{}, "[" + "OTA_CMD_HANDOVER" + "]");
        if (!m.matched) {
            synchronized (m) {
                try {
                    m.wait(timeout);
                    return m;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return m;
            }
        }
        return m;

    }

    /**
     * Sends the load length as four bytes. The device's CRC32 is read as an int at reply offset
     * 13, so the reply needs at least 17 bytes.
     */
    private int calcLoadRegionCrc32(int load_len) throws Exception {

        PatternMatcher m = newMatcher();

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{});
        data.write(ByteConverter.intToBytes(load_len));



        send(data.toByteArray(), "[" +"CMD_CALC_LOAD_REGION_CRC32"+ "]");


        if (m.waitForValidResult(5000)) {
            byte[] returned_data = m.matchedData;
            if (returned_data.length >= 17) return ByteConverter.readInt(returned_data, 13);

        }
        throw new Exception("No CRC response");
    }



    private boolean eraseLoadRegion() throws IOException {

        return sendCmdAndWait((byte) 0x35, "ERASE_LOAD_REGION").waitForValidResult(5000);

    }



    /**
     * Same exchange as the CRC32 request, but the 16-bit CRC is read at offset 13 and needs a
     * reply of at least 15 bytes.
     */
    private short calcLoadRegionCrc16(int load_len) throws Exception {

        PatternMatcher m = newMatcher();

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{});
        data.write(ByteConverter.intToBytes(load_len));


        send(data.toByteArray(), "[" +"CMD_CALC_LOAD_REGION_CRC"+ "]");


        if (m.waitForValidResult(5000)) {
            byte[] returned_data = m.matchedData;
            if (returned_data.length >= 15) return ByteConverter.readShort(returned_data, 13);

        }
        throw new Exception("No CRC response");
    }



    private byte[] readMoreFrame() throws Exception {

        PatternMatcher m = newMatcher();

        send(new byte[]{}, "[" +"CMD_MORE_FRAME"+ "][READ]");

        if (m.waitForValidResult(5000)) {
            // The first 13 reply bytes are a fixed prefix; everything after it is returned as
            // frame data.
            byte[] full = new byte[m.matchedData.length-13];

            for (int i=13;i<m.matchedData.length;i++){
                full[i-13] = m.matchedData[i];
            }
            return full;
        }
        throw new Exception("CMD_MORE_FRAME_READ fail");
    }

    private void sendMoreFrames(byte[] data) throws Exception {

        sentBytes = 0;


        System.out.println(logPrefix+"block_size="+blockSize);

        try{
            // The last chunk may be shorter than blockSize; each chunk's real length is what
            // sentBytes advances by.
            List<byte[]> listBatch = ByteArrays.split(data, blockSize, true);


            if (!moreFrameEnabled) {
                // Non-pipelined mode: every frame waits for its own ack, so a lost ack fails the
                // transfer at that frame.
                for (byte[] batch : listBatch) {
                    int batch_size = batch.length;


                    sendLoadMore(batch, true);

                    sentBytes += batch_size;

                }
                sentBytes = data.length;
            } else {
                // The flag stays true for the whole pipelined send and is cleared in the finally
                // block, even on failure.
                sendingMoreFrames = true;
                moreFrameAcks = 0;

                for (int i = 0; i < listBatch.size(); i++) {

                    // wait for an ack only once more than moreFrameBatch frames are unacknowledged
                    boolean addr_type = i >= moreFrameBatch
                            && i - moreFrameAcks >= moreFrameBatch
                    ;

                    // With moreFrameBatch 3, frames 0–2 go out without waiting. Frame 3 waits only
                    // if acks are still 0, since 3 − 0 ≥ 3.
                    byte[] batch = listBatch.get(i);

                    int batch_size = batch.length;

                    System.out.println("TX_count=" + (i + 1) + "" + addr_type);

                    sendLoadMore(batch, addr_type);
                    sentBytes += batch_size;

                }
                sentBytes = data.length;
                {
                    // Polls up to 200 times at 20 ms, about 4 s, for the ack count to reach the
                    // number of frames.
                    for (int k = 0; k < 200; k++) {

                        if (moreFrameAcks >= listBatch.size()) {
                            System.out.println("OK._moreFrameCount=" + moreFrameAcks + " ,listBatch=" + listBatch.size()+""+k);


                            return;
                        }
                        Thread.sleep(20);
                    }
                    throw new Exception("more_frame_ack_not_enough, _moreFrameCount=" + moreFrameAcks + " ,listBatch.Count=" + listBatch.size());

                }
            }
        }
        finally {
            sendingMoreFrames = false;
        }

    }

    private
    PatternMatcher sendCmdAndWait(byte mode, String name) throws IOException {
        byte[] payload = new byte[]{};
        PatternMatcher m = newMatcher();

        send(payload, "[" + name + "]");

        // Waits up to 5 s but returns the matcher whether or not it matched; callers check the
        // result themselves.
        m.waitForValidResult(5000);
        return m;

    }
    private
    PatternMatcher sendImageVersionCmd(ImageTag tag,byte[] protocol_version) throws IOException {
        System.out.println(logPrefix+" send_OTA_CMD_GET_IMAGE_VERSION="+new String(protocol_version));
        // protocol_version must hold at least two bytes, and the tag value fills the byte before
        // them.
        byte[] data = new byte[]{0x50, 0x41, 6, 0, 4, 0,0x34,  (byte) tag.getValue(), protocol_version[0], protocol_version[1]};
        PatternMatcher m = newMatcher();

        send(data, "[" + "OTA_CMD_GET_IMAGE_VERSION" + "]");

        m.waitForValidResult(5000);
        return m;
    }


    private void sendLoadMore(byte[] less_data, boolean need_ack) throws Exception {

        PatternMatcher m = newMatcher();

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(new byte[]{});
        data.write(less_data);

        byte[] payload = data.toByteArray();
        // Bytes 4–5 carry the chunk length plus one, low byte first. A 236-byte chunk gives 237,
        // that is 0xED then 0x00; a 300-byte chunk gives 301, that is 45 then 1.
        payload[4] = (byte) ((less_data.length + 1) % 256);
        payload[5] = (byte) ((less_data.length + 1) / 256);


        send(payload, "[" + "CMD_LOAD_MORE" + "]");


        if (!need_ack) return;
        long start = System.currentTimeMillis();
        boolean acked = m.waitForValidResult(5000);

        long time = System.currentTimeMillis() -start;
        // Only frames that waited for an ack are timed, including ones that time out just before
        // the throw.
        moreFrameCount++;
        moreFrameTimeMs +=time;
        if (!acked) throw new Exception("OTA_CMD_LOAD_MORE fail");

    }





    private boolean setLoadInfo(byte addr_type, int ota_image_length) throws IOException {
        PatternMatcher match = newMatcher();
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        data.write(new byte[]{});
        // One address-type byte followed by the four-byte image length.
        data.write(addr_type);
        data.write(ByteConverter.intToBytes(ota_image_length));
        send(data.toByteArray(), "[" + "CMD_SET_LOAD_INFO" + "][len=" + ota_image_length + "]");
        return match.waitForValidResult(5000);
    }


    //cmd=22/23
    private boolean storageAccess(int addr, int len,boolean write,boolean protect) throws Exception {

        int cmd = write ? 0x22 : 0x23;

        String name = (write ? "OTA_CMD_STORAGE_WRITE" : "OTA_CMD_STORAGE_READ")+",len="+len;
        System.out.println("send_OTA_CMD_STORAGE,addr="+addr+",len="+len);
        System.out.println("send_OTA_CMD_STORAGE,addr="+ByteArrays.toHexLiteral(addr)+",len="+ByteArrays.toHexLiteral(len));


        // The address must be 4-aligned, while the length is rounded up instead. For example, 6
        // becomes 8. The log lines above print the length before rounding.
        if (addr%4 !=0) throw new Exception("address must be multiple of 4");
        if (len%4 !=0) len +=4-(len%4);

        byte access_type = (byte) (protect ? 1 : 0);

        PatternMatcher m = newMatcher();


        // The command byte is 0x22 for writes and 0x23 for reads, and the access type is 1 when
        // protect is set. The four-byte address and length follow.
        byte[] prefix = new byte[]{0x50, 0x41, 6, 0,0xA, 0,   (byte)cmd,  access_type};
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(prefix);
        buffer.write(ByteConverter.intToBytes(addr));
        buffer.write(ByteConverter.intToBytes(len));
        byte[] data = buffer.toByteArray();




        send(data, name);
        return m.waitForValidResult(5000);
    }





    public int getBatteryLevel() throws IOException {

        PatternMatcher matcher = sendCmdAndWait((byte) 0x31, "GET_BATTERY");


        if (matcher.waitForValidResult(3000)) {
            byte[] returnedData = matcher.matchedData;
            // The level is a short at reply offset 13; -1 means no reply or a reply that is too
            // short.
            if (returnedData.length >= 15) return ByteConverter.readShort(returnedData,13);
        }

        return -1;
    }




    public void writeFlashOta(List<ImageInfo> images) throws Exception{
        completedBytes = 0;
        sentBytes = 0;
        FirmwareBundle bundle = new FirmwareBundle();
        String targetVersion = readImageVersion(ImageKindResolver.tagMc);
        try {
            // A ByteException from the version check is only printed, so the images are still
            // written.
            bundle.verifyVersion(0,targetVersion,images);
        } catch (ByteException e) {
            e.printStackTrace();
        }
        for (ImageInfo image : images) {
            try {
                System.out.println(logPrefix + "["+"writeFlashOTA2]" + image.kind.toString() + "=" + image.checksum.length);
                // The image's checksum array is the data written, and its length is what progress
                // counts.
                writeLoadRegion(image.checksum);

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            // Advanced only after the image was written and its CRC matched, so a failure leaves
            // progress at the last completed image.
            completedBytes += image.checksum.length;
        }

    }

    public void writeFlashPlan(FirmwareBundle bundle) throws Exception {
        // Chip revision and ID are checked before any image is written.
        reportChipInfo(bundle);
        writeFlashOta(bundle.getImages());
    }



    public boolean rebootDevice(byte addrType) throws IOException {
        PatternMatcher m = newMatcher();
        send(new byte[]{}, "[OTA_CMD_REBOOT]");
        return m.waitForValidResult(5000);
    }

    public int	getProgress(){return sentBytes + completedBytes;}





    public String readImageVersion(byte[] coreType) throws Exception {
        // A null or empty core type returns "" without contacting the device.
        if (coreType==null || coreType.length==0) return "";
        PatternMatcher matcher = sendImageVersionCmd(ImageTag.Image_version,coreType);
        if (matcher.matched) {

            StringBuilder version = new StringBuilder();
            // Each byte after offset 13 becomes a decimal part, so bytes 1, 2, 3 give "1.2.3".
            // Bytes are signed, so values of 0x80 and above print as negative.
            for (int i=13;i<matcher.matchedData.length;i++) {
                if (version.length() > 0) version.append(".");
                version.append(matcher.matchedData[i]);
            }
            return version.toString();
        }
        throw new Exception("read_image_version_fail");
    }

    public CoreSide getGrsStatus() throws IOException {
        PatternMatcher m = newMatcher();
        send(new byte[]{}, "[CMD_GET_GRS_STATUS]");
        if (m.waitForValidResult(5000)) {
            byte[] data = m.matchedData;
            if (data.length < 14) return CoreSide.Unknow;
            // Only the low two bits matter, and they map 0–3 onto the four sides; no reply or a
            // short one gives Unknow.
            byte status = (byte) (data[13] & 0x3);
            if (status == 0) return CoreSide.Standalone_L;
            if (status == 1) return CoreSide.Standalone_R;
            if (status == 2) return CoreSide.GRS_L;
            if (status == 3) return CoreSide.GRS_R;
        }
        return CoreSide.Unknow;
    }



    public int getChipId() {
        if (cachedChipId == 0) cachedChipId = readChipId();
        return cachedChipId;
    }

    public int readChipRevision() {
        int addr = 0x4001CEE0;
        byte[] raw = ByteArrays.toByteArray(readStorage(addr,4,5000));
        int v = ByteConverter.readInt(raw,0);
        // Shift binds tighter than &, so this returns bits 5–12. For example, 0x1E0 >> 5 is 0xF,
        // which gives 15.
        return (int) v>>5&0xff;

    }

    /**
     * SneakyThrows lets the checked exceptions from storage reads escape without a throws clause.
     */
    @SneakyThrows
    public int readChipId() {
        int addr = 0x4001E688;
        int len = 4;
        List<Byte> bytes = readStorage(addr, len,3000);
        if (bytes.size() < 4) throw new Exception("Read ChipID fail");
        byte[] raw = ByteArrays.toByteArray(bytes);
        return ByteConverter.readInt(raw,0);
    }





    public void	resetProgress(){sentBytes = 0;completedBytes = 0;}

    @SneakyThrows
    public List<Byte> readStorage(int addr, int len, long timeout) {
        // A storage read only starts the transfer; the data then arrives through repeated
        // more-frame reads.
        if (!storageAccess(addr,len,false,false)) throw new Exception("OTA_CMD_STORAGE_READ fail");

        List<Byte> buf = new ArrayList<>();
        byte[] tmp;
        long timeoutMills;
        timeoutMills = System.currentTimeMillis();

        while (true){
            tmp = readMoreFrame();
            for (int i=0;i<tmp.length;i++){
                buf.add(tmp[i]);
            }
            // Frames are appended whole, so more than len bytes can be returned.
            if (buf.size() >= len) return buf;
            long timeResidue = System.currentTimeMillis() - timeoutMills;
            // The timeout is checked only between frames, and each readMoreFrame call can itself
            // wait up to 5 s.
            if (timeResidue > timeout ) throw new Exception("read register timeout");
        }
    }

    public void reportChipInfo(FirmwareBundle bundle) {

        int revision = readChipRevision();
        // Reads the ID fresh instead of through the getChipId cache.
        int id = readChipId();
        bundle.verify(revision, id);
    }

    public boolean handover(int timeout) throws IOException {
        PatternMatcher m = sendHandoverCmd(timeout);
        // Success needs a 12-byte reply with status byte 11 equal to 0. A 12-byte reply with a
        // non-zero status gets exactly one retry, and any other reply gives false.
        if (m.matched && m.matchedData.length == 12 && m.matchedData[11] == 0) return true;
        if (m.matched && m.matchedData.length == 12 && m.matchedData[11] != 0) {
            System.out.println(logPrefix + "retry_handover");
            m = sendHandoverCmd(timeout);
            if (m.matched && m.matchedData.length == 12 && m.matchedData[11] == 0) return true;
        }
        return false;
    }

    public boolean sendBootMode(boolean is2ndBoot) throws IOException {
        byte[] data = new byte[]{};
        PatternMatcher m = newMatcher();
        // is2ndBoot is passed only as the send label.
        send(data, "" + is2ndBoot);
        return m.waitForValidResult(5000);
    }


}
