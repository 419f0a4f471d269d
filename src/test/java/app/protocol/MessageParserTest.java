/*
 * Checks MessageParser and ProtocolMessage on byte frames. A frame built from entries must parse
 * back into typed messages, type 2 EQ packets must carry fixed bands, and frames with a wrong
 * length, unknown commands or a cut entry must yield only what parsed cleanly.
 */
package app.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

public class MessageParserTest {

    @Test
    public void builtFrameParsesBackIntoItsMessages() {
        byte[] frame = MessageParser.buildPacket(StatusMessage.buildPacket((byte) 2),
                ModeMessage.buildPacket(false), new byte[]{0x8, 3, 25, 40, 60}, new byte[]{0x6, 1, 1});
        // The frame is 0xFF, then 14, the count of the 14 bytes after it, then the four entries as
        // given, each a command byte, a payload length and the payload.
        assertArrayEquals(new byte[]{(byte) 0xFF, 14, 0xc, 1, 2, 9, 1, 2, 8, 3, 25, 40, 60, 6, 1, 1}, frame);

        List<?> messages = MessageParser.parseMessages(frame);
        assertEquals(4, messages.size());
        assertEquals(2, ((StatusMessage) messages.get(0)).getStateValue());
        assertFalse(((ModeMessage) messages.get(1)).getActive());
        SensorMessage sensor = (SensorMessage) messages.get(2);
        assertEquals(25, sensor.getTemperature());
        assertEquals(40, sensor.getHumidity());
        assertEquals(60, sensor.getBrightness());
        assertTrue(((PowerMessage) messages.get(3)).getPowerOn());
    }

    @Test
    public void eqPresetPacketsCarryTheirTenBands() {
        ProtocolMessage preset = new ProtocolMessage(ProtocolMessage.buildPacket(2, new byte[10]));
        assertEquals(2, preset.getType());
        // For type 2 the ten zeros passed in are not kept: the payload comes out as the fixed
        // values listed, while type 0x7 keeps the given bands.
        assertArrayEquals(new byte[]{-6, 5, -3, -2, 5, 4, -4, -3, 6, 4}, preset.getPayload());
        byte[] custom = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        assertArrayEquals(custom, new ProtocolMessage(ProtocolMessage.buildPacket(0x7, custom)).getPayload());
    }

    @Test
    public void badFramesAndEntriesAreDropped() {
        // the length byte must count the rest of the frame
        assertTrue(MessageParser.parseMessages(new byte[]{(byte) 0xFF, 5, 0xd, 1, 5}).isEmpty());
        // commands the codec does not know (ping, query) are skipped
        assertTrue(MessageParser.parseMessages(MessageParser.buildPacket(
                Message.buildPingPacket(), Message.buildQueryPacket())).isEmpty());
        // an entry running past the end stops the parse; what came before stays
        List<?> cut = MessageParser.parseMessages(new byte[]{(byte) 0xFF, 6, 0xd, 1, 5, 0x10, 5, 1});
        // Here the length byte 6 matches the 6 bytes after it, and 0xd, 1, 5 parses to a level of
        // 5, but the next entry claims 5 payload bytes with only 1 left.
        assertEquals(1, cut.size());
        assertEquals(5, ((LevelMessage) cut.get(0)).getLevel());
    }

    @Test
    public void workModeAndStateShareOneStatusMessage() {
        List<?> messages = MessageParser.parseMessages(new byte[]{(byte) 0xFF, 6, 0x7, 1, 3, 0xc, 1, 4});
        // The 0x7 entry and the 0xc entry merge into one StatusMessage holding work mode 3 and
        // state 4.
        assertEquals(1, messages.size());
        StatusMessage status = (StatusMessage) messages.get(0);
        assertEquals(3, status.getWorkMode());
        assertEquals(4, status.getStateValue());
    }
}
