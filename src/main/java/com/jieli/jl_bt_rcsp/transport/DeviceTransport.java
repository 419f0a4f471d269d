package com.jieli.jl_bt_rcsp.transport;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;

/**
 * @ClassName: DeviceTransport
 * @Description: 模块的通信通道接口，定义了设备交互的能力。
 */
public interface DeviceTransport {

    /**
     * 发送原始数据
     *
     * @param device 蓝牙设备
     * @param data   发送的数据
     * @return 是否发送成功
     */
    boolean sendData(BluetoothDevice device, byte[] data);

    /**
     * 处理接收到的协议包
     *
     * @param device 蓝牙设备
     * @param basePacket      接收到的数据包
     */
    void sendPacket(BluetoothDevice device, BasePacket basePacket);

    /**
     * 报告一个处理错误
     *
     * @param baseError 错误对象
     */
    void reportError(BaseError baseError);

    /**
     * PacketDispatcher passes the value returned here as the device argument of every sendData and
     * sendPacket call it makes.
     */
    BluetoothDevice getDevice();

}
