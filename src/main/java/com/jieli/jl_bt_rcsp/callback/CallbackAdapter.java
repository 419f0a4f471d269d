/*
 * Gives empty bodies for eleven of EventListener's thirteen callbacks, so a listener overrides
 * only the events it cares about. onEvent and onFileData get no body here, which is why the class
 * is abstract: every subclass must still implement those two. Each default body ignores its
 * arguments, so an event that no subclass overrides is dropped without notice.
 */
package com.jieli.jl_bt_rcsp.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.EmptyCommand;
import com.jieli.jl_bt_rcsp.data.model.event.AttrChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.FunctionChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NoticeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.NotifyInfo;

/**
 * @ClassName: CallbackAdapter
 * @Description: 事件回调适配器
 */
public abstract class CallbackAdapter implements EventListener {

    @Override
    public void onPacketResult(BluetoothDevice device, CommandBase basePacket) {

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onDeviceData(BluetoothDevice device, EmptyCommand emptyCommand) {

    }

    @Override
    public void onResponse(NotifyInfo responseCommand) {

    }

    @Override
    public void onCommand(FunctionChangeEvent functionChangeEvent) {

    }

    @Override
    public void onStatusByte(byte status) {

    }

    @Override
    public void onStatusChanged(NoticeEvent changeEvent) {

    }

    @Override
    public void onNotify(AttrChangeEvent rcspEvent) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onStateReset() {

    }

    @Override
    public void onError(BaseError error) {

    }
}
