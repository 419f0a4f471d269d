/*
 * Converts between RCSP byte frames and the module's packet and command objects. Going out,
 * toPacket turns a command into a BasePacket and packSendData frames it. Coming in, findPacketData
 * splits a byte stream into BasePackets, carrying a cut-off frame to the next call in the static
 * pending buffer. toCommand then matches replies to waiting requests through PacketResponseCache
 * and decodes their data by opcode, or builds the device's own commands. All state is static and
 * shared by every device: the two MTUs and the pending bytes.
 */
package com.jieli.jl_bt_rcsp.dispatch;

import com.jieli.jl_bt_rcsp.data.model.base.BaseParameter;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParam;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithParamAndResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommandWithResponse;
import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;
import com.jieli.jl_bt_rcsp.data.model.command.EmptyCommand;
import com.jieli.jl_bt_rcsp.data.model.command.SendNotification;
import com.jieli.jl_bt_rcsp.data.model.command.SetLedMode;
import com.jieli.jl_bt_rcsp.data.model.command.SetPlaybackMode;
import com.jieli.jl_bt_rcsp.data.model.event.AttrChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.FunctionChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NoticeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NotifyInfo;
import com.jieli.jl_bt_rcsp.data.model.event.SettingParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.LedModeParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotificationParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.PlaybackModeParam;
import com.jieli.jl_bt_rcsp.data.model.response.DeviceConfigResponse;
import com.jieli.jl_bt_rcsp.data.model.response.DeviceStatusResponse;
import com.jieli.jl_bt_rcsp.data.model.response.EqualizerResponse;
import com.jieli.jl_bt_rcsp.data.model.response.FileListResponse;
import com.jieli.jl_bt_rcsp.data.model.response.RawDataResponse;
import com.jieli.jl_bt_rcsp.data.model.response.ReadDeviceInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TimeResponse;
import com.jieli.jl_bt_rcsp.data.model.response.WriteFileDataResponse;
import com.jieli.jl_bt_rcsp.model.AttrBean;
import com.jieli.jl_bt_rcsp.util.Logger;
import com.jieli.jl_bt_rcsp.util.ParamUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The RCSP wire codec. A packet is
 * FE DC BA | flags | opCode | paramLen (2 bytes, big-endian) | params | EF,
 * flags bit 7 set for a command (clear for a response) and bit 6 set when the sender waits for a
 * reply. A command's params are [sn][parameter bytes], a response's [status][sn][data].
 * Target info (0x03 reply) is an attribute list: 0 version (text), 6 mode byte, 8 state (1 ready).
 */
public class PacketConverter {
    private static final String TAG = "PacketConverter";
    /**
     * Both start at 520 and change only through the setters; receiveMtu caps the paramLen that
     * findPacketData accepts.
     */
    private static int communicationMtu = 520;
    private static int receiveMtu = 520;
    /** the start of a packet that the last call got only in part */
    private static byte[] pending = new byte[0];

    public static void setCommunicationMtu(int mtu) {
        communicationMtu = mtu;
    }

    public static void setReceiveMtu(int mtu) {
        receiveMtu = mtu;
    }

    public static int getCommunicationMtu() {
        return communicationMtu;
    }

    /** the packet size that the device takes (its 0xD1 reply) bounds what is sent */
    public static void applyConfig(int config) {
        // Zero or negative values are ignored, so a 0xD1 reply too short to decode (setResponse
        // gives it config 0) leaves the previous MTU in place.
        if (config > 0) setCommunicationMtu(config);
    }

    /** ... and what is received */
    public static void storeConfig(int config) {
        if (config > 0) setReceiveMtu(config);
    }

    /**
     * Returns null unless paramLen equals the header (1 byte sn for a command, 2 bytes status and
     * sn for a response) plus the data length; packets built by toPacket always meet this.
     */
    public static byte[] packSendData(BasePacket packet) {
        byte[] data = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        int head = packet.getType() == 1 ? 1 : 2;
        int len = packet.getParamLen();
        if (len != head + data.length) return null;
        // len plus 8 adds three start bytes, flags, opcode, two length bytes and the EF end byte:
        // a command with 4 data bytes has len 5 and a 13-byte frame.
        byte[] out = new byte[len + 8];
        out[0] = (byte) 0xFE;
        out[1] = (byte) 0xDC;
        out[2] = (byte) 0xBA;
        // A command that waits for a reply gets flags 0xC0, a plain command 0x80, and a reply from
        // toPacket 0x00.
        out[3] = (byte) ((packet.getType() == 1 ? 0x80 : 0) | (packet.getHasResponse() == 1 ? 0x40 : 0));
        out[4] = (byte) packet.getOpCode();
        // High byte first; the casts keep only the low eight bits, so a paramLen of 261 is written
        // as 01 05.
        out[5] = (byte) (len >> 8);
        out[6] = (byte) len;
        int i = 7;
        if (head == 2) out[i++] = (byte) packet.getStatus();
        out[i++] = (byte) packet.getOpCodeSn();
        System.arraycopy(data, 0, out, i, data.length);
        out[out.length - 1] = (byte) 0xEF;
        return out;
    }

    /**
     * The packets in data, the part that a previous call kept first; a packet cut off at the end is
     * kept for the next call. Bytes outside packets are skipped.
     */
    public static synchronized ArrayList<BasePacket> findPacketData(byte[] data) {
        ArrayList<BasePacket> list = new ArrayList<>();
        // Null input returns an empty list and leaves any pending bytes in place for the next
        // call.
        if (data == null) return list;
        // Bytes kept from the last call go first, so a frame split across two notifications is
        // joined back together.
        byte[] buf = new byte[pending.length + data.length];
        System.arraycopy(pending, 0, buf, 0, pending.length);
        System.arraycopy(data, 0, buf, pending.length, data.length);
        // Cleared before scanning so that only a frame cut off in this call is carried forward.
        pending = new byte[0];
        int i = 0;
        while (i < buf.length) {
            if (buf[i] != (byte) 0xFE) {
                i++;
                continue;
            }
            // Fewer than 7 bytes from FE cannot hold the length field yet, so everything from this
            // FE on waits for more data.
            if (buf.length - i < 7) {
                pending = Arrays.copyOfRange(buf, i, buf.length);
                break;
            }
            int len = ((buf[i + 5] & 0xFF) << 8) | (buf[i + 6] & 0xFF);
            // A wrong second or third start byte, or a length over receiveMtu, marks a false
            // start: the scan moves one byte on to look for the next FE.
            if (buf[i + 1] != (byte) 0xDC || buf[i + 2] != (byte) 0xBA || len > receiveMtu) {
                i++;
                continue;
            }
            // Index of the expected EF: a frame at i = 0 with paramLen 5 has its end byte at index
            // 12.
            int end = i + 7 + len;
            // The end byte has not arrived yet, so the whole frame from its FE is kept for the
            // next call.
            if (end >= buf.length) {
                pending = Arrays.copyOfRange(buf, i, buf.length);
                break;
            }
            // A wrong end byte means the length was not real, so scanning resumes one byte after
            // this FE instead of skipping the frame.
            if (buf[end] != (byte) 0xEF) {
                i++;
                continue;
            }
            BasePacket packet = parsePacket(buf, i + 3, len);
            if (packet != null) list.add(packet);
            // Scanning resumes after the end byte even when parsePacket returned null, so a
            // malformed frame is dropped as a whole.
            i = end + 1;
        }
        return list;
    }

    private static BasePacket parsePacket(byte[] buf, int start, int len) {
        BasePacket packet = new BasePacket()
                .setType((buf[start] & 0x80) != 0 ? 1 : 0)
                .setHasResponse((buf[start] & 0x40) != 0 ? 1 : 0)
                .setOpCode(buf[start + 1] & 0xFF)
                .setParamLen(len);
        // start points at the flags byte, so the params begin after the flags, opcode and two
        // length bytes.
        int i = start + 4;
        int head = packet.getType() == 1 ? 1 : 2;
        // A command needs at least its sn byte and a reply its status and sn, so a shorter
        // paramLen is logged and the frame dropped.
        if (len < head) {
            Logger.warn(TAG, "packet too short : " + len);
            return null;
        }
        if (head == 2) packet.setStatus(buf[i++] & 0xFF);
        packet.setOpCodeSn(buf[i++] & 0xFF);
        // The data runs to the end of the params and is empty when paramLen is just the header.
        return packet.setParamData(Arrays.copyOfRange(buf, i, start + 4 + len));
    }

    /** the packet of a command to send (type 1) or of a reply (type 0) */
    public static BasePacket toPacket(CommandBase command, int type) {
        // Only the two parameter-carrying command kinds give data; for any other command the
        // packet has no data and paramLen is only the header.
        BaseParameter param = null;
        if (command instanceof CommandWithParam) {
            param = ((CommandWithParam<?>) command).getParam();
        } else if (command instanceof CommandWithParamAndResponse) {
            param = ((CommandWithParamAndResponse<?, ?>) command).getParam();
        }
        byte[] data = param == null ? null : param.toBytes();
        return new BasePacket()
                .setType(type)
                .setHasResponse(type == 1 && (command.getType() == 2 || command.getType() == 3) ? 1 : 0)
                .setOpCode(command.getOpCode())
                .setOpCodeSn(command.getOpCodeSn())
                .setStatus(command.getStatus())
                .setXmOpCode(param == null ? 0 : param.getXmOpCode())
                .setParamData(data)
                .setParamLen((type == 1 ? 1 : 2) + (data == null ? 0 : data.length));
    }

    public static CommandBase convertToCommand(BasePacket packet) {
        return toCommand(packet);
    }

    /**
     * A reply fills in the request that waits for it (status and response); a command of the
     * device becomes its command object. Null for a reply nothing waits for, or an unknown command.
     */
    public static CommandBase toCommand(BasePacket packet) {
        byte[] data = packet.getParamData() == null ? new byte[0] : packet.getParamData();
        CommandBase command;
        if (packet.getType() == 0) {
            // A reply is matched to its request by opcode and sequence number; an unmatched reply
            // returns null.
            command = PacketResponseCache.getInstance().getResponse(packet.getOpCode(), packet.getOpCodeSn());
            if (command == null) return null;
            command.setStatus(packet.getStatus());
            // The response object is decoded only for status 0; a reply with a non-zero status
            // returns the request with that status set and no response attached.
            if (command instanceof CommandWithResponse && packet.getStatus() == 0) {
                setResponse((CommandWithResponse<?>) command, packet.getOpCode(), data);
            }
            return command;
        }
        // A command sent by the device; only opcodes 0x01, 0x09, 0xC2 and 0xC4 are built, any
        // other returns null.
        switch (packet.getOpCode()) {
            case 0x01:
                command = new EmptyCommand() {
                };
                command.setOpCode(0x01);
                break;
            case 0x09:
                // First byte is the function (0 when the data is empty); attributes are parsed
                // from offset 1.
                command = new SetLedMode(new LedModeParam(data.length > 0 ? data[0] : 0, ParamUtil.parseAttrs(data, 1)));
                break;
            case 0xC2:
                command = new SendNotification(new NotificationParam(data));
                break;
            case 0xC4:
                // Empty data gives mode -1.
                command = new SetPlaybackMode(new PlaybackModeParam(data.length > 0 ? data[0] : -1));
                break;
            default:
                return null;
        }
        // The device's sequence number is copied so a reply to this command can carry the same sn.
        command.setOpCodeSn(packet.getOpCodeSn());
        return command;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setResponse(CommandWithResponse command, int opCode, byte[] data) {
        CommonResponse response;
        switch (opCode) {
            case 0x03:
                response = toTargetInfo(data);
                break;
            case 0x07:
                response = new DeviceStatusResponse(data.length > 0 ? data[0] : 0, ParamUtil.parseAttrs(data, 1));
                break;
            case 0xC1:
                response = new ReadFileInfoResponse(ParamUtil.parseAttrs(data, 0));
                break;
            case 0xD1:
                // Two bytes, high first: 02 00 gives a packet size of 512; fewer than two bytes
                // give 0.
                response = new EqualizerResponse(data.length > 1 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 0);
                break;
            case 0xC0:
                response = new ReadDeviceInfoResponse();
                break;
            case 0xC3:
                response = new WriteFileDataResponse();
                break;
            case 0xC5:
                response = new DeviceConfigResponse();
                break;
            case 0xE7:
                response = new FileListResponse();
                break;
            case 0xFF:
                response = new RawDataResponse();
                // First byte is the custom opcode and the rest its data; empty data stays as it is
                // and the opcode is left unset.
                if (data.length > 0) {
                    response.setXmOpCode(data[0] & 0xFF);
                    data = Arrays.copyOfRange(data, 1, data.length);
                }
                break;
            default:
                response = new CommonResponse();
                break;
        }
        // Set on every kind of response; for 0xFF it is the data after the opcode byte.
        response.setData(data);
        command.setResponse(response);
    }

    private static TimeResponse toTargetInfo(byte[] data) {
        TimeResponse info = new TimeResponse();
        for (AttrBean attr : ParamUtil.parseAttrs(data, 0)) {
            byte[] d = attr.getAttrData();
            if (attr.getType() == 0) {
                // The prefix turns "1.0.2" into "V_1.0.2", whose digits
                // TimeResponse.getVersionCode reads as 102; a later attribute of the same type
                // overwrites an earlier one.
                info.setVersionName("V_" + new String(d));
            } else if (attr.getType() == 6 && d.length > 0) {
                info.setStatusByte(d[0]);
            } else if (attr.getType() == 8 && d.length > 0) {
                info.setState(d[0]);
            }
        }
        return info;
    }

    /** volume (public function, attribute 1); info, the device's target info, may be null */
    public static NoticeEvent toNoticeEvent(AttrBean attr, TimeResponse info) {
        byte[] d = attr.getAttrData();
        // The level is the first byte read unsigned, 0 to 255; empty or null data gives null.
        return d == null || d.length == 0 ? null : new NoticeEvent(d[0] & 0xFF);
    }

    /** EQ (public function, attribute 4): [mode][band values] */
    public static SettingParam toSettingParam(AttrBean attr) {
        byte[] d = attr.getAttrData();
        // Bytes after the mode are the band values, so a single byte gives an empty band array;
        // empty data gives null.
        return d == null || d.length == 0 ? null : new SettingParam(d[0], Arrays.copyOfRange(d, 1, d.length));
    }

    public static NotifyInfo toNotifyInfo(AttrBean attr) {
        return new NotifyInfo(attr.getAttrData());
    }

    public static AttrChangeEvent toAttrChangeEvent(AttrBean attr) {
        return new AttrChangeEvent(attr.getAttrData());
    }

    public static FunctionChangeEvent toFunctionChangeEvent(AttrBean attr) {
        return new FunctionChangeEvent(attr.getAttrData());
    }
}
