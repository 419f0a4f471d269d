/*
 * Handles the reply to RcspDevice.readButtonInfo. On a successful opcode-193 reply it stores the
 * response's version on the device, builds a map from key names "1" to "6" to function values, and
 * sends that map plus the in-ear and sleep flags to the HeadsetCallback. Both outcomes clear the
 * device's commandPending flag.
 */
package app.device.rcsp;

import android.util.Log;

import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.ReadFileInfo;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按键功能监听器，处理设备返回的按键配置信息
 */
class ButtonFunctionListener implements ResponseListener {
    final RcspDevice device;

    ButtonFunctionListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void onFailure(BaseError e) {
        // Cleared on failure as well as success, so a failed read does not leave the flag set.
        device.commandPending = false;
        Log.e("JLWatch", "onCommandError " + e.getMessage());
    }

    @Override
    public void onSuccess(CommandBase cmd) {
        device.commandPending = false;
        Log.e("JL_info", "onCommandResponse " + cmd);
        // Any other status or opcode is ignored once the flag is cleared, and nothing reaches the
        // listener.
        if (cmd.getStatus() == 0 && cmd.getOpCode() == 193) {
            ReadFileInfo readFileInfo = (ReadFileInfo) cmd;
            ReadFileInfoResponse response = readFileInfo.getResponse();
            if (response != null) {
                // Assigned even when it is null or empty and even with no listener set;
                // DeviceEventAdapter.onFileData keeps the old value in that case.
                device.version = response.getVersion();
                // A fresh map is built per reply, so a key absent from this reply is simply
                // missing rather than kept from before.
                HashMap keys = new HashMap();
                ArrayList<ReadFileInfoResponse.KeySetting> keyConfigList =
                    (ArrayList<ReadFileInfoResponse.KeySetting>) (ArrayList) response.getKeySettings();

                for (ReadFileInfoResponse.KeySetting keyConfig : keyConfigList) {
                    // toByte keeps the low 8 bits and the int cast below sign-extends, so a
                    // function of 3 is stored as 3, 255 as -1 and 256 as 0.
                    byte value = device.toByte(keyConfig.getFunction());

                    // key name from the config's side and action values; other combinations are skipped
                    String keyName;

                    // The side selects the set (1 gives odd names, 2 gives even names) and the action picks 1
                    // to 3 within it, e.g. c=2, a=3 gives "6".
                    if (keyConfig.getSide() == 1) {
                        switch (keyConfig.getAction()) {
                            case 1:
                                keyName = "1";
                                break;
                            case 2:
                                keyName = "3";
                                break;
                            case 3:
                                keyName = "5";
                                break;
                            default:
                                continue;
                        }
                    } else if (keyConfig.getSide() == 2) {
                        switch (keyConfig.getAction()) {
                            case 1:
                                keyName = "2";
                                break;
                            case 2:
                                keyName = "4";
                                break;
                            case 3:
                                keyName = "6";
                                break;
                            default:
                                continue;
                        }
                    } else {
                        continue;
                    }
                    // If two settings share a side and action, the later one in the list
                    // overwrites the earlier.
                    keys.put(keyName, (int) value);
                }

                if (device.listener != null) {
                    device.listener.onButtonFunctionChange(device.device.getAddress(), keys);
                    device.listener.onRuerChange(device.device.getAddress(), response.getInEar() == 1);
                    device.listener.onSleepChange(device.device.getAddress(), response.getSleep() == 1);
                }

                Log.e("JL_info", "onCommandResponse " + response.toString());
            }
        }
    }
}
