package com.jieli.jl_bt_rcsp.callback;

import android.bluetooth.BluetoothDevice;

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
 * @ClassName: EventListener
 * @Description: 事件监听器
 */
public interface EventListener {

    /**
     * 单个包的回调
     * @param device 设备
     * @param basePacket 数据包
     */
    void onPacketResult(BluetoothDevice device, CommandBase basePacket);

    /**
     * 设备连接状态变换回调
     * @param isConnected 是否连接
     */
    void onConnectionChanged(boolean isConnected);
    /**
     * 接收设备发送的数据
     * @param device 设备
     * @param emptyCommand 数据
     */
    void onDeviceData(BluetoothDevice device, EmptyCommand emptyCommand);

    /**
     * 设备响应
     * @param responseCommand 响应包
     */
    void onResponse(NotifyInfo responseCommand);

    /**
     * 设备发送过来的命令
     * @param functionChangeEvent 操作类型
     */
    void onCommand(FunctionChangeEvent functionChangeEvent);

    /**
     * 设备状态变化
     * @param changeEvent 事件变化值
     */
    void onStatusChanged(NoticeEvent changeEvent);

    /**
     * 设备部分数据变化
     * @param rcspEvent 具体数据
     */
    void onNotify(AttrChangeEvent rcspEvent);

    /**
     * 设备断开连接
     * @param device 设备
     */
    void onDeviceDisconnected(BluetoothDevice device);
    /**
     * 状态重置
     */
    void onStateReset();

    /**
     * 错误回调
     *
     * @param error 错误类
     */
    void onError(BaseError error);

    /**
     * 设置参数变化的回调
     *
     * @param param 设置参数
     */
    void onEvent(SettingParam param);

    /**
     * 状态字节变化
     *
     * @param statusByte 状态值
     */
    void onStatusByte(byte statusByte);

    /**
     * 文件数据
     *
     * @param responseBean 数据
     */
    void onFileData(ReadFileInfoResponse responseBean);

}
