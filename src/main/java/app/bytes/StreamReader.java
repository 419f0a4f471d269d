/*
 * Wraps an InputStream and reads single bytes, byte runs and little-endian 16- and 32-bit integers
 * from it in call order. It throws a plain Exception whenever a read comes up short.
 */
package app.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StreamReader {
    public InputStream stream;
    public StreamReader(InputStream stream){
        this.stream = stream;
    }

    public byte readByte() throws Exception {
        // read returns -1 at end of stream, and that is turned into an exception rather than
        // returned as a byte.
        int rst = stream.read();
        if (rst == -1)
            throw new Exception("read_end_of_stream");
        byte b = (byte) rst;
        return b;
    }


    public byte[] readBytes(int count) throws Exception {
        byte[] ary = new byte[count];
        // Depends on one read call returning exactly count bytes; any shorter read throws, and a
        // count of 0 returns an empty array.
        int size = stream.read(ary);
        if (count != size){
            throw new Exception("read_bytes_fail");
        }
        return ary;

    }


    public int readInt32() throws Exception {
        byte[] ary = new byte[4];
        int size = stream.read(ary);
        if (4 != size){
            throw new Exception("read_int32_fail");
        }
        ByteBuffer buffer = ByteBuffer.wrap(ary);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getInt();
    }

    public short readInt16() throws Exception {
        byte[] ary = new byte[2];
        int size = stream.read(ary);
        if (2 != size){
            throw new Exception("read_int16_fail");
        }
        ByteBuffer buffer = ByteBuffer.wrap(ary);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort();
    }



    public boolean atEnd() throws IOException {
        // Treats zero bytes available without blocking as the end.
        int available = stream.available();
        return available==0;
    }

}
