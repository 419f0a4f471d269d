/*
 * Converts between the framed byte stream exchanged with a remote device and Packet and
 * BaseCommand objects. Incoming bytes go through parseReceiveData, which finds frames that start
 * with FE DC BA and end with EF, keeps an unfinished tail in static fields for the next call, and
 * hands each frame body to parsePacket. toCommandObject then turns each Packet into a command,
 * first through opcode-specific converters that reuse a command returned by CommandRegistry for
 * response packets, and otherwise into a generic command whose kind is inferred from the flags and
 * data. Outgoing commands go the other way through toPacket and then buildPacket. All state is
 * class-wide: the maxDataLength limit is shared by the frame scanner, the target-info parser and
 * the data-length converter, and every caller shares one pending buffer.
 */
package com.jieli.jl_bt_ota.parse;

import com.jieli.jl_bt_ota.protocol.base.BaseCommand;
import com.jieli.jl_bt_ota.protocol.base.CommandParams;
import com.jieli.jl_bt_ota.protocol.base.DataCommand;
import com.jieli.jl_bt_ota.protocol.base.ExtendedCommand;
import com.jieli.jl_bt_ota.protocol.base.Packet;
import com.jieli.jl_bt_ota.protocol.base.PacketPayload;
import com.jieli.jl_bt_ota.protocol.base.StatusCommand;
import com.jieli.jl_bt_ota.protocol.base.SysItem;
import com.jieli.jl_bt_ota.command.CallCmd;
import com.jieli.jl_bt_ota.command.ConfigCmd;
import com.jieli.jl_bt_ota.command.AckCmd;
import com.jieli.jl_bt_ota.command.VolumeCmd;
import com.jieli.jl_bt_ota.command.DeviceCmd;
import com.jieli.jl_bt_ota.command.BlockCmd;
import com.jieli.jl_bt_ota.command.FunctionCmd;
import com.jieli.jl_bt_ota.command.SysInfoCmd;
import com.jieli.jl_bt_ota.command.TargetInfoCmd;
import com.jieli.jl_bt_ota.command.ModeCmd;
import com.jieli.jl_bt_ota.command.NotifyCommCmd;
import com.jieli.jl_bt_ota.command.PhoneCallCmd;
import com.jieli.jl_bt_ota.command.ReplyCmd;
import com.jieli.jl_bt_ota.command.SetSysInfoCmd;
import com.jieli.jl_bt_ota.command.SimpleCmd;
import com.jieli.jl_bt_ota.command.SpeechCmd;
import com.jieli.jl_bt_ota.command.SpeechStopCmd;
import com.jieli.jl_bt_ota.command.RecordCmd;
import com.jieli.jl_bt_ota.command.SwitchCmd;
import com.jieli.jl_bt_ota.command.UpdateSysInfoCmd;
import com.jieli.jl_bt_ota.command.VerifyCmd;
import com.jieli.jl_bt_ota.command.StateCmd;
import com.jieli.jl_bt_ota.param.NotifyUpdateContentSizeParam;
import com.jieli.jl_bt_ota.param.BlockSizeParam;
import com.jieli.jl_bt_ota.param.ChangeModeParam;
import com.jieli.jl_bt_ota.param.FirmwareUpdateBlockParam;
import com.jieli.jl_bt_ota.param.ByteAndDataParam;
import com.jieli.jl_bt_ota.param.GetSysInfoParam;
import com.jieli.jl_bt_ota.param.GetTargetInfoParam;
import com.jieli.jl_bt_ota.param.NotifyCommunicationWayParam;
import com.jieli.jl_bt_ota.param.PhoneCallRequestParam;
import com.jieli.jl_bt_ota.param.InquireUpdateParam;
import com.jieli.jl_bt_ota.param.SubCommandListParam;
import com.jieli.jl_bt_ota.param.RebootDeviceParam;
import com.jieli.jl_bt_ota.param.TwoBytesParam;
import com.jieli.jl_bt_ota.param.SingleByteParam;
import com.jieli.jl_bt_ota.param.CompositeParam;
import com.jieli.jl_bt_ota.protocol.response.DeviceStateResponse;
import com.jieli.jl_bt_ota.protocol.response.BlockSizeResponse;
import com.jieli.jl_bt_ota.protocol.response.UpdateBlockResponse;
import com.jieli.jl_bt_ota.protocol.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.protocol.response.InquireUpdateResponse;
import com.jieli.jl_bt_ota.protocol.response.RebootDeviceResponse;
import com.jieli.jl_bt_ota.protocol.response.LinkInfoResponse;
import com.jieli.jl_bt_ota.protocol.response.FileChecksumResponse;
import com.jieli.jl_bt_ota.protocol.response.SysInfoPayload;
import com.jieli.jl_bt_ota.protocol.response.TargetInfoPayload;
import com.jieli.jl_bt_ota.protocol.response.QueryStateResponse;
import com.jieli.jl_bt_ota.protocol.response.ProtocolVersionResponse;
import com.jieli.jl_bt_ota.util.ByteUtil;
import com.jieli.jl_bt_ota.util.LogUtil;
import com.jieli.jl_bt_ota.util.SysInfoUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析工具
 * 名词解释
 * <p>
 * 包：包含帧头+数据域+帧尾
 * 帧头：FE DC BA
 * 帧尾：EF
 */
public class PacketParser {
    /**
     * Tag for every LogUtil call in this class.
     */
    private static String TAG = "ParseHelper";
    /**
     * Upper-case hex digits, indexed by a nibble value from 0 to 15 in bytesToMacString.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Class-wide limit, 256 until setMaxDataLength changes it; setMaxDataLength lists the places
     * that read it.
     */
    private static int maxDataLength = 256;
    /**
     * Start of a frame that was cut off at the end of the last parseReceiveData chunk, copied here
     * by cacheRemainder. The array stays allocated after use, and only pendingLength says whether
     * it is live.
     */
    private static byte[] pendingData;
    /**
     * Number of pending bytes to prepend to the next chunk; 0 means there is nothing to prepend.
     */
    private static int pendingLength;

    /**
     * Passes the packet, together with a registered command or null, to the converter for its
     * opcode. Command packets (type 1) always reach the converter with null, so the converter
     * builds a fresh object. Returns null for opcodes without a converter, which makes
     * toCommandObject fall back to its generic handling.
     */
    private static BaseCommand toCommand(Packet packet) {
        if (null == packet) return null;
        int opCode = packet.getOpCode();
        int opCodeSn = packet.getOpCodeSn();
        BaseCommand cmd = null;
        // The registry is consulted only for responses (type 0), and the opcode and opCodeSn pair
        // selects the registered command.
        if (packet.getPacketType() == 0) {
            cmd = CommandRegistry.getInstance().find(opCode, opCodeSn);
        }
        // Opcodes 4, 5 and 210 share one converter. Any opcode not listed, such as 0, 1, 12 or 13,
        // returns null here.
        switch (opCode) {
            case 2:
                return convertToVerifyCmd(cmd, packet);
            case 3:
                return convertToGetTargetInfoCmd(cmd, packet);
            case 4:
            case 5:
            case 210:
                return convertToSpeechCmd(cmd, packet);
            case 6:
                return convertToConfigCmd(cmd, packet);
            case 7:
                return convertToGetSysInfoCmd(cmd, packet);
            case 8:
                return convertToSetSysInfoCmd(cmd, packet);
            case 9:
                return convertToUpdateSysInfoCmd(cmd, packet);
            case 10:
                return convertToPhoneCallCmd(cmd, packet);
            case 11:
                return convertToNotifyCommCmd(cmd, packet);
            case 14:
                return convertToFunctionCmd(cmd, packet);
            case 208:
                return convertToDeviceCmd(cmd, packet);
            case 209:
                return convertToDataLengthCmd(cmd, packet);
            case 225:
                return convertToUpgradeCmd(cmd, packet);
            case 226:
                return convertToRecordCmd(cmd, packet);
            case 227:
                return convertToSwitchCmd(cmd, packet);
            case 228:
                return convertToModeCmd(cmd, packet);
            case 229:
                return convertToFirmwareUpdateBlockCmd(cmd, packet);
            case 230:
                return convertToStatusCmd(cmd, packet);
            case 231:
                return convertToSimpleCmd(cmd, packet);
            case 232:
                return convertToCallCmd(cmd, packet);
        }
        return null;
    }

    /**
     * 构建远端设备指令的数据包
     *
     * @param packet 数据包信息
     * @return 原始数据包
     */
    public static byte[] buildPacket(Packet packet) {
        // Frame layout written here: FE DC BA, a flag byte, the opcode, two length bytes from
        // intToTwoBytes(paramLen), paramLen parameter bytes, and the EF tail. paramLen must
        // already count the sequence, opCodeSn and ext bytes as well as the data, as toPacket
        // computes it. Any mismatch makes the method return null.
        if (null == packet) return null;
        byte[] packetBytes = null;
        int paramLen = packet.getParamLen();
        // Three head bytes, four body-header bytes and one tail byte make the 8 extra bytes, so
        // paramLen 3 gives an 11-byte frame.
        byte[] totalData = new byte[4 + paramLen + 4];
        byte[] dataAreaBytes = new byte[4 + paramLen];
        // Bit 7 marks a command packet and bit 6 asks for an ack. A command with ack 1 gets flag
        // byte 0xC0, a command without ack gets 0x80, and a response with ack 0 gets 0x00.
        byte headBit = 0x00;//帧头位
        if (packet.getPacketType() == 1) { //cmd
            headBit |= (1 << 7);
        }
        if (packet.getAck() == 1) { //ack
            headBit |= (1 << 6);
        }
        byte[] headAreaBytes = new byte[2];//2 byte 帧头区域
        headAreaBytes[0] = (byte) headBit;
        // Only the low 8 bits of the opcode are written. The sequence and opCodeSn below are
        // likewise cut to one byte each.
        headAreaBytes[1] = (byte) packet.getOpCode();
        byte[] lenBytes = ByteUtil.intToTwoBytes(paramLen);
        byte[] paramAreaBytes = new byte[paramLen];//参数区域
        byte[] snBytes = new byte[]{(byte) packet.getSeq()};
        byte[] cmdSnBytes = new byte[]{(byte) packet.getOpCodeSn()};
        int index = 0;
        // Command parameter layout: opCodeSn, then the ext byte when the opcode is 1, then data.
        // Data longer than the space left is cut to paramLen - index bytes. Data shorter than that
        // is not copied at all, so index stays below paramLen and the check below returns null.
        if (packet.getPacketType() == 1) {
            System.arraycopy(cmdSnBytes, 0, paramAreaBytes, 0, 1);
            index += 1;
            if (packet.getOpCode() == 1) {
                byte[] moduleIdByte = new byte[]{(byte) packet.getExtByte()};
                System.arraycopy(moduleIdByte, 0, paramAreaBytes, index, 1);
                index += 1;
            }
            if (packet.getData() != null) {
                LogUtil.d(TAG, "data len : " + packet.getData().length + " ,index : " + index + ", paramLen : " + paramLen);
                int leftLen = paramLen - index;
                if (packet.getData().length >= leftLen) {
                    System.arraycopy(packet.getData(), 0, paramAreaBytes, index, leftLen);
                    index += leftLen;
                }
            }
        } else {
            // Response parameter layout: sequence number first, then the ext byte for opcode 1 or
            // the opCodeSn for any other opcode, then data. Here the data is copied without a
            // length check, so it must hold at least paramLen - 2 bytes, or System.arraycopy
            // throws IndexOutOfBoundsException.
            System.arraycopy(snBytes, 0, paramAreaBytes, 0, 1);
            index += 1;
            if (packet.getOpCode() == 1) {
                byte[] moduleIdByte = new byte[]{(byte) packet.getExtByte()};
                System.arraycopy(moduleIdByte, 0, paramAreaBytes, index, 1);
                index += 1;
            } else {
                System.arraycopy(cmdSnBytes, 0, paramAreaBytes, index, 1);
                index += 1;
            }
            if (packet.getData() != null) {
                byte[] data = packet.getData();
                int leftLen = paramLen - index;
                System.arraycopy(data, 0, paramAreaBytes, index, leftLen);
                index += leftLen;
            }
        }
        // Catches a paramLen that does not equal the bytes actually written. For example, a
        // command packet with paramLen 5 and no data ends with index 1.
        if (index != paramLen) {
            LogUtil.e(TAG, "param data is error. index : " + index + ", paramLen : " + paramLen);
            return null;
        }
        System.arraycopy(headAreaBytes, 0, dataAreaBytes, 0, 2);
        System.arraycopy(lenBytes, 0, dataAreaBytes, 2, 2);
        System.arraycopy(paramAreaBytes, 0, dataAreaBytes, 4, paramLen);


        // Wraps the body in the three head bytes and the single tail byte that parseReceiveData
        // searches for.
        byte[] start = new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) 0xBA};
        System.arraycopy(start, 0, totalData, 0, 3);
        byte[] end = new byte[]{(byte) 0xEF};
        System.arraycopy(dataAreaBytes, 0, totalData, 3, 4 + paramLen);
        System.arraycopy(end, 0, totalData, 3 + (4 + paramLen), 1);
        // array() returns the wrapped totalData array itself, with its bytes in the order written
        // above.
        ByteBuffer byteBuffer = ByteBuffer.wrap(totalData);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        packetBytes = byteBuffer.array();
        return packetBytes;
    }

    /**
     * Decodes one frame body, the bytes between FE DC BA and EF: a flag byte, the opcode, two
     * length bytes and paramLen parameter bytes. Returns null when data is null or shorter than 4
     * bytes, when paramLen is too small for its own header fields, or when paramLen runs past the
     * end of data. A packet with paramLen 0 is returned with only type, ack, opcode and length
     * set, and with no data.
     */
    private static Packet parsePacket(byte[] data) {
        Packet packet = null;
        if ((data != null) && (data.length >= 4)) {
            byte[] bits = ByteUtil.byteToBitArray(data[0]);// 包头
            int opCode = ByteUtil.byteToInt(data[1]);// 操作码
            byte[] lenBytes = new byte[2];
            System.arraycopy(data, 2, lenBytes, 0, 2);
            int paramLen = ByteUtil.twoBytesToInt(lenBytes[0], lenBytes[1]);
            packet = new Packet();
            // Index 7 of the bit array gives the packet type (1 is a command, as buildPacket
            // treats it) and index 6 gives the ack flag.
            int packetType = ByteUtil.byteToInt(bits[7]);
            // index is where the data starts inside data. It is 6 unless the packet is a command
            // with an opcode other than 1, which carries only one header byte.
            int index = 6;
            int ack = ByteUtil.byteToInt(bits[6]);
            packet.setPacketType(packetType);
            packet.setAck(ack);
            packet.setOpCode(opCode);
            packet.setParamLen(paramLen);
            if (paramLen > 0) {
                // Responses carry the sequence plus the opCodeSn or ext byte, and opcode-1
                // commands carry the opCodeSn plus the ext byte, so both need 2 header bytes.
                // Other commands need only the opCodeSn.
                int headLen = (packetType == 0 || opCode == 1) ? 2 : 1;
                if (paramLen < headLen || data.length < 4 + paramLen) {
                    LogUtil.e(TAG, "-parsePacketData- param len is error. paramLen : " + paramLen + ", data len : " + data.length);
                    return null;
                }
                // Response: byte 4 is the sequence number, and byte 5 is the ext byte for opcode 1
                // or the opCodeSn otherwise. An opcode-1 response therefore leaves opCodeSn unset.
                if (packetType == 0) {
                    byte[] snBytes = new byte[1];//1 byte
                    System.arraycopy(data, 4, snBytes, 0, 1);
                    packet.setSeq(ByteUtil.byteToInt(snBytes[0]));
                    if (opCode == 1) {
                        byte[] moduleIdBytes = new byte[1];//1 byte
                        System.arraycopy(data, 5, moduleIdBytes, 0, 1);
                        packet.setExtByte(ByteUtil.byteToInt(moduleIdBytes[0]));
                    } else {
                        byte[] cmdSnBytes = new byte[1];//1 byte
                        System.arraycopy(data, 5, cmdSnBytes, 0, 1);
                        packet.setOpCodeSn(ByteUtil.byteToInt(cmdSnBytes[0]));
                    }
                } else {
                    // Command: byte 4 is the opCodeSn, and byte 5 is the ext byte for opcode 1.
                    byte[] cmdSnBytes = new byte[1];//1 byte
                    System.arraycopy(data, 4, cmdSnBytes, 0, 1);
                    packet.setOpCodeSn(ByteUtil.byteToInt(cmdSnBytes[0]));
                    if (opCode == 1) {
                        byte[] pidBytes = new byte[1];//1 byte
                        System.arraycopy(data, 5, pidBytes, 0, 1);
                        packet.setExtByte(ByteUtil.byteToInt(pidBytes[0]));
                    } else {
                        index = 5;
                    }
                }
                // pidLen is the number of header bytes inside the parameter area, 1 or 2, so the
                // data is paramLen - pidLen bytes. For a response with paramLen 5, data starts at
                // index 6 and holds 3 bytes. A paramLen equal to headLen yields an empty, non-null
                // data array.
                int pidLen = index - 4;//协议头固定4字节
                byte[] buf = new byte[paramLen - pidLen];
                System.arraycopy(data, index, buf, 0, paramLen - pidLen);
                packet.setData(buf);


                LogUtil.w(TAG, "-parsePacketData- packet type : " + packet.getPacketType() + ",opCode : " + packet.getOpCode() + ",opCodeSn : " + packet.getOpCodeSn());
            }
        }
        return packet;
    }

    /**
     * Splits a system-info response body into a leading status byte and a list of SysItem entries,
     * which SysInfoUtil parses from the remaining bytes. Does nothing when data or the payload is
     * null.
     */
    private static void parseSysInfoData(SysInfoPayload p, Packet packet) {
        byte[] data = packet.getData();
        if (data == null || p == null) return;
        // Needs at least one byte, and both callers check data.length > 0 first. A one-byte body
        // gives an empty item array.
        byte status = data[0];
        byte[] bytes = new byte[data.length - 1];
        System.arraycopy(data, 1, bytes, 0, bytes.length);
        List<SysItem> list = SysInfoUtil.parseSysItems(bytes);
        p.setStatus(status);
        p.setSysItems(list);

    }

    /**
     * 解析目标设备信息
     */
    private static void parseTargetInfoData(TargetInfoPayload p, Packet packet) {
        // Walks a list of entries, each made of a length byte l, a type byte and l - 1 payload
        // bytes, and stores each recognised type in the payload. Example: bytes 02 00 12 give l 2,
        // type 0 and info {0x12}, so the version name becomes V_1.2. stack then moves to 3, fewer
        // than 2 bytes remain, and the method returns.
        byte[] data = packet.getData();
        if (null == data || data.length <= 0) return;
        int len = data.length;
        // stack is the offset of the current entry's length byte.
        int stack = 0;
        while (true) {
            // Fewer than two bytes left means there is no further entry header; this is the normal
            // end of the list.
            if (stack + 2 > len) return;
            int l = ByteUtil.byteToInt(data[stack]);
            // A zero length, or one not below maxDataLength, ends parsing without a log.
            if (l <= 0 || l >= maxDataLength) return;
            int type = ByteUtil.byteToInt(data[stack + 1]);
            int infoLen = l - 1;
            byte[] info = new byte[infoLen];
            // An entry with no payload (l is 1), or one whose payload would run past the end,
            // leaves the loop and logs the over-limit warning. Entries already read stay in the
            // payload.
            if (infoLen <= 0 || infoLen + stack + 2 > len) break;
            System.arraycopy(data, stack + 2, info, 0, infoLen);
            // stack moves past the length byte, type byte and payload to the next entry's length
            // byte.
            stack += infoLen + 2;
            LogUtil.i(TAG, "-parseTargetInfo- : " + ByteUtil.bytesToHexString(info, infoLen));
            switch (type) {
                case 0:
                    // Type 0: one byte holding two nibbles, high then low, so 0x12 becomes V_1.2.
                    p.setVersionName("V_" + ((info[0] >> 4) & 0x0F) + "." + (info[0] & 0x0F));
                    LogUtil.i(TAG, "-parseTargetInfo- >> version : " + p.getVersionName() + ", name : " + p.getName());
                    break;
                case 1:
                    // Type 1: power-up mode, volume and maximum volume, and shorter payloads are
                    // skipped. The mode goes through byteToInt, while the two volume bytes are
                    // stored as raw bytes.
                    if (infoLen >= 3) {
                        LogUtil.i(TAG, "-parseTargetInfo- >> powerup sys info : " + info[0] + "\tvolume=" + info[1] + "\tmax vol=" + info[2]);
                        p.setPowerUpMode(ByteUtil.byteToInt(info[0]));
                        p.setVolume(info[1]);
                        p.setMaxVolume(info[2]);
                    }
                    break;
                case 2:
                    // Type 2: the first six bytes are an address formatted by bytesToMacString.
                    // Bytes 6 and 7, when present, are the profile and the connection status.
                    if (infoLen >= 6) {
                        byte[] finalArray = new byte[6];
                        System.arraycopy(info, 0, finalArray, 0, 6);
                        String address = bytesToMacString(finalArray);
                        p.setEdrAddress(address);
                        if (infoLen >= 8) {
                            byte profile = info[6];
                            byte edrConnectStatus = info[7];
                            p.setProfile(profile);
                            p.setEdrConnectStatus(edrConnectStatus);
                            LogUtil.i(TAG, "edr address=" + address + "\tprofile=" + profile + "\tedr connect status =" + edrConnectStatus);
                        }
                    }
                    break;
                case 3:
                    // Type 3 needs more than 8 bytes. The first byte is the platform, and the rest
                    // is decoded with the platform default charset as the license text.
                    if (infoLen > 8) {
                        byte platform = info[0];
                        p.setPlatform(platform);
                        p.setLicense(new String(info, 1, infoLen - 1));
                        LogUtil.i(TAG, "platform =" + p.getPlatform() + "\tlicense=" + p.getLicense());
                    }
                    break;
                case 4:
                    // Type 4: a 4-byte function mask read by ByteUtil.bytesToInt, followed by one
                    // flag byte.
                    if (infoLen >= 5) {
                        byte[] tmp = new byte[4];
                        System.arraycopy(info, 0, tmp, 0, 4);
                        int mask = ByteUtil.bytesToInt(tmp);
                        p.setFunctionMask(mask);
                        p.setFunctionFlag(info[4]);
                        LogUtil.i(TAG, "functionMask =" + ByteUtil.maskToString(p.getFunctionMask()));
                    }
                    break;
                case 5:
                    if (infoLen >= 2) {
                        int hv = ByteUtil.twoBytesToInt(info[0], info[1]);
                        // Type 5: the two-byte value is split into four nibbles, so hv 0x1234
                        // gives V_1.2.3.4.
                        p.setHardwareVersion("V_" + ((hv >> 12) & 0x0f) + "." + ((hv >> 8) & 0x0f) + "." + ((hv >> 4) & 0x0f) + "." + (hv & 0x0f));
                    }
                    break;
                case 6:
                    // Type 6 reads info[0]. infoLen is at least 1 here because empty entries
                    // already left the loop.
                    p.setStatusFlag(info[0] == 1);
                    break;
                case 7:
                    // Type 7 has two forms. With exactly two bytes, each byte's bit array is split
                    // into its first and last four entries. Each group goes into the low half of
                    // an 8-entry array whose first four entries stay 0, so bitsToInt yields a
                    // value from 0 to 15. The four values form the name, and the two raw bytes
                    // give the numeric version.
                    if (infoLen == 2) {
                        byte[] bytes1 = ByteUtil.byteToBits(info[0]);
                        byte[] bytes2 = ByteUtil.byteToBits(info[1]);
                        byte[] bytes = new byte[8];
                        System.arraycopy(bytes1, 0, bytes, 4, 4);
                        int part1 = bitsToInt(bytes);
                        System.arraycopy(bytes1, 4, bytes, 4, 4);
                        int part2 = bitsToInt(bytes);
                        System.arraycopy(bytes2, 0, bytes, 4, 4);
                        int part3 = bitsToInt(bytes);
                        System.arraycopy(bytes2, 4, bytes, 4, 4);
                        p.setUbootName(part1 + "." + part2 + "." + part3 + "." + bitsToInt(bytes));
                        p.setUbootVersion(ByteUtil.twoBytesToInt(info[0], info[1]));
                    } else {
                        String str = new String(info);
                        str = str.replace("V", "");
                        str = str.replace("v", "");
                        p.setUbootName(str);
                        str = str.replace(".", "");
                        char[] cs = str.toCharArray();
                        if (cs.length == 4) {
                            byte h = ByteUtil.hexCharsToByte(cs[0], cs[1]);
                            byte l1 = ByteUtil.hexCharsToByte(cs[2], cs[3]);
                            p.setUbootVersion(ByteUtil.twoBytesToInt(h, l1));
                        }
                    }
                    LogUtil.d(TAG, "-parseTargetInfo- >> uboot version : " + p.getUbootVersion() + ", name : " + p.getUbootName());
                    break;
                case 8:
                    // Type 8: one or two boolean flags, each true only for the value 1.
                    p.setFlagOne(ByteUtil.byteToInt(info[0]) == 1);
                    if (infoLen >= 2)
                        p.setFlagTwo(ByteUtil.byteToInt(info[1]) == 1);
                    break;
                case 9:
                    // Type 9 is accepted only with exactly one payload byte.
                    if (infoLen == 1)
                        p.setSpeechType(ByteUtil.byteToInt(info[0]));
                    break;
                case 10:
                    // Type 10: two two-byte values, the product id and then the hardware id.
                    if (infoLen >= 4) {
                        p.setProductId(ByteUtil.twoBytesToInt(info[0], info[1]));
                        p.setHardwareId(ByteUtil.twoBytesToInt(info[2], info[3]));
                    }
                    break;
                case 11:
                    // Types 11 and 16 decode the whole payload with the platform default charset.
                    p.setDeviceName(new String(info));
                    break;
                case 12:
                    p.setDescription(new String(info));
                    // 该类型之后不再继续解析
                    return;
                case 16:
                    p.setBleName(new String(info));
                    break;
                // An unknown type stops parsing, so any entries after it are ignored.
                default:
                    return;
            }
        }
        // Reached only through the break above, when an entry is empty or runs past the data.
        LogUtil.w(TAG, "-parseTargetInfo- over limit.");
    }

    /**
     * Copies dataLen bytes starting at startIndex into a new pending buffer for the next
     * parseReceiveData call, replacing anything already pending. Out-of-range or empty arguments
     * leave the pending state unchanged.
     */
    private static void cacheRemainder(byte[] parseData, int startIndex, int dataLen) {
        if (parseData == null || parseData.length <= 0 || startIndex < 0 || dataLen <= 0 || (startIndex + dataLen) > parseData.length)
            return;
        pendingData = new byte[dataLen];
        System.arraycopy(parseData, startIndex, pendingData, 0, dataLen);
        pendingLength = dataLen;
    }

    /**
     * Sets the class-wide limit that parseReceiveData uses to skip oversized frames, that
     * parseTargetInfoData uses to reject entry lengths, and that the data-length converter uses as
     * its default block size. Zero or negative values are ignored.
     */
    public static void setMaxDataLength(int maxDataLength1) {
        if (maxDataLength1 <= 0 || maxDataLength == maxDataLength1) return;
        maxDataLength = maxDataLength1;
    }

    /**
     * Reads an 8-entry array of 0/1 values as a binary number, first entry most significant, so
     * {0,0,0,0,1,0,1,1} gives 11. Returns 0 for null or a length other than 8. It also returns 0
     * when an entry is not 0 or 1, because Integer.valueOf then throws NumberFormatException,
     * which is caught and printed.
     */
    private static int bitsToInt(byte[] bytes) {
        int result = 0;
        if (bytes == null || bytes.length != 8) return result;
        StringBuilder sb = new StringBuilder();
        for (byte item : bytes) {
            sb.append(item & 0xFF);
        }
        try {
            result = Integer.valueOf(sb.toString(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fills in the Packet header fields for a command, and buildPacket later turns them into
     * bytes. paramLen counts the header bytes inside the parameter area plus any data. That is 2
     * for a response (sequence, then opCodeSn or ext byte) and 1 for a command (opCodeSn), plus 1
     * for an opcode-1 command's ext byte. An unknown command type returns null.
     */
    public static Packet toPacket(BaseCommand command, int packetType) {

        if (command == null) return null;
        Packet packet = null;
        // Command types: 0 carries no parameters, 1 is a DataCommand, 2 an ExtendedCommand and 3 a
        // StatusCommand. Each cast throws ClassCastException when the object is not of that class.
        int type = command.getCommandType();
        switch (type) {
            case 0:
                packet = new Packet();
                packet.setPacketType(packetType);
                packet.setAck(0);
                packet.setOpCode(command.getOpCode());
                packet.setOpCodeSn(command.getOpCodeSn());
                int packDataLen = 2;
                if (packet.getPacketType() == 0) {
                    // For responses, the command's status is sent as the sequence byte.
                    packet.setSeq(command.getStatus());
                } else {
                    packDataLen = 1;
                }
                // For commands, opcode 1 adds the ext byte.
                packet.setParamLen(packet.getOpCode() == 1 && packet.getPacketType() == 1 ? packDataLen + 1 : packDataLen);
                break;

            case 1:
                DataCommand dataCommand = (DataCommand) command;
                packet = new Packet();
                packet.setPacketType(packetType);
                packet.setAck(0);
                packet.setOpCode(dataCommand.getOpCode());
                packet.setOpCodeSn(dataCommand.getOpCodeSn());
                int streamSize = 2;
                if (packet.getPacketType() == 0) {
                    packet.setSeq(dataCommand.getStatus());
                } else {
                    streamSize = 1;
                }
                if (packet.getOpCode() == 1 && packet.getPacketType() == 1) {
                    streamSize += 1;
                }
                // The ext byte is taken from the parameter even when its data is null, and
                // buildPacket writes it only for opcode 1. Example: a command with opcode 1 and 5
                // data bytes gets paramLen 1 + 1 + 5 = 7.
                if (dataCommand.getParam() != null) {
                    byte[] data = dataCommand.getParam().getData();
                    packet.setExtByte(dataCommand.getParam().getExtByte());
                    if (data != null) {
                        packet.setData(data);
                        streamSize += data.length;
                    }
                }
                packet.setParamLen(streamSize);
                break;

            case 2:
                ExtendedCommand extendedCommand = (ExtendedCommand) command;
                packet = new Packet();
                packet.setPacketType(packetType);
                // Extended commands ask for an ack when sent as commands, and the ack flag is
                // cleared for responses.
                packet.setAck(1);
                packet.setOpCode(extendedCommand.getOpCode());
                packet.setOpCodeSn(extendedCommand.getOpCodeSn());
                int streamSize1 = 2;
                if (packet.getPacketType() == 0) {
                    packet.setAck(0);
                    packet.setSeq(command.getStatus());
                } else {
                    streamSize1 = 1;
                }
                if (packet.getOpCode() == 1 && packet.getPacketType() == 1) {
                    streamSize1 += 1;
                }
                if (extendedCommand.getCommandParam() != null) {
                    byte[] data1 = extendedCommand.getCommandParam().getData();
                    packet.setExtByte(extendedCommand.getCommandParam().getExtByte());
                    if (data1 != null) {
                        packet.setData(data1);
                        streamSize1 += data1.length;
                    }
                }
                packet.setParamLen(streamSize1);
                break;

            case 3:
                // Status commands carry no data, so paramLen covers only the header bytes. Like
                // extended commands, they set ack only when sent as commands.
                BaseCommand statusCommand = (StatusCommand) command;
                packet = new Packet();
                packet.setPacketType(packetType);
                packet.setAck(1);
                packet.setOpCode(statusCommand.getOpCode());
                packet.setOpCodeSn(statusCommand.getOpCodeSn());
                int dataSize = 2;
                if (packet.getPacketType() == 0) {
                    packet.setAck(0);
                    packet.setSeq(command.getStatus());
                } else {
                    dataSize = 1;
                }
                packet.setParamLen(packet.getOpCode() == 1 && packet.getPacketType() == 1 ? dataSize + 1 : dataSize);
                break;

        }
        return packet;
    }

    /**
     * Turns a parsed Packet into a command object. Opcode-specific converters get the first
     * chance. If none applies, a response is matched against CommandRegistry; otherwise the
     * command type is inferred from the flags and the data, and a generic BaseCommand,
     * DataCommand, ExtendedCommand or StatusCommand is built.
     */
    public static BaseCommand toCommandObject(Packet packet) {

        if (null == packet) return null;

        int type = 0;

        BaseCommand command = toCommand(packet);
        if (command != null) return command;
        BaseCommand cmd = null;
        // This second lookup repeats the one in toCommand, for responses whose opcode has no
        // converter.
        if (packet.getPacketType() == 0) {
            cmd = CommandRegistry.getInstance().find(packet.getOpCode(), packet.getOpCodeSn());
        }
        if (cmd != null) {
            type = cmd.getCommandType();
            LogUtil.d(TAG, " commandType:::: " + type);
        } else if (packet.getPacketType() == 1) {
            if (packet.getAck() == 1) {
                if (packet.getData() != null) {
                    type = 2;
                } else {
                    type = 3;
                }
            } else {
                if (packet.getData() != null) {
                    type = 1;
                }
            }
        } else {
            // An unmatched response with data has its frame rebuilt, is logged as hex and is
            // dropped with null. An unmatched response without data falls through as type 0.
            if (packet.getData() != null) {
                byte[] data = buildPacket(packet);
                if (data != null) {
                    LogUtil.w(TAG, " unknown data ::::::: " + ByteUtil.bytesToHexString(data, data.length));
                }
                return null;
            }
        }


        // type can also come from a registered command, and a value outside 0 to 3 leaves command
        // null.
        switch (type) {
            //只有opcode和sn
            case 0:
                // Type 0: the packet's sequence byte becomes the status, as in the other branches.
                command = new BaseCommand(packet.getOpCode(), BaseCommand.class.getSimpleName());
                command.setCommandType(type);
                command.setOpCodeSn(packet.getOpCodeSn());
                command.setStatus(packet.getSeq());
                break;

            case 1:
                CommandParams params = new CommandParams();
                params.setExtByte(packet.getExtByte());
                params.setData(packet.getData());
                command = new DataCommand<>(packet.getOpCode(), DataCommand.class.getSimpleName(), params);
                command.setCommandType(type);
                command.setOpCodeSn(packet.getOpCodeSn());
                command.setStatus(packet.getSeq());
                break;

            case 2:
                // A registered extended command receives the raw data as its response and is
                // returned with its own opCodeSn and status.
                if (cmd != null) {
                    ExtendedCommand extendedCommand = (ExtendedCommand) cmd;
                    PacketPayload payload = new PacketPayload();
                    payload.setRawData(packet.getData());
                    extendedCommand.setResponse(payload);
                    return cmd;
                }
                CommandParams extendedParams = new CommandParams();
                ExtendedCommand extendedCommand1 = new ExtendedCommand<>(packet.getOpCode(), ExtendedCommand.class.getSimpleName(), extendedParams);
                // A generic extended command built from a command packet keeps the data as
                // parameters, while one built from a response stores it as the response payload.
                if (packet.getPacketType() == 1) {
                    extendedParams.setExtByte(packet.getExtByte());
                    extendedParams.setData(packet.getData());
                } else {
                    PacketPayload payload1 = new PacketPayload();
                    payload1.setRawData(packet.getData());
                    payload1.setExtByte(packet.getExtByte());
                    extendedCommand1.setResponse(payload1);
                }
                extendedCommand1.setCommandType(type);
                extendedCommand1.setOpCodeSn(packet.getOpCodeSn());
                extendedCommand1.setStatus(packet.getSeq());
                command = extendedCommand1;
                break;

            case 3:
                PacketPayload statusPayload = new PacketPayload();
                statusPayload.setRawData(packet.getData());
                statusPayload.setExtByte(packet.getExtByte());
                // A registered status command is updated with the packet's opCodeSn, sequence and
                // payload, and then returned.
                if (cmd != null) {
                    StatusCommand cmd1 = (StatusCommand) cmd;
                    cmd1.setCommandType(type);
                    cmd1.setOpCodeSn(packet.getOpCodeSn());
                    cmd1.setStatus(packet.getSeq());
                    cmd1.setResponse(statusPayload);
                    return cmd1;
                }
                StatusCommand statusCommand = new StatusCommand<>(packet.getOpCode(), StatusCommand.class.getSimpleName());
                statusCommand.setCommandType(type);
                statusCommand.setOpCodeSn(packet.getOpCodeSn());
                statusCommand.setStatus(packet.getSeq());
                statusCommand.setResponse(statusPayload);
                command = statusCommand;
                break;
        }
        return command;
    }

    /**
     * OP 231
     */
    private static BaseCommand convertToSimpleCmd(BaseCommand command, Packet packet) {
        // A registered command is reused; otherwise a new SimpleCmd with parameter 0 is made. The
        // response is attached only when the data is exactly one byte, and that byte becomes the
        // RebootDeviceResponse value.
        byte[] data = packet.getData();
        SimpleCmd cmd;
        if (command != null) {
            cmd = (SimpleCmd) command;
        } else {
            RebootDeviceParam params = new RebootDeviceParam(0);
            cmd = new SimpleCmd(params);
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length == 1) {
            RebootDeviceResponse payload = new RebootDeviceResponse(data[0]);
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * OP 6
     */
    private static BaseCommand convertToConfigCmd(BaseCommand command, Packet packet) {
        // Any non-empty data is kept only as a raw payload, and no fields are decoded.
        ConfigCmd cmd;
        byte[] data = packet.getData();
        if (command != null) {
            cmd = (ConfigCmd) command;
        } else {
            cmd = new ConfigCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getSeq());
        if (data != null && data.length > 0) {
            PacketPayload payload = new PacketPayload();
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 227: only the first data byte is decoded into DeviceStateResponse, and any further
     * bytes remain only in the raw data.
     */
    private static BaseCommand convertToSwitchCmd(BaseCommand command, Packet packet) {
        SwitchCmd cmd;
        byte[] data = packet.getData();
        if (command != null) {
            cmd = (SwitchCmd) command;
        } else {
            cmd = new SwitchCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length >= 1) {
            DeviceStateResponse payload = new DeviceStateResponse(data[0]);
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 228: a payload is attached only for exactly one data byte, which becomes the
     * TargetInfoResponse value.
     */
    private static BaseCommand convertToModeCmd(BaseCommand command, Packet packet) {
        ModeCmd cmd;
        byte[] data = packet.getData();
        if (command != null) {
            cmd = (ModeCmd) command;
        } else {
            cmd = new ModeCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length == 1) {
            TargetInfoResponse payload = new TargetInfoResponse(data[0]);
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 229 has three cases. A registered command just receives the response data. An
     * unmatched command packet decodes its request parameters. An unmatched response gets default
     * parameters, with the data as both block data and raw payload.
     */
    private static BaseCommand convertToFirmwareUpdateBlockCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BlockCmd cmd;
        if (command != null) {
            cmd = (BlockCmd) command;
            if (data != null && data.length > 0) {
                UpdateBlockResponse payload = new UpdateBlockResponse();
                payload.setBlockData(data);
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
        } else if (packet.getPacketType() == 1) {
            FirmwareUpdateBlockParam param;
            // Request layout: bytes 0 to 3 are the next block offset and bytes 4 and 5 its length.
            // Fewer than six bytes give offset 0 and length 0, with an error log.
            if (data != null && data.length >= 6) {
                byte[] offsetBytes = new byte[4];
                System.arraycopy(data, 0, offsetBytes, 0, 4);
                param = new FirmwareUpdateBlockParam();
                param.setNextUpdateBlockOffsetAddr(ByteUtil.bytesToInt(offsetBytes));
                param.setNextUpdateBlockLen(ByteUtil.twoBytesToInt(data[4], data[5]));
            } else {
                LogUtil.e(TAG, "-convertToFirmwareUpdateBlockCmd- param error : data is null.");
                param = new FirmwareUpdateBlockParam();
                param.setNextUpdateBlockOffsetAddr(0);
                param.setNextUpdateBlockLen(0);
            }
            cmd = new BlockCmd(param);
            cmd.setOpCode(packet.getOpCode());
        } else {
            cmd = new BlockCmd(new FirmwareUpdateBlockParam());
            cmd.setOpCode(packet.getOpCode());
            if (data != null && data.length > 0) {
                UpdateBlockResponse payload = new UpdateBlockResponse();
                payload.setBlockData(data);
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        return cmd;
    }

    /**
     * Opcode 230 is handled by RecordCmd. Exactly one data byte, passed through byteToInt, becomes
     * the FileChecksumResponse value, and other lengths attach nothing.
     */
    private static BaseCommand convertToStatusCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        RecordCmd cmd;
        if (command != null) {
            cmd = (RecordCmd) command;
        } else {
            cmd = new RecordCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length == 1) {
            FileChecksumResponse payload = new FileChecksumResponse(ByteUtil.byteToInt(data[0]));
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 14: a registered command keeps its own opcode and opCodeSn and only takes the status
     * and raw payload. New commands get both fields from the packet.
     */
    private static BaseCommand convertToFunctionCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BaseCommand result;
        if (command == null) {
            if (packet.getPacketType() == 1) {
                ByteAndDataParam param;
                // A command's parameters need exactly two bytes; any other length falls back to
                // two zero bytes.
                if (data != null && data.length == 2) {
                    param = new ByteAndDataParam(data[0], data[1]);
                } else {
                    LogUtil.e(TAG, "-convertToFunctionCmd- format error : param data is null.");
                    param = new ByteAndDataParam((byte) 0, (byte) 0);
                }
                result = new FunctionCmd(param);
            } else {
                FunctionCmd cmd = new FunctionCmd(new ByteAndDataParam((byte) 0, (byte) 0));
                cmd.setStatus(packet.getSeq());
                if (data != null && data.length > 0) {
                    PacketPayload payload = new PacketPayload();
                    payload.setRawData(data);
                    cmd.setResponse(payload);
                }
                result = cmd;
            }
            result.setOpCode(packet.getOpCode());
            result.setOpCodeSn(packet.getOpCodeSn());
        } else {
            FunctionCmd cmd = (FunctionCmd) command;
            cmd.setStatus(packet.getSeq());
            if (data != null && data.length > 0) {
                PacketPayload payload = new PacketPayload();
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
            result = cmd;
        }
        return result;
    }

    /**
     * Opcode 7 follows the same shape as the function converter, but uses SysInfoCmd and a decoded
     * SysInfoPayload for responses.
     */
    private static BaseCommand convertToGetSysInfoCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BaseCommand result;
        if (command == null) {
            if (packet.getPacketType() == 1) {
                GetSysInfoParam param;
                // Request layout: the first byte is the function and the rest is the mask, read by
                // ByteUtil.bytesToInt. At least five bytes are needed; otherwise function -1 with
                // mask 255 is used.
                if (data != null && data.length >= 5) {
                    int maskLen = data.length - 1;
                    byte[] maskBytes = new byte[maskLen];
                    System.arraycopy(data, 1, maskBytes, 0, maskLen);
                    param = new GetSysInfoParam(data[0], ByteUtil.bytesToInt(maskBytes));
                } else {
                    LogUtil.e(TAG, "-convertToGetSysInfoCmd- param error : not enough data.");
                    param = new GetSysInfoParam((byte) -1, 255);
                }
                result = new SysInfoCmd(param);
            } else {
                SysInfoCmd cmd = new SysInfoCmd(new GetSysInfoParam((byte) -1, 255));
                cmd.setStatus(packet.getSeq());
                if (data != null && data.length > 0) {
                    SysInfoPayload payload = new SysInfoPayload();
                    payload.setRawData(data);
                    // Items are parsed only when the sequence byte is 0; any other value keeps
                    // just the raw data.
                    if (packet.getSeq() == 0) {
                        parseSysInfoData(payload, packet);
                    }
                    cmd.setResponse(payload);
                }
                result = cmd;
            }
            result.setOpCode(packet.getOpCode());
            result.setOpCodeSn(packet.getOpCodeSn());
        } else {
            // A registered command keeps its own opcode and opCodeSn.
            SysInfoCmd cmd = (SysInfoCmd) command;
            cmd.setStatus(packet.getSeq());
            if (data != null && data.length > 0) {
                SysInfoPayload payload = new SysInfoPayload();
                payload.setRawData(data);
                if (packet.getSeq() == 0) {
                    parseSysInfoData(payload, packet);
                }
                cmd.setResponse(payload);
            }
            result = cmd;
        }
        return result;
    }

    /**
     * Opcode 2: responses carry a ProtocolVersionResponse whose value comes from the first four
     * data bytes. Shorter data keeps only the raw bytes.
     */
    private static BaseCommand convertToVerifyCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        StateCmd cmd;
        if (command == null) {
            cmd = new StateCmd();
            // An unmatched command packet gets a bare StateCmd with opcode and opCodeSn, but no
            // status or payload.
            if (packet.getPacketType() == 0) {
                cmd.setStatus(packet.getSeq());
                if (data != null && data.length > 0) {
                    ProtocolVersionResponse payload = new ProtocolVersionResponse();
                    payload.setRawData(data);
                    if (data.length >= 4) {
                        byte[] valueBytes = new byte[4];
                        System.arraycopy(data, 0, valueBytes, 0, 4);
                        payload.setValue(ByteUtil.bytesToInt(valueBytes));
                    }
                    cmd.setResponse(payload);
                }
            }
            cmd.setOpCode(packet.getOpCode());
            cmd.setOpCodeSn(packet.getOpCodeSn());
        } else {
            cmd = (StateCmd) command;
            cmd.setStatus(packet.getSeq());
            if (data != null && data.length > 0) {
                ProtocolVersionResponse payload = new ProtocolVersionResponse();
                payload.setRawData(data);
                if (data.length >= 4) {
                    byte[] valueBytes = new byte[4];
                    System.arraycopy(data, 0, valueBytes, 0, 4);
                    payload.setValue(ByteUtil.bytesToInt(valueBytes));
                }
                cmd.setResponse(payload);
            }
        }
        return cmd;
    }

    /**
     * Opcode 3: requests carry a 4-byte mask and an optional fifth flag byte, while responses are
     * parsed entry by entry by parseTargetInfoData.
     */
    private static BaseCommand convertToGetTargetInfoCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        TargetInfoCmd cmd;
        if (command == null) {
            if (packet.getPacketType() == 1) {
                GetTargetInfoParam param;
                if (data != null && data.length >= 4) {
                    byte[] maskBytes = new byte[4];
                    System.arraycopy(data, 0, maskBytes, 0, 4);
                    param = new GetTargetInfoParam(ByteUtil.bytesToInt(maskBytes));
                    if (data.length >= 5) {
                        param.setFlag(data[4]);
                    }
                } else {
                    LogUtil.e(TAG, "-convertToGetTargetInfoCmd- param error : not enough data.");
                    param = new GetTargetInfoParam(0);
                }
                cmd = new TargetInfoCmd(param);
            } else {
                cmd = new TargetInfoCmd(new GetTargetInfoParam(0));
                cmd.setStatus(packet.getSeq());
                // A response gets a TargetInfoPayload even when the packet has no data. In that
                // case parsing stops at once and only the raw data is set.
                TargetInfoPayload payload = new TargetInfoPayload();
                payload.setRawData(packet.getData());
                parseTargetInfoData(payload, packet);
                cmd.setResponse(payload);
            }
            cmd.setOpCode(packet.getOpCode());
            cmd.setOpCodeSn(packet.getOpCodeSn());
        } else {
            cmd = (TargetInfoCmd) command;
            // A registered command is reused with the sequence byte as status, and its opcode and
            // opCodeSn are not overwritten.
            cmd.setStatus(packet.getSeq());
            TargetInfoPayload payload = new TargetInfoPayload();
            payload.setRawData(packet.getData());
            parseTargetInfoData(payload, packet);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 225 is handled by VerifyCmd. Exactly six data bytes form a QueryStateResponse, with
     * bytes 0 to 3 as the offset, bytes 4 and 5 as the length, and the packet's ext byte copied
     * in. Other lengths leave the response unset.
     */
    private static BaseCommand convertToUpgradeCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        VerifyCmd cmd;
        if (command != null) {
            cmd = (VerifyCmd) command;
        } else {
            cmd = new VerifyCmd();
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length == 6) {
            QueryStateResponse payload = new QueryStateResponse();
            payload.setExtByte(packet.getExtByte());
            payload.setRawData(data);
            cmd.setResponse(payload);
            byte[] offsetBytes = new byte[4];
            System.arraycopy(data, 0, offsetBytes, 0, 4);
            payload.setOffset(ByteUtil.bytesToInt(offsetBytes));
            payload.setLength(ByteUtil.twoBytesToInt(data[4], data[5]));
        }
        return cmd;
    }

    /**
     * Opcode 226 is handled by ReplyCmd. A single data byte becomes the InquireUpdateResponse
     * value, together with the packet's ext byte.
     */
    private static BaseCommand convertToRecordCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        ReplyCmd cmd;
        if (command == null) {
            cmd = new ReplyCmd(new InquireUpdateParam());
            cmd.setOpCode(packet.getOpCode());
        } else {
            cmd = (ReplyCmd) command;
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length == 1) {
            InquireUpdateResponse payload = new InquireUpdateResponse(data[0]);
            payload.setRawData(data);
            payload.setExtByte(packet.getExtByte());
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 208: new commands start with ChangeModeParam 0, and any non-empty data is kept raw.
     */
    private static BaseCommand convertToDeviceCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        DeviceCmd cmd;
        if (command != null) {
            cmd = (DeviceCmd) command;
        } else {
            cmd = new DeviceCmd(new ChangeModeParam(0));
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setStatus(packet.getSeq());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        if (data != null && data.length > 0) {
            PacketPayload payload = new PacketPayload();
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    /**
     * Opcode 11: opcode, opCodeSn and status are copied from the packet in every branch, including
     * for a registered command.
     */
    private static BaseCommand convertToNotifyCommCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        NotifyCommCmd cmd;
        if (command != null) {
            cmd = (NotifyCommCmd) command;
            if (data != null && data.length > 0) {
                PacketPayload payload = new PacketPayload();
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
        } else if (packet.getPacketType() == 1) {
            NotifyCommunicationWayParam param;
            if (data != null && data.length > 0) {
                // A command's first data byte, passed through ByteUtil.byteToInt, is the
                // communication way; missing data falls back to 0.
                param = new NotifyCommunicationWayParam(ByteUtil.byteToInt(data[0]));
            } else {
                LogUtil.e(TAG, "-convertToNotifyCommunicationWayCmd- param error : data is null.");
                param = new NotifyCommunicationWayParam(0);
            }
            cmd = new NotifyCommCmd(param);
        } else {
            cmd = new NotifyCommCmd(new NotifyCommunicationWayParam(0));
            if (data != null && data.length > 0) {
                PacketPayload payload = new PacketPayload();
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
        }
        cmd.setOpCode(packet.getOpCode());
        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getSeq());
        return cmd;
    }

    /**
     * Opcode 232: only command packets are decoded, into a size and an optional progress value. No
     * response payload is attached in any branch, and the opcode is set only in the command
     * branch.
     */
    private static BaseCommand convertToCallCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BaseCommand result;
        if (command != null) {
            result = (CallCmd) command;
        } else if (packet.getPacketType() == 1) {
            NotifyUpdateContentSizeParam param;
            // Bytes 0 to 3 give the size and, when at least eight bytes are present, bytes 4 to 7
            // give the current progress. Fewer than four bytes give size 0.
            if (data != null && data.length >= 4) {
                byte[] firstBytes = new byte[4];
                System.arraycopy(data, 0, firstBytes, 0, 4);
                param = new NotifyUpdateContentSizeParam(ByteUtil.bytesToInt(firstBytes));
                if (data.length >= 8) {
                    byte[] secondBytes = new byte[4];
                    System.arraycopy(data, 4, secondBytes, 0, 4);
                    param.setCurrentProgress(ByteUtil.bytesToInt(secondBytes));
                }
            } else {
                param = new NotifyUpdateContentSizeParam(0);
            }
            result = new CallCmd(param);
            result.setOpCode(packet.getOpCode());
        } else {
            result = new CallCmd(new NotifyUpdateContentSizeParam(0));
        }
        result.setStatus(packet.getSeq());
        result.setOpCodeSn(packet.getOpCodeSn());
        return result;
    }

    /**
     * Opcode 10: a command's data is a flag byte followed by text. Flag 0, no data, or a lone flag
     * byte give an empty string.
     */
    private static BaseCommand convertToPhoneCallCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BaseCommand result;
        if (command == null) {
            if (packet.getPacketType() == 1) {
                PhoneCallRequestParam param;
                if (data != null && data.length > 0) {
                    if (ByteUtil.byteToInt(data[0]) == 0) {
                        param = new PhoneCallRequestParam("");
                    } else if (data.length > 1) {
                        // The text starts after the flag byte, spans the rest of the data and is
                        // decoded with the platform default charset.
                        param = new PhoneCallRequestParam(new String(data, 1, data.length - 1));
                    } else {
                        LogUtil.e(TAG, "-convertToPhoneCallRequestCmd- param error : not enough data.");
                        param = new PhoneCallRequestParam("");
                    }
                } else {
                    param = new PhoneCallRequestParam("");
                }
                result = new PhoneCallCmd(param);
            } else {
                PhoneCallCmd cmd = new PhoneCallCmd(new PhoneCallRequestParam(""));
                if (data != null && data.length > 0) {
                    PacketPayload payload = new PacketPayload();
                    payload.setRawData(data);
                    cmd.setResponse(payload);
                }
                result = cmd;
            }
        } else {
            PhoneCallCmd cmd = (PhoneCallCmd) command;
            if (data != null && data.length > 0) {
                PacketPayload payload = new PacketPayload();
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
            result = cmd;
        }
        result.setOpCode(packet.getOpCode());
        result.setOpCodeSn(packet.getOpCodeSn());
        result.setStatus(packet.getSeq());
        return result;
    }

    /**
     * Opcode 8: a command's first byte is the function and the rest is parsed into SysItem
     * entries. No data gives function -1 with an empty list.
     */
    private static BaseCommand convertToSetSysInfoCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BaseCommand result;
        if (command == null) {
            if (packet.getPacketType() == 1) {
                SubCommandListParam param;
                if (data != null && data.length > 0) {
                    byte function = data[0];
                    int itemLen = data.length - 1;
                    byte[] itemBytes = new byte[itemLen];
                    // With a single data byte, itemBytes stays an empty array and is still passed
                    // to the item parser.
                    if (itemLen > 0) {
                        System.arraycopy(data, 1, itemBytes, 0, itemLen);
                    }
                    param = new SubCommandListParam(function, SysInfoUtil.parseSysItems(itemBytes));
                } else {
                    LogUtil.e(TAG, "-convertToSetSysInfoCmd- param error : not enough data.");
                    param = new SubCommandListParam((byte) -1, new ArrayList<>());
                }
                result = new SetSysInfoCmd(param);
            } else {
                SetSysInfoCmd cmd = new SetSysInfoCmd(new SubCommandListParam((byte) -1, new ArrayList<>()));
                cmd.setStatus(packet.getSeq());
                if (data != null && data.length > 0) {
                    PacketPayload payload = new PacketPayload();
                    payload.setRawData(data);
                    cmd.setResponse(payload);
                }
                result = cmd;
            }
            result.setOpCode(packet.getOpCode());
            result.setOpCodeSn(packet.getOpCodeSn());
        } else {
            SetSysInfoCmd cmd = (SetSysInfoCmd) command;
            cmd.setStatus(packet.getSeq());
            if (data != null && data.length > 0) {
                PacketPayload payload = new PacketPayload();
                payload.setRawData(data);
                cmd.setResponse(payload);
            }
            result = cmd;
        }
        return result;
    }

    /**
     * Opcode 209 is handled by VolumeCmd.
     */
    private static BaseCommand convertToDataLengthCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        VolumeCmd cmd;
        if (command != null) {
            cmd = (VolumeCmd) command;
        } else {
            // New commands default to the block size currently held in maxDataLength.
            cmd = new VolumeCmd(new BlockSizeParam(maxDataLength));
            cmd.setOpCode(packet.getOpCode());
        }
        cmd.setOpCodeSn(packet.getOpCodeSn());
        cmd.setStatus(packet.getSeq());
        // Exactly two data bytes become the BlockSizeResponse value. Other lengths leave the
        // response unset.
        if (data != null && data.length == 2) {
            BlockSizeResponse payload = new BlockSizeResponse(ByteUtil.twoBytesToInt(data[0], data[1]));
            payload.setRawData(data);
            cmd.setResponse(payload);
        }
        return cmd;
    }

    private static BaseCommand convertToSpeechCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        // Opcodes 4, 5 and 210 share this converter. Opcode 4 is speech start, opcode 5 is speech
        // stop, and opcode 210 builds an AckCmd. Without a match, a speech-start command with
        // fewer than 2 data bytes falls back to parameters 1 and 16.
        if (command == null) {
            if (packet.getOpCode() == 4) {
                SpeechCmd cmd;
                if (packet.getPacketType() == 0) {
                    cmd = new SpeechCmd(new TwoBytesParam((byte) 1, (byte) 16));
                    cmd.setStatus(packet.getSeq());
                    if (data != null && data.length > 0) {
                        LinkInfoResponse payload = new LinkInfoResponse();
                        payload.setRawData(data);
                        cmd.setResponse(payload);
                    }
                } else {
                    TwoBytesParam param;
                    if (data != null && data.length > 1) {
                        param = new TwoBytesParam(data[0], data[1]);
                    } else {
                        LogUtil.e(TAG, "-convertToSpeechCmd- ==CMD_RECEIVE_SPEECH_START== param error : not enough data.");
                        param = new TwoBytesParam((byte) 1, (byte) 16);
                    }
                    cmd = new SpeechCmd(param);
                }
                cmd.setOpCode(packet.getOpCode());
                cmd.setOpCodeSn(packet.getOpCodeSn());
                return cmd;
            }
            if (packet.getOpCode() == 5) {
                BaseCommand result;
                if (packet.getPacketType() == 1) {
                    SingleByteParam param;
                    if (data != null && data.length > 0) {
                        param = new SingleByteParam();
                        param.setValue(data[0]);
                    } else {
                        LogUtil.e(TAG, "-convertToSpeechCmd- ==CMD_RECEIVE_SPEECH_STOP== param error : not enough data.");
                        param = new SingleByteParam();
                    }
                    result = new SpeechStopCmd(param);
                } else {
                    SpeechStopCmd stopCmd = new SpeechStopCmd(new SingleByteParam());
                    stopCmd.setStatus(packet.getSeq());
                    if (data != null && data.length > 0) {
                        PacketPayload payload = new PacketPayload();
                        payload.setRawData(data);
                        stopCmd.setResponse(payload);
                    }
                    result = stopCmd;
                }
                result.setOpCode(packet.getOpCode());
                result.setOpCodeSn(packet.getOpCodeSn());
                return result;
            }
            if (packet.getOpCode() == 210) {
                AckCmd customCmd = new AckCmd();
                // For opcode 210, an unmatched command packet gets neither status nor payload.
                if (packet.getPacketType() == 0) {
                    customCmd.setStatus(packet.getSeq());
                    if (data != null && data.length > 0) {
                        PacketPayload payload = new PacketPayload();
                        payload.setRawData(data);
                        customCmd.setResponse(payload);
                    }
                }
                customCmd.setOpCode(packet.getOpCode());
                customCmd.setOpCodeSn(packet.getOpCodeSn());
                return customCmd;
            }
        } else {
            // A registered command takes its status only from response packets, but any non-empty
            // data is attached as its payload whatever the packet type.
            if (packet.getOpCode() == 4) {
                SpeechCmd cmd = (SpeechCmd) command;
                if (packet.getPacketType() == 0) {
                    cmd.setStatus(packet.getSeq());
                }
                if (data != null && data.length > 0) {
                    LinkInfoResponse payload = new LinkInfoResponse();
                    payload.setRawData(data);
                    cmd.setResponse(payload);
                }
                return cmd;
            }
            if (packet.getOpCode() == 5) {
                SpeechStopCmd stopCmd = (SpeechStopCmd) command;
                if (packet.getPacketType() == 0) {
                    stopCmd.setStatus(packet.getSeq());
                }
                if (data != null && data.length > 0) {
                    PacketPayload payload = new PacketPayload();
                    payload.setRawData(data);
                    stopCmd.setResponse(payload);
                }
                return stopCmd;
            }
            if (packet.getOpCode() == 210) {
                AckCmd customCmd = (AckCmd) command;
                if (packet.getPacketType() == 0) {
                    customCmd.setStatus(packet.getSeq());
                }
                if (data != null && data.length > 0) {
                    PacketPayload payload = new PacketPayload();
                    payload.setRawData(data);
                    customCmd.setResponse(payload);
                }
                return customCmd;
            }
        }
        // Reached only for an opcode other than 4, 5 and 210, and toCommand sends only those three
        // here.
        return null;
    }

    /**
     * Opcode 9 uses the same request layout as opcode 8, with CompositeParam. Response data is not
     * attached, and only the sequence byte is kept as status.
     */
    private static BaseCommand convertToUpdateSysInfoCmd(BaseCommand command, Packet packet) {
        byte[] data = packet.getData();
        BaseCommand result;
        if (command == null) {
            if (packet.getPacketType() == 1) {
                CompositeParam param;
                if (data != null && data.length > 0) {
                    byte function = data[0];
                    int itemLen = data.length - 1;
                    byte[] itemBytes = new byte[itemLen];
                    if (itemLen > 0) {
                        System.arraycopy(data, 1, itemBytes, 0, itemLen);
                    }
                    param = new CompositeParam(function, SysInfoUtil.parseSysItems(itemBytes));
                } else {
                    LogUtil.e(TAG, "-convertToUpdateSysInfoCmd- param error : not enough data.");
                    param = new CompositeParam((byte) -1, new ArrayList<>());
                }
                result = new UpdateSysInfoCmd(param);
            } else {
                result = new UpdateSysInfoCmd(new CompositeParam((byte) -1, new ArrayList<>()));
                result.setStatus(packet.getSeq());
            }
            result.setOpCode(packet.getOpCode());
            result.setOpCodeSn(packet.getOpCodeSn());
        } else {
            result = (UpdateSysInfoCmd) command;
            result.setStatus(packet.getSeq());
        }
        return result;
    }

    /**
     * Splits received bytes into frame bodies and parses each into a Packet. Bytes left over from
     * the previous call are prepended first, and a frame cut off at the end of this chunk is
     * cached for the next call. Returns null when nothing was parsed; null or empty input also
     * leaves any pending bytes in place.
     */
    public static ArrayList<Packet> parseReceiveData(byte[] data) {
        ArrayList<Packet> list = null;
        if (data != null && data.length > 0) {
            int length = data.length;
            byte[] buffer;
            // pendingLength is cleared right after merging, so a pending tail is used once, and
            // cacheRemainder may set it again below.
            if (pendingLength > 0) {
                // 拼接上次缓存的不完整数据
                buffer = new byte[pendingLength + length];
                System.arraycopy(pendingData, 0, buffer, 0, pendingLength);
                System.arraycopy(data, 0, buffer, pendingLength, length);
                length += pendingLength;
                pendingLength = 0;
            } else {
                // Works on a copy of the caller's array.
                buffer = data.clone();
            }
            list = new ArrayList<>();
            int offset = 0;
            // 帧头之后第一个字节的位置
            int bodyIndex = -1;
            // Each pass looks for a head at or after offset, checks the length and tail, and then
            // either parses the frame or moves offset on.
            while (offset < length) {
                // 查找帧头 FE DC BA，不完整的帧头缓存到下次
                for (int i = offset; i < length; i++) {
                    if (buffer[i] != (byte) 0xFE) continue;
                    // A head cut off at the end of the buffer, as FE, FE DC or FE DC BA with
                    // nothing after it, is cached from its first byte, and the search stops there.
                    if (i + 1 >= length) {
                        cacheRemainder(buffer, i, length - i);
                        break;
                    }
                    if (buffer[i + 1] != (byte) 0xDC) continue;
                    if (i + 2 >= length) {
                        cacheRemainder(buffer, i, length - i);
                        break;
                    }
                    if (buffer[i + 2] != (byte) 0xBA) continue;
                    if (i + 3 < length) {
                        bodyIndex = i + 3;
                    } else {
                        cacheRemainder(buffer, i, length - i);
                    }
                    break;
                }
                // When no complete head has been found, scanning stops, and the bytes scanned past
                // are not kept.
                if (bodyIndex <= 0) {
                    LogUtil.w(TAG, " not find head data : ");
                    break;
                }
                // paramStart skips the flag, opcode and two length bytes. If those four bytes are
                // not all present, everything from the FE onward is cached and the loop ends.
                int paramStart = bodyIndex + 4;
                if (paramStart > length) {
                    int headStart = bodyIndex - 3;
                    cacheRemainder(buffer, headStart, length - headStart);
                    offset = length;
                    continue;
                }
                byte[] lenBytes = new byte[2];
                System.arraycopy(buffer, bodyIndex + 2, lenBytes, 0, 2);
                // The length bytes sit at bodyIndex + 2 and bodyIndex + 3 and are decoded by
                // ByteUtil.twoBytesToInt.
                int paramLen = ByteUtil.twoBytesToInt(lenBytes[0], lenBytes[1]);
                // A length above maxDataLength is not treated as a frame, and the scan moves on.
                if (paramLen > maxDataLength) {
                    offset += bodyIndex;
                    continue;
                }
                // endIndex is where the EF must be. With the head at index 0 and paramLen 3,
                // bodyIndex is 3, paramStart 7 and endIndex 10, so 11 bytes are needed. With fewer
                // bytes, the frame is cached from its FE for the next chunk.
                int endIndex = paramStart + paramLen;
                if (endIndex + 1 > length) {
                    int headStart = bodyIndex - 3;
                    cacheRemainder(buffer, headStart, length - headStart);
                    offset = length;
                    continue;
                }
                // A wrong tail byte means the match was not a frame, so offset moves by one and
                // the search resumes.
                if (buffer[endIndex] != (byte) 0xEF) {
                    offset++;
                    continue;
                }
                // parsePacket gets the body without head and tail: four header bytes plus paramLen
                // parameter bytes. A body it rejects is dropped, but the scan still continues
                // after this frame.
                int packetLen = paramLen + 4;
                byte[] packetBytes = new byte[packetLen];
                System.arraycopy(buffer, bodyIndex, packetBytes, 0, packetLen);
                Packet packet = parsePacket(packetBytes);
                if (packet != null) {
                    list.add(packet);
                }
                // The next search starts right after the EF, and bodyIndex is reset so that the
                // next pass must find a new head.
                offset = endIndex + 1;
                bodyIndex = -1;
            }
        }
        // An empty list is turned into null, so callers test for null rather than size.
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    public static int getMaxDataLength() {
        return maxDataLength;
    }

    /**
     * Formats exactly six bytes as upper-case hex pairs joined by colons, so
     * {0x0A,0x1B,0x2C,0x3D,0x4E,0x5F} gives 0A:1B:2C:3D:4E:5F. Null or any other length gives an
     * empty string.
     */
    public static String bytesToMacString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        if (bytes != null && bytes.length == 6) {
            for (int i = 0; i < bytes.length; i++) {
                // The & 0xff stops the shift from sign-extending bytes of 0x80 and above, so the
                // high-nibble index stays within 0 to 15.
                sb.append(HEX_DIGITS[(bytes[i] & 0xff) >> 4]);
                sb.append(HEX_DIGITS[bytes[i] & 0xf]);
                if (i != bytes.length - 1) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }
}
