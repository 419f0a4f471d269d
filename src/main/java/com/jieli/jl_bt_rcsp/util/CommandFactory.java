package com.jieli.jl_bt_rcsp.util;

import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.GetDeviceStatus;
import com.jieli.jl_bt_rcsp.data.model.command.ReadDeviceInfo;
import com.jieli.jl_bt_rcsp.data.model.command.ReadFileInfo;
import com.jieli.jl_bt_rcsp.data.model.command.SendRawData;
import com.jieli.jl_bt_rcsp.data.model.command.SetTimeCommand;
import com.jieli.jl_bt_rcsp.data.model.command.SetVolume;
import com.jieli.jl_bt_rcsp.data.model.parameter.DeviceStatusParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.RawDataParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.ReadDeviceInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.ReadFileInfoParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.TimeParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.VolumeParam;
import com.jieli.jl_bt_rcsp.model.AttrBean;

import java.util.Collections;

/**
 * Builds the commands of DeviceCommandBase's requests.
 */
public class CommandFactory {
    /** the public function of the sys info, and its EQ attribute */
    static final byte PUBLIC_FUNCTION = -1;
    static final byte ATTR_EQ = 4;

    /** target info (0x03) */
    public static SetTimeCommand createTargetInfoCommand(int mask) {
        return new SetTimeCommand(new TimeParam(mask));
    }

    /** ADV info (0xC1), the attributes of mask */
    public static CommandBase createTypeQueryCommand(int mask) {
        return new ReadFileInfo(new ReadFileInfoParam(mask));
    }

    /** all the attributes of the public function of the sys info (0x07) */
    public static CommandBase createDeviceStatusCommand() {
        // -1 as an int mask has all 32 bits set, which is how every attribute is asked for at
        // once.
        return new GetDeviceStatus(new DeviceStatusParam(PUBLIC_FUNCTION, -1));
    }

    /** sets the EQ (0x08, set sys info): its mode and band values */
    public static CommandBase createSettingCommand(byte type, byte[] value) {
        AttrBean eq = new AttrBean();
        eq.setType(ATTR_EQ);
        // The attribute data is the type byte followed by the values. For example, type 5 with a
        // 10-byte value gives 11 bytes, type first. value must not be null; an empty one gives
        // just the type byte.
        byte[] data = new byte[value.length + 1];
        data[0] = type;
        System.arraycopy(value, 0, data, 1, value.length);
        eq.setAttrData(data);
        // The command carries this one EQ attribute only, under the public function.
        return new SetVolume(new VolumeParam(PUBLIC_FUNCTION, Collections.singletonList(eq)));
    }

    /** device info (0xC0): 1 info, 2 state */
    public static CommandBase createQueryCommand(int type) {
        return new ReadDeviceInfo(new ReadDeviceInfoParam(type));
    }

    /** a custom command (0xFF) with its own opcode */
    public static CommandBase createCustomCommand(int op, byte[] data) {
        return new SendRawData(new RawDataParam(op, data));
    }
}
