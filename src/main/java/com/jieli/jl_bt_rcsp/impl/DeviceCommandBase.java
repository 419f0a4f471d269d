/*
 * Turns raw Bluetooth data and connection changes into protocol commands and listener
 * notifications for the current device. Outgoing requests go through sendCommand, which checks the
 * link, numbers the command, registers it in PacketResponseCache and queues it on the
 * PacketDispatcher. Incoming bytes are queued to the same dispatcher by feedReceivedData. Packets
 * handed to sendPacket go to handleReceivedData, which chooses a notify method by opcode, response
 * flag and status. On connection, handleDeviceConnected fetches target info, retrying while the
 * device reports busy, and syncs the clock. On disconnection, the dispatcher and device manager
 * are released and fetched again lazily on next use.
 */
package com.jieli.jl_bt_rcsp.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.jl_bt_rcsp.model.AttrBean;
import com.jieli.jl_bt_rcsp.model.DataInfo;
import com.jieli.jl_bt_rcsp.model.DeviceStatus;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.BasePacket;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.command.EmptyCommand;
import com.jieli.jl_bt_rcsp.data.model.command.GetDeviceStatus;
import com.jieli.jl_bt_rcsp.data.model.command.ReadFileInfo;
import com.jieli.jl_bt_rcsp.data.model.command.SendNotification;
import com.jieli.jl_bt_rcsp.data.model.command.SetEqualizer;
import com.jieli.jl_bt_rcsp.data.model.command.SetLedMode;
import com.jieli.jl_bt_rcsp.data.model.command.SetPlaybackMode;
import com.jieli.jl_bt_rcsp.data.model.command.SetTimeCommand;
import com.jieli.jl_bt_rcsp.data.model.event.AttrChangeEvent;
import com.jieli.jl_bt_rcsp.data.model.event.SettingParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.LedModeParam;
import com.jieli.jl_bt_rcsp.data.model.parameter.PlaybackModeParam;
import com.jieli.jl_bt_rcsp.data.model.response.DeviceStatusResponse;
import com.jieli.jl_bt_rcsp.data.model.response.EqualizerResponse;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;
import com.jieli.jl_bt_rcsp.data.model.response.TimeResponse;
import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.constant.SupportedCommands;
import com.jieli.jl_bt_rcsp.dispatch.DeviceManager;
import com.jieli.jl_bt_rcsp.dispatch.PacketConverter;
import com.jieli.jl_bt_rcsp.dispatch.PacketDispatcher;
import com.jieli.jl_bt_rcsp.dispatch.PacketResponseCache;
import com.jieli.jl_bt_rcsp.util.AppHelper;
import com.jieli.jl_bt_rcsp.util.ByteUtil;
import com.jieli.jl_bt_rcsp.util.CommandFactory;
import com.jieli.jl_bt_rcsp.util.DeviceUtil;
import com.jieli.jl_bt_rcsp.util.Logger;
import com.jieli.jl_bt_rcsp.util.ParamUtil;

import java.util.Calendar;
import java.util.List;

public abstract class DeviceCommandBase extends BluetoothBase {
    private PacketDispatcher commandSender;
    private DeviceManager deviceManager;
    /**
     * Handles the reply to the target-info request sent by handleDeviceConnected. retryCount lives
     * in this single listener instance, so it counts consecutive busy replies across retries and
     * is reset by every other outcome.
     */
    private final ResponseListener commandCallback = new ResponseListener() {
        int retryCount = 0;
        @Override
        public void onFailure(BaseError error) {
            error.setMessage("Gain Device Info is failed. reason : " + error.getMessage());
            notifyError(error);
        }

        @Override
        public void onSuccess(CommandBase command) {
            int status = command.getStatus();
            switch (status) {
                // Status 0 casts the reply to SetTimeCommand, so this listener only works with
                // commands whose reply has that type. It stores the info, reports its status byte,
                // and signals connected only when the state is 1.
                case 0:
                    retryCount = 0;
                    SetTimeCommand infoCommand = (SetTimeCommand) command;
                    TimeResponse info = infoCommand.getResponse();
                    if (info != null) {
                        getDeviceManager().updateDeviceInfo(getDevice(), info);
                        notifyDeviceByte(info.getStatusByte());
                        if (info.getState() == 1) {
                            notifyConnected(getDevice());
                        }
                    } else {
                        BaseError error = new BaseError(3, 12292, "Device Info is null.");
                        error.setCode(command.getOpCodeSn());
                        notifyError(error);
                    }
                    break;
                // Busy device: the first busy reply sets retryCount to 1 and the second to 2, and
                // each schedules handleDeviceConnected again after 500 ms. The third reaches 3,
                // stops retrying and reports error 12290. Each retry also calls syncDeviceTime
                // again.
                case 3:
                    retryCount++;
                    if (retryCount < 3) {
                        AppHelper.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleDeviceConnected(getDevice());
                            }
                        }, 500);
                    } else {
                        retryCount = 0;
                        BaseError error = new BaseError(3, 12290, "The device is busy.");
                        error.setCode(command.getOpCodeSn());
                        notifyError(error);
                    }
                    break;
                default:
                    retryCount = 0;
                    BaseError error = new BaseError(3, 12292, "Device processing command failed.Status : " + status);
                    error.setCode(command.getOpCodeSn());
                    notifyError(error);
                    break;
            }
        }
    };

    public DeviceCommandBase(Context context) {
        super(context);
    }

    /**
     * Wraps the bytes as a type 1 DataInfo (sendCommand uses type 0 for outgoing packets) and
     * queues them on the dispatcher, obtaining one if it was released. A null device or null data
     * is only logged.
     */
    public void feedReceivedData(BluetoothDevice device, byte[] data) {
        if (device == null || data == null) {
            Logger.error(tag, "callbackReceiveDeviceData :: param is error.");
            return;
        }
        DataInfo info = new DataInfo();
        info.setType(1); //接收到的数据包
        info.setRecvData(data);
        getCommandSender().addRecvPacket(info);
    }

    private void releaseCommandSender() {
        if (commandSender != null) {
            commandSender.release();
            commandSender = null;
        }
    }

    private void releaseDeviceManager() {
        if (deviceManager != null) {
            deviceManager.release();
            deviceManager = null;
        }
    }

    /**
     * Fetched lazily, so after releaseCommandSender the next send or receive obtains a dispatcher
     * again through getInstance(this).
     */
    private PacketDispatcher getCommandSender() {
        if (commandSender == null) {
            commandSender = PacketDispatcher.getInstance(this);
        }
        return commandSender;
    }


    private DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            deviceManager = DeviceManager.getInstance();
        }
        return deviceManager;
    }

    /**
     * Each attribute is handled by the function byte. Function -1 handles type 1 (notice, built
     * with the stored device info), type 4 (setting) and type 6 (first data byte as status byte).
     * Function 1 handles type 0 (attribute change), type 1 (notify info) and type 2 (function
     * change). Other functions, other types and null entries are skipped, and null converter
     * results are dropped by the notify methods.
     */
    private void handleEventList(byte function, List<AttrBean> list) {
        if (list == null) return;
        for (AttrBean attr : list) {
            if (attr == null) continue;
            switch (function) {
                case -1:
                    switch (attr.getType()) {
                        case 1: {
                            notifyNotice(PacketConverter.toNoticeEvent(attr, getDeviceManager().getDeviceInfo(getDevice())));
                            break;
                        }
                        case 4: {
                            notifySettingChanged(PacketConverter.toSettingParam(attr));
                            break;
                        }
                        case 6: {
                            byte[] data = attr.getAttrData();
                            // A missing or empty payload for type 6 yields no notification.
                            if (data != null && data.length > 0) {
                                notifyDeviceByte(data[0]);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (attr.getType()) {
                        case 1:
                            notifyInfo(PacketConverter.toNotifyInfo(attr));
                            break;
                        case 0: {
                            AttrChangeEvent event = PacketConverter.toAttrChangeEvent(attr);
                            Logger.debug(tag, "handleAttrChange : " + event);
                            notifyAttrChanged(event);
                            break;
                        }
                        case 2:
                            notifyFunctionChanged(PacketConverter.toFunctionChangeEvent(attr));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A device with no stored status or no target info gets a target-info request, answered by
     * commandCallback. A device that already has it and that DeviceManager marks connected is
     * reported connected at once. In both cases the clock sync below is also sent.
     */
    private void handleDeviceConnected(BluetoothDevice device) {
        if (device == null) return;
        DeviceStatus deviceStatus = getDeviceManager().getDeviceStatus(device);
        Logger.debug(tag, "handleDeviceConnectedEvent :: " + deviceStatus);
        if (deviceStatus == null || deviceStatus.getTargetInfo() == null) {
            sendCommand(CommandFactory.createTargetInfoCommand(-1), 2000, commandCallback); //更新设备相关信息
        } else if (getDeviceManager().isConnected(device)) {
            notifyConnected(device);
        }
        syncDeviceTime();
    }

    /**
     * removeDevice runs before releaseDeviceManager, so the device is removed from the manager
     * instance that is then released.
     */
    private void handleDeviceDisconnected(BluetoothDevice device) {
        releaseCommandSender();
        getDeviceManager().removeDevice(device);
        releaseDeviceManager();
    }

    /**
     * A packet the converter cannot turn into a command is reported as error 12293, with the
     * packet opcode as the error code.
     */
    private void handleReceivedData(BluetoothDevice device, BasePacket packet) {
        CommandBase command = PacketConverter.toCommand(packet);
        if (command != null) {
            int opCode = packet.getOpCode();
            int hasResponse = packet.getHasResponse();
            // Opcode 1 is forwarded as an event whatever the response flag says.
            if (opCode == 1) { //event command
                notifyDeviceEvent(device, (EmptyCommand) command);
            } else if (hasResponse == 1) {
                if (SupportedCommands.getCodes().contains(opCode)) {
                    notifyDeviceCommand(device, command);
                    switch (opCode) {
                        case 9: {
                            SetLedMode ledMode = (SetLedMode) command;
                            LedModeParam param = ledMode.getParam();
                            List<AttrBean> list = param.getAttrList();
                            handleEventList(param.getFunction(), list);
                            break;
                        }
                        case 196: {
                            SetPlaybackMode playbackMode = (SetPlaybackMode) command;
                            PlaybackModeParam modeParam = playbackMode.getModeParam();
                            if (modeParam != null) {
                                // Mode 0 queries again with type -1 and no listener, so a failure
                                // goes to notifyError. Mode 1 signals ready, mode 2 sends the
                                // clock again, and other modes are ignored.
                                switch (modeParam.getMode()) {
                                    case 0: {
                                        queryByType(-1, null);
                                        break;
                                    }
                                    case 1: {
                                        notifyReady();
                                        break;
                                    }
                                    case 2: {
                                        syncDeviceTime();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                        case 194: {
                            SendNotification sendNotification = (SendNotification) command;
                            notifyDataResult(ParamUtil.parseFileInfo(sendNotification.getParam()));
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else if (command.getStatus() == 0) {
                switch (opCode) {
                    case 209: {
                        SetEqualizer setEqualizer = (SetEqualizer) command;
                        EqualizerResponse response = setEqualizer.getResponse();
                        if (response != null) {
                            // The reply's config is applied first and then stored, both through
                            // PacketConverter.
                            PacketConverter.applyConfig(response.getConfig());
                            PacketConverter.storeConfig(response.getConfig());
                        }
                        break;
                    }
                    case 9: {
                        SetLedMode ledMode = (SetLedMode) command;
                        LedModeParam param = ledMode.getParam();
                        List<AttrBean> list = param.getAttrList();
                        handleEventList(param.getFunction(), list);
                        break;
                    }
                    case 7: {
                        GetDeviceStatus deviceStatus = (GetDeviceStatus) command;
                        DeviceStatusResponse response = deviceStatus.getResponse();
                        if (response == null) break;
                        handleEventList(response.getFunction(), response.getAttrList());
                        break;
                    }
                    case 193: {
                        ReadFileInfo fileInfo = (ReadFileInfo) command;
                        ReadFileInfoResponse data = fileInfo.getResponse();
                        // File info is saved only when its list is non-empty, but the result is
                        // passed on either way. A null response produces no notification because
                        // notifyDataResult drops null.
                        if (data != null && data.getFileList() != null && data.getFileList().size() > 0) {
                            getDeviceManager().saveFileInfo(device, data);
                        }
                        notifyDataResult(data);
                        break;
                    }
                    default:
                        break;
                }

            }
        } else {
            BaseError error = new BaseError(3, 12293, "parse data error");
            error.setCode(packet.getOpCode());
            notifyError(error);
        }
    }

    /**
     * When a listener is given, the error goes to it on the main thread; otherwise it goes to
     * every registered listener through notifyError. A null error is dropped.
     */
    private void deliverError(ResponseListener listener, BaseError error) {
        if (error == null) return;
        if (listener != null) {
            postErrorCallback(listener, error);
        } else {
            notifyError(error);
        }
    }

    /**
     * Sends the current time as whole seconds to custom command 7; for example, 1,700,000,123,456
     * ms becomes 1,700,000,123 before intToBytes. The result is only logged.
     */
    private void syncDeviceTime() {
        sendCustomCommand(7,
                ByteUtil.intToBytes((int) (Calendar.getInstance().getTimeInMillis() / 1000)), new ResponseListener() {
                    @Override
                    public void onFailure(BaseError error) {
                        Logger.error(tag, "updateDeviceTime : onErrCode >> " + error);
                    }

                    @Override
                    public void onSuccess(CommandBase resultCmd) {
                        Logger.debug(tag, "updateDeviceTime : " + resultCmd);
                    }
                });
    }

    private void postErrorCallback(final ResponseListener listener, final BaseError error) {
        if (listener == null || error == null) return;
        AppHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }

    /**
     * The query wrappers differ only in the command CommandFactory builds. Each uses a 2000 ms
     * timeout and passes the listener straight to sendCommand, so a null listener sends failures
     * to notifyError.
     */
    public void queryState(final ResponseListener listener) {
        sendCommand(CommandFactory.createQueryCommand(2), 2000, listener);
    }

    /**
     * A null param fails with error 4097 before anything is sent.
     */
    public void writeSetting(SettingParam param, ResponseListener listener) {
        if (param == null) {
            deliverError(listener, new BaseError(1, 4097, "param is null."));
            return;
        }
        sendCommand(CommandFactory.createSettingCommand(param.getType(), param.getValue()), 2000, listener);
    }

    public void queryByType(int type, ResponseListener listener) {
        sendCommand(CommandFactory.createTypeQueryCommand(type), 2000, listener);
    }

    public void queryInfo(ResponseListener listener) {
        sendCommand(CommandFactory.createQueryCommand(1), 2000, listener);
    }

    public void queryDeviceStatus(ResponseListener listener) {
        sendCommand(CommandFactory.createDeviceStatusCommand(), 2000, listener);
    }

    public void sendCustomCommand(int op, byte[] data, ResponseListener listener) {
        sendCommand(CommandFactory.createCustomCommand(op, data), 2000, listener);
    }

    /**
     * Checks run in order: no device or no connection gives 4114, and a null command gives 4097.
     * Otherwise the command gets the next sequence number and is added to PacketResponseCache
     * before conversion, so it is added even when conversion then fails with 12292. The queued
     * DataInfo carries type 0, the timeout and the listener for the dispatcher.
     */
    public void sendCommand(CommandBase command, int timeoutMs, ResponseListener listener) {
        BluetoothDevice device = getDevice();
        if (device == null || !DeviceUtil.isDeviceConnected(device)) {
            deliverError(listener, new BaseError(1, 4114, "The device is not connected."));
            return;
        }
        if (command != null) {
            command.setOpCodeSn(DeviceUtil.nextSequence());
            PacketResponseCache.getInstance().addResponse(command);
            BasePacket packet = PacketConverter.toPacket(command, 1);
            if (packet != null) {
                DataInfo dataInfo = new DataInfo();
                dataInfo.setType(0);
                dataInfo.setBasePacket(packet);
                dataInfo.setTimeoutMs(timeoutMs);
                dataInfo.setCallback(listener);
                getCommandSender().addSendPacket(dataInfo);
            } else {
                BaseError error = new BaseError(3, 12292, "unknown cmd : " + command);
                error.setOpCode(command.getOpCodeSn());
                deliverError(listener, error);
            }
        } else {
            deliverError(listener, new BaseError(1, 4097, "cmd is null.."));
        }
    }

    /**
     * Unregisters the adapter receiver and drops the dispatcher and manager. A later sendCommand
     * or feedReceivedData obtains them again, but the receiver is not re-registered.
     */
    public void releaseResources() {
        unregisterAdapterReceiver();
        releaseCommandSender();
        releaseDeviceManager();
    }

    /**
     * Entry point for parsed packets under the DeviceTransport interface; a null device or packet
     * is logged and ignored.
     */
    @Override
    public void sendPacket(BluetoothDevice device, BasePacket packet) {
        if (device == null || packet == null) {
            Logger.error(tag, "receiveDataFromDevice ::  param is error.");
            return;
        }
        handleReceivedData(device, packet);
    }

    @Override
    public void reportError(BaseError error) {
        notifyError(error);
    }

    /**
     * Does the same cleanup as BluetoothBase.finalize, which then runs through super; the second
     * unregister is a no-op.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterAdapterReceiver();
        super.finalize();
    }

    /**
     * Statuses 1 and 4 start the connected flow, and 0 and 2 the disconnected teardown. Other
     * values are only logged.
     */
    public void onDeviceConnectionChanged(BluetoothDevice device, int status) {
        Logger.debug(tag, "callbackBtDeviceConnection :: " + DeviceUtil.deviceToString(device) + ", status : " + status);
        switch (status) {
            case 1:
            case 4: {
                handleDeviceConnected(device);
                break;
            }
            case 0:
            case 2: {
                handleDeviceDisconnected(device);
                break;
            }
            default:
                break;
        }
    }
}
