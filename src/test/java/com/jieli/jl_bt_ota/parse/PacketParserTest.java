/*
 * Checks that PacketParser reassembles Jieli OTA frames that arrive split across chunks and maps
 * them to commands. A reply is matched to the ReplyCmd registered in CommandRegistry under its op
 * code and sequence number. The test removes that registration at the end, since the registry is a
 * shared singleton.
 */
package com.jieli.jl_bt_ota.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jieli.jl_bt_ota.command.BlockCmd;
import com.jieli.jl_bt_ota.command.ReplyCmd;
import com.jieli.jl_bt_ota.param.InquireUpdateParam;
import com.jieli.jl_bt_ota.protocol.base.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

    /**
     * Joins the arrays in order by growing the result for each part; with no parts it returns an
     * empty array.
     */
    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] part : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        return all;
    }

    @Test
    public void framesSplitAcrossChunksGiveTheirCommands() {
        // the device asks for 0x80 bytes at 0x100 (op 229, sn 5) ...
        byte[] blockRequest = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0xC0, (byte) 0xE5, 0, 7, 5, 0, 0, 1, 0, 0, (byte) 0x80, (byte) 0xEF};
        // ... and answers the pending can-update inquiry (op 226, sn 9) with result 1
        byte[] inquireReply = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA, 0, (byte) 0xE2, 0, 3, 0, 9, 1, (byte) 0xEF};
        ReplyCmd inquiry = new ReplyCmd(new InquireUpdateParam());
        inquiry.setOpCodeSn(9);
        CommandRegistry.getInstance().register(inquiry);
        byte[] stream = concat(blockRequest, inquireReply);
        // The request is 15 bytes, so the first chunk holds it whole plus the first 5 of the
        // reply's 11 bytes, which the parser must keep until the second call completes them.
        int split = blockRequest.length + 5;

        List<Packet> first = PacketParser.parseReceiveData(Arrays.copyOfRange(stream, 0, split));
        List<Packet> second = PacketParser.parseReceiveData(Arrays.copyOfRange(stream, split, stream.length));

        assertEquals(1, first.size());
        BlockCmd request = (BlockCmd) PacketParser.toCommandObject(first.get(0));
        assertEquals(5, request.getOpCodeSn());
        assertEquals(0x100, request.getCommandParam().getNextUpdateBlockOffsetAddr());
        assertEquals(0x80, request.getCommandParam().getNextUpdateBlockLen());
        assertEquals(1, second.size());
        // The reply resolves to the very ReplyCmd registered above, which now holds the parsed
        // result.
        assertSame(inquiry, PacketParser.toCommandObject(second.get(0)));
        assertEquals(1, inquiry.getResponse().getResult());
        // Bytes that hold no frame give null rather than an empty list.
        assertNull(PacketParser.parseReceiveData(new byte[]{1, 2, 3}));
        CommandRegistry.getInstance().remove(226, 9);
    }
}
