/*
 * Handles the reply to RcspDevice.updateBattery: a successful opcode-193 reply is read as
 * ReadFileInfo, and its left, right and box battery levels, charging flags, in-ear flag and sleep
 * flag go to the device's HeadsetCallback. Failures are only logged, and nothing is reported when
 * the response or the listener is null.
 */
package app.device.rcsp;

import android.util.Log;

import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.ReadFileInfo;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;

/**
 * 电池信息监听器，处理设备返回的电池信息数据
 */
class BatteryListener implements ResponseListener {
    final RcspDevice device;

    BatteryListener(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void onFailure(BaseError e) {
        Log.e("QCYConnectManager", "error");
        Log.e("JLDevice", "onCommandError " + e.getMessage());
    }

    @Override
    public void onSuccess(CommandBase cmd) {
        // Only a status-0 reply with opcode 193 goes further; anything else is dropped without a
        // log.
        if (cmd.getStatus() != 0 || cmd.getOpCode() != 193) {
            return;
        }

        ReadFileInfo readFileInfo = (ReadFileInfo) cmd;
        ReadFileInfoResponse info = readFileInfo.getResponse();

        Log.e("QCYConnectManager", "updateBattery1");
        if (info == null) return;
        Log.e("QCYConnectManager", "updateBattery2");

        if (device.listener != null) {
            Log.e("QCYConnectManager", "updateBattery3");
            device.listener.onBatteryChange(
                device.device.getAddress(),
                info.getLeftBattery(),
                info.getRightBattery(),
                info.getBoxBattery(),
                info.isLeftCharging(),
                info.isRightCharging(),
                info.isBoxCharging()
            );

            // The in-ear and sleep flags are true only when the raw value is exactly 1, so 0 or 2
            // both read as false.
            device.listener.onRuerChange(device.device.getAddress(), info.getInEar() == 1);
            device.listener.onSleepChange(device.device.getAddress(), info.getSleep() == 1);
        }
    }
}
