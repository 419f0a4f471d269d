/*
 * Receives device events from the RCSP library for one RcspDevice. Most overrides keep the
 * CallbackAdapter behaviour by calling super and then only log. Two change state without calling
 * super: onFileData stores a non-empty version on the device, and onEvent clears the EQ pending
 * flag that readEqInfo checks and reports the EQ setting to the HeadsetCallback. RcspDevice
 * registers it in its constructor and removes it in destroy.
 */
package app.device.rcsp;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jieli.jl_bt_rcsp.callback.CallbackAdapter;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.EmptyCommand;
import com.jieli.jl_bt_rcsp.data.model.event.AttrChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.FunctionChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NoticeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NotifyInfo;
import com.jieli.jl_bt_rcsp.data.model.event.SettingParam;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;

/**
 * RCSP设备事件适配器，处理设备事件回调
 */
class DeviceEventAdapter extends CallbackAdapter {
    final RcspDevice device;

    DeviceEventAdapter(RcspDevice device) {
        this.device = device;
    }

    @Override
    public void onPacketResult(BluetoothDevice device, CommandBase cmd) {
        // In this and the other overrides with a BluetoothDevice parameter, device names that
        // parameter and hides the RcspDevice field.
        super.onPacketResult(device, cmd);
        Log.e("JLDevice", "onDeviceCommand");
    }

    @Override
    public void onStateReset() {
        super.onStateReset();
        Log.e("JLDevice", "onAdvNeedReboot");
    }

    @Override
    public void onCommand(FunctionChangeEvent info) {
        super.onCommand(info);
    }

    @Override
    public void onNotify(AttrChangeEvent music) {
        super.onNotify(music);
        Log.e("JLDevice", "onMusicChange");
    }

    @Override
    public void onFileData(ReadFileInfoResponse response) {
        String newVersion = response.getVersion();
        // 如果新版本有效，则更新版本
        if (newVersion != null && !newVersion.isEmpty()) {
            // A null or empty version leaves the earlier value, for example one stored by
            // ButtonFunctionListener.
            device.version = newVersion;
        }

        Log.e("JL_info", "onAdvChange = " + response);
    }

    @Override
    public void onConnectionChanged(boolean state) {
        super.onConnectionChanged(state);
        Log.e("JLDevice", "onAdapterStatus");
    }

    @Override
    public void onError(BaseError e) {
        super.onError(e);
        Log.e("JLDevice", "onError");
    }

    @Override
    public void onStatusChanged(NoticeEvent volume) {
        super.onStatusChanged(volume);
        Log.e("JLDevice", "VolumeChange = " + volume);
    }

    @Override
    public void onDeviceData(BluetoothDevice device, EmptyCommand cmd) {
        super.onDeviceData(device, cmd);
        Log.e("JLDevice", "onDeviceDataCmd");
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        super.onDeviceDisconnected(device);
        Log.e("JLDevice", "onMandatoryUpgrade");
    }

    @Override
    public void onStatusByte(byte data) {
        super.onStatusByte(data);
        Log.e("JLDevice", "onDeviceModeChange");
    }

    @Override
    public void onEvent(SettingParam val) {
        Log.e("JLWatch", "得到EQ数据");
        // Clearing the flag lets the next readEqInfo call query again at once instead of waiting
        // out its 1000 ms window.
        device.eqQueryPending = false;
        if (device.listener != null) {
            // The second and fourth arguments are fixed zeros; only the type and the raw value
            // come from the event.
            device.listener.onEQDataChange(device.device.getAddress(), 0, val.getType(), 0, val.getValue());
        }
        Log.e("write EQ", "onEqChange = " + com.inuker_qcy.bluetooth.library.o.b_2.a(val.getValue()));
        Log.e("JLDevice", "onEqChange = " + val);
    }

    @Override
    public void onResponse(NotifyInfo val) {
        super.onResponse(val);
        Log.e("JLDevice", "onMusicStatusChange");
    }
}
