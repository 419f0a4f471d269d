package app.device.rcsp;

import android.util.Log;

import com.jieli.jl_bt_rcsp.c.b.b_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按键功能监听器，处理设备返回的按键配置信息
 */
class ButtonFunctionListener implements b_2 {
    final RcspDevice device;

    ButtonFunctionListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void a(com.jieli.jl_bt_rcsp.b.a.d.a_2 e) {
        // The pending flag is cleared on both error and response, so the next command is never
        // blocked.
        device.commandPending = false;
        Log.e("JLWatch", "onCommandError " + e.b());
    }

    @Override
    public void b(com.jieli.jl_bt_rcsp.b.a.d.e_2 cmd) {
        device.commandPending = false;
        Log.e("JL_info", "onCommandResponse " + cmd);
        if (cmd.c() == 0 && cmd.a() == 193) {
            com.jieli.jl_bt_rcsp.b.a.e.e_2 readFileInfo = (com.jieli.jl_bt_rcsp.b.a.e.e_2) cmd;
            com.jieli.jl_bt_rcsp.b.a.h.a_2 response = readFileInfo.k();
            if (response != null) {
                // The version is taken from this response even when the key list turns out empty.
                device.version = response.i();
                HashMap keys = new HashMap();
                ArrayList<com.jieli.jl_bt_rcsp.b.a.h.a_2.b_2> keyConfigList =
                    (ArrayList<com.jieli.jl_bt_rcsp.b.a.h.a_2.b_2>) (ArrayList) response.h();

                for (com.jieli.jl_bt_rcsp.b.a.h.a_2.b_2 keyConfig : keyConfigList) {
                    // Narrowed to a byte and then widened back, so values 128 to 255 reach the
                    // listener as negative numbers.
                    byte value = device.toByte(keyConfig.b());

                    // key name from the config's c() and a() values; other combinations are skipped
                    String keyName;

                    // c() selects the set (1 gives odd names, 2 gives even names) and a() picks 1
                    // to 3 within it, e.g. c=2, a=3 gives "6".
                    if (keyConfig.c() == 1) {
                        switch (keyConfig.a()) {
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
                    } else if (keyConfig.c() == 2) {
                        switch (keyConfig.a()) {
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
                    // A later entry with the same key name overwrites an earlier one.
                    keys.put(keyName, (int) value);
                }

                // The listener receives an empty map when no entry matched.
                if (device.listener != null) {
                    device.listener.onButtonFunctionChange(device.device.getAddress(), keys);
                    device.listener.onRuerChange(device.device.getAddress(), response.g() == 1);
                    device.listener.onSleepChange(device.device.getAddress(), response.o() == 1);
                }

                Log.e("JL_info", "onCommandResponse " + response.toString());
            }
        }
    }
}
