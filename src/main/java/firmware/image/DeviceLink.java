package firmware.image;

import app.bytes.ByteArrays;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The frame layer under OtaUpdater: commands go out through write, and the bytes that come back
 * in chunks (onReceive) are cut into reply frames for the PatternMatchers that wait on them.
 * A frame, either way, is 'P','A', a type byte, 0, the length of the rest (2 bytes, low first),
 * then the rest; a reply keeps its status at [12] and its data from [13].
 */
public abstract class DeviceLink {

    private static final int FRAME_HEADER = 6;

    /**
     * Copy-on-write, so onReceive can remove a matched entry while it iterates and other threads
     * can add matchers at the same time.
     */
    protected List<PatternMatcher> pending = new CopyOnWriteArrayList<>();
    /** Set while a load is streamed: each reply then counts as a LOAD_MORE ack. */
    protected volatile boolean sendingMoreFrames;
    /**
     * Only onReceive increments it; it never resets itself.
     */
    protected volatile int moreFrameAcks;

    /**
     * Holds the tail of a frame that was split across chunks until the rest arrives.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public abstract void write(byte[] data, String tag) throws IOException;

    protected void send(byte[] data, String tag) throws IOException {
        write(data, tag);
    }

    /**
     * A matcher for the next reply frame, whatever its command; it waits in pending until a reply
     * arrives.
     */
    protected PatternMatcher newMatcher() {
        // Make the matcher before sending the command; a reply that comes before the matcher is in
        // pending reaches no matcher.
        PatternMatcher m = new PatternMatcher();
        m.offsets = new int[]{0, 1};
        m.pattern = new byte[]{0x50, 0x41};
        pending.add(m);
        return m;
    }

    /**
     * Joins the chunk to what is left of earlier ones and hands on each whole frame; bytes before
     * a frame start are dropped.
     */
    public synchronized void onReceive(byte[] chunk) {
        received.write(chunk, 0, chunk.length);
        byte[] buf = received.toByteArray();
        List<byte[]> frames = new ArrayList<>();
        int pos = 0;
        while (true) {
            // A 0x50 as the very last byte is kept as a possible start, since its 0x41 may come in
            // the next chunk.
            while (pos < buf.length && !(buf[pos] == 0x50 && (pos + 1 == buf.length || buf[pos + 1] == 0x41))) {
                pos++;
            }
            // There are too few bytes to read the length yet, so they stay buffered.
            if (buf.length - pos < FRAME_HEADER) break;
            // The length is stored low byte first: 0x0A, 0x00 at [4] and [5] make a 16-byte frame.
            // The length is never below 6, so pos always moves forward.
            int length = FRAME_HEADER + ((buf[pos + 4] & 0xFF) | (buf[pos + 5] & 0xFF) << 8);
            if (buf.length - pos < length) break;
            frames.add(Arrays.copyOfRange(buf, pos, pos + length));
            pos += length;
        }
        // Only the unparsed tail is kept, so each frame is handed on once.
        received.reset();
        received.write(buf, pos, buf.length - pos);
        for (byte[] frame : frames) {
            System.out.println("[RX]" + ByteArrays.toDashedHex(frame, -1));
            // Every whole frame counts, whatever it holds.
            if (sendingMoreFrames) moreFrameAcks++;
            List<byte[]> list = Collections.singletonList(frame);
            for (PatternMatcher m : pending) {
                // notifyAll runs under the matcher's own lock, as wait and notify require. Every
                // pending matcher that matches is released, not just the first.
                synchronized (m) {
                    if (m.match(list)) {
                        pending.remove(m);
                        m.notifyAll();
                    }
                }
            }
        }
    }

    /**
     * A marker in the log between the steps of an update.
     */
    public void trace(String text) {
        System.out.println("[TRACE]" + text);
    }
}
