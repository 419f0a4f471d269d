/*
 * Drives one firmware update as a chain of request and reply steps, each step started from the
 * previous reply through sendStep. A1 numbers each command and parks it in the pending map until a
 * reply, a timeout or a failed write removes it. receive matches replies back through that map.
 * The update's callback and the file's bytes are held from E1 until the reboot step or failUpgrade
 * clears them, and block requests are answered only while both are held.
 */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.a.a_2;
import com.jieli.jl_bt_ota.a.e_2;
import com.jieli.jl_bt_ota.b.e.b_2;
import com.jieli.jl_bt_ota.command.BlockCmd;
import com.jieli.jl_bt_ota.command.RecordCmd;
import com.jieli.jl_bt_ota.command.ReplyCmd;
import com.jieli.jl_bt_ota.command.SimpleCmd;
import com.jieli.jl_bt_ota.command.SwitchCmd;
import com.jieli.jl_bt_ota.command.TargetInfoCmd;
import com.jieli.jl_bt_ota.command.VerifyCmd;
import com.jieli.jl_bt_ota.param.FirmwareUpdateBlockParam;
import com.jieli.jl_bt_ota.param.FirmwareUpdateBlockResponseParam;
import com.jieli.jl_bt_ota.param.GetTargetInfoParam;
import com.jieli.jl_bt_ota.param.InquireUpdateParam;
import com.jieli.jl_bt_ota.param.RebootDeviceParam;
import com.jieli.jl_bt_ota.parse.CommandRegistry;
import com.jieli.jl_bt_ota.parse.PacketParser;
import com.jieli.jl_bt_ota.protocol.base.BaseCommand;
import com.jieli.jl_bt_ota.protocol.base.Packet;
import com.jieli.jl_bt_ota.protocol.response.DeviceStateResponse;
import com.jieli.jl_bt_ota.protocol.response.FileChecksumResponse;
import com.jieli.jl_bt_ota.protocol.response.InquireUpdateResponse;
import com.jieli.jl_bt_ota.protocol.response.QueryStateResponse;
import com.jieli.jl_bt_ota.util.AppContextHolder;
import com.jieli.jl_bt_ota.util.LogUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OTA升级管理: runs a firmware update over the link a subclass provides.
 * <p>
 * The subclass writes bytes to the device (b), hands the device's bytes in (u1), and names the
 * connected device (a). The update: target info (3), where the file's identifying bytes lie (225),
 * can-update with those bytes (226), enter update mode (227); then the device asks for the file
 * block by block (229, answered from the file) and ends with offset 0 length 0; then the update
 * result (230) and reboot (231). Each command waits for its reply for the configured timeout;
 * the device's bytes are handled, and every callback runs, on the main thread.
 */
public abstract class BluetoothOTAManager extends BluetoothPair {
    /**
     * Codes of the b_2 errors raised here: unreadable file, no device, failed write, a reply with
     * a bad status or result, and no reply in time.
     */
    private static final int ERR_PARAM = 4097;
    private static final int ERR_NOT_CONNECTED = 4114;
    private static final int ERR_SEND = 12290;
    private static final int ERR_DEVICE = 12292;
    private static final int ERR_TIMEOUT = 12295;

    /**
     * Defaults, so the reply timeout is 3000 ms until j replaces the options.
     */
    private com.jieli.jl_bt_ota.b.b_2 configure = new com.jieli.jl_bt_ota.b.b_2();
    /**
     * Keyed by key(opCode, sn); an entry lives until its reply, its timeout or a failed write
     * removes it through forget.
     */
    private final Map<Integer, PendingCommand> pending = new HashMap<>();
    /**
     * Wraps within 0..255 to fit the one-byte sn: the command after sn 255 gets 0.
     */
    private int nextSn;
    /**
     * Set by E1 and cleared by failUpgrade or after reboot.
     */
    private e_2 upgradeCallback;
    private byte[] firmware;

    public BluetoothOTAManager(Context context) {
        super(context);
    }

    /** The connected device. */
    public abstract BluetoothDevice a();

    /** Writes bytes to the device; false when they could not be sent. */
    public abstract boolean b(BluetoothDevice device, byte[] data);

    /** Every error of an update, besides the update callback. */
    public abstract void c(b_2 error);

    /** Connects the device. */
    public abstract void d(BluetoothDevice device);

    public abstract BluetoothGatt e();

    /** Disconnects the device. */
    public abstract void f(BluetoothDevice device);

    public void j(com.jieli.jl_bt_ota.b.b_2 configure) {
        this.configure = configure;
    }

    public com.jieli.jl_bt_ota.b.b_2 k() {
        return configure;
    }

    @Override
    public boolean isConnected() {
        return a() != null;
    }

    @Override
    public void disconnect() {
        f(a());
    }

    /**
     * Sends a command and waits timeoutMs for its reply.
     */
    public synchronized void A1(BaseCommand command, int timeoutMs, a_2 callback) {
        BluetoothDevice device = a();
        if (device == null) {
            // Reported at once, on the caller's thread, and nothing is sent.
            callback.a(new b_2(ERR_NOT_CONNECTED, "The device is not connected."));
            return;
        }
        command.setOpCodeSn(nextSn);
        nextSn = (nextSn + 1) & 0xFF;
        int key = key(command.getOpCode(), command.getOpCodeSn());
        PendingCommand request = new PendingCommand(key, callback);
        // Parked before the write, so no reply can arrive for a command that is not yet waiting.
        pending.put(key, request);
        CommandRegistry.getInstance().register(command);
        // Packet type 1 marks a command, as receive reads it; replies are built with 0.
        byte[] data = PacketParser.buildPacket(PacketParser.toPacket(command, 1));
        if (data == null || !b(device, data)) {
            // Dropped before the callback runs, so neither a timeout nor a late reply reaches this
            // command.
            forget(key);
            callback.a(new b_2(ERR_SEND, "send data failed."));
            return;
        }
        // The timeout starts only after a successful write.
        AppContextHolder.getMainHandler().postDelayed(request, timeoutMs);
    }

    /**
     * Bytes received from the device (on any thread): on the main thread, replies go to their
     * command's callback, block requests are answered from the firmware file.
     */
    public void u1(BluetoothDevice device, byte[] data) {
        // Posting keeps all received bytes, timeouts and callbacks on the main thread, one at a
        // time.
        AppContextHolder.getMainHandler().post(() -> receive(device, data));
    }

    private synchronized void receive(BluetoothDevice device, byte[] data) {
        List<Packet> packets = PacketParser.parseReceiveData(data);
        if (packets == null) return;
        for (Packet packet : packets) {
            BaseCommand command = PacketParser.toCommandObject(packet);
            if (command == null) continue;
            // Type 1 is a request from the device; only block requests are answered and other
            // requests are dropped.
            if (packet.getPacketType() == 1) {
                if (command instanceof BlockCmd) answerBlockRequest(device, (BlockCmd) command);
                continue;
            }
            // A reply that no command waits for, such as one after its timeout, is ignored.
            PendingCommand request = forget(key(command.getOpCode(), command.getOpCodeSn()));
            if (request == null) continue;
            if (command.getStatus() != 0) {
                request.callback.a(new b_2(ERR_DEVICE, "Device processing command failed.Status : " + command.getStatus()));
            } else {
                request.callback.b(command);
            }
        }
    }

    /**
     * Starts updating the device with the file configured through k().g(path).
     */
    public synchronized void E1(e_2 callback) {
        // Stored first, so an unreadable file still reaches this callback through failUpgrade,
        // with a() but never c().
        upgradeCallback = callback;
        try {
            firmware = Files.readAllBytes(new File(configure.getFirmwareFilePath()).toPath());
        } catch (Exception e) {
            failUpgrade(new b_2(ERR_PARAM, "firmware file can not be read : " + configure.getFirmwareFilePath()));
            return;
        }
        callback.c();
        // The target info reply is not inspected; only its success moves on to asking where the
        // identifying bytes lie.
        sendStep(new TargetInfoCmd(new GetTargetInfoParam(-1)), reply -> sendStep(new VerifyCmd(), this::inquireUpdate));
    }

    private void inquireUpdate(BaseCommand reply) {
        QueryStateResponse range = ((VerifyCmd) reply).getResponse();
        if (range == null) {
            failUpgrade(new b_2(ERR_DEVICE, "no update file offset"));
            return;
        }
        InquireUpdateParam param = new InquireUpdateParam();
        // Sends the file's bytes at the range the device named, e.g. offset 100 and length 20 give
        // bytes 100 to 119.
        param.setUpdateFileFlagData(fileBytes(range.getOffset(), range.getLength()));
        sendStep(new ReplyCmd(param), this::enterUpdateMode);
    }

    private void enterUpdateMode(BaseCommand reply) {
        InquireUpdateResponse canUpdate = ((ReplyCmd) reply).getResponse();
        // A result other than 0 means the device refuses this file.
        if (canUpdate == null || canUpdate.getResult() != 0) {
            failUpgrade(new b_2(ERR_DEVICE, "The device can not update, result : " + (canUpdate == null ? "none" : canUpdate.getResult())));
            return;
        }
        sendStep(new SwitchCmd(), this::awaitBlockRequests);
    }

    /**
     * Nothing is sent on success; from here the device drives the update through block requests.
     */
    private void awaitBlockRequests(BaseCommand reply) {
        DeviceStateResponse state = ((SwitchCmd) reply).getResponse();
        if (state == null || state.getResult() != 0) {
            failUpgrade(new b_2(ERR_DEVICE, "The device did not enter update mode"));
        }
    }

    private void answerBlockRequest(BluetoothDevice device, BlockCmd request) {
        // Block requests are dropped while no update is running.
        if (firmware == null || upgradeCallback == null) return;
        FirmwareUpdateBlockParam param = request.getCommandParam();
        int offset = param.getNextUpdateBlockOffsetAddr();
        int length = param.getNextUpdateBlockLen();
        BlockCmd answer = new BlockCmd(new FirmwareUpdateBlockResponseParam(fileBytes(offset, length)));
        // The answer reuses the request's sn so the device can match it.
        answer.setOpCodeSn(request.getOpCodeSn());
        // The write's result is not checked; a lost block is left to the device to ask again.
        b(device, PacketParser.buildPacket(PacketParser.toPacket(answer, 0)));
        // Even the empty end marker is answered before the update result is asked for.
        if (offset == 0 && length == 0) { // 设备已收完数据
            sendStep(new RecordCmd(), this::reboot);
        } else {
            // e.g. a 1000-byte file and a block at 400 of 200 bytes report 60.0; min keeps a block
            // past the end at 100.
            upgradeCallback.b(0, Math.min(offset + length, firmware.length) * 100f / firmware.length);
        }
    }

    private void reboot(BaseCommand reply) {
        FileChecksumResponse result = ((RecordCmd) reply).getResponse();
        if (result == null || result.getResult() != 0) {
            failUpgrade(new b_2(ERR_DEVICE, "update failed, result : " + (result == null ? "none" : result.getResult())));
            return;
        }
        // The reboot reply is not inspected. The state is cleared before d(), so an update started
        // from d() begins clean.
        sendStep(new SimpleCmd(new RebootDeviceParam(0)), ignored -> {
            e_2 callback = upgradeCallback;
            upgradeCallback = null;
            firmware = null;
            if (callback != null) callback.d();
        });
    }

    private void failUpgrade(b_2 error) {
        LogUtil.e(TAG, "-failUpgrade- " + error);
        // The state is cleared before either callback runs; c() hears the error even when no
        // update callback is held.
        e_2 callback = upgradeCallback;
        upgradeCallback = null;
        firmware = null;
        c(error);
        if (callback != null) callback.a(error);
    }

    private void sendStep(BaseCommand command, NextStep next) {
        // Any failed step ends the whole update; a successful reply goes to the next step. Every
        // step waits the configured timeout.
        A1(command, configure.getTimeout(), new a_2() {
            @Override
            public void a(b_2 error) {
                failUpgrade(error);
            }

            @Override
            public void b(BaseCommand reply) {
                next.run(reply);
            }
        });
    }

    /**
     * length bytes of the file from offset; fewer at the end of the file.
     */
    private byte[] fileBytes(int offset, int length) {
        // Clamped to the file: with 1000 bytes, offset 950 and length 100 give the last 50 bytes,
        // a negative offset counts as 0, and an offset past the end gives an empty array.
        int start = Math.min(Math.max(offset, 0), firmware.length);
        return Arrays.copyOfRange(firmware, start, Math.min(start + Math.max(length, 0), firmware.length));
    }

    private synchronized PendingCommand forget(int key) {
        PendingCommand request = pending.remove(key);
        if (request != null) {
            // The key splits back into opcode (high byte) and sn (low byte).
            CommandRegistry.getInstance().remove(key >> 8, key & 0xFF);
            // Cancels this command's pending timeout.
            AppContextHolder.getMainHandler().removeCallbacks(request);
        }
        return request;
    }

    private static int key(int opCode, int opCodeSn) {
        // e.g. opcode 3 and sn 5 give 0x0305, which is 773.
        return (opCode & 0xFF) << 8 | (opCodeSn & 0xFF);
    }

    private interface NextStep {
        void run(BaseCommand reply);
    }

    /**
     * A command waiting for its reply; run() is its timeout.
     */
    private class PendingCommand implements Runnable {
        final int key;
        final a_2 callback;

        PendingCommand(int key, a_2 callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Same lock as A1 and receive: whichever of reply and timeout removes the entry first
            // is the only one to report.
            synchronized (BluetoothOTAManager.this) {
                // Null here means the reply already came, so the timeout says nothing.
                if (forget(key) != null) {
                    callback.a(new b_2(ERR_TIMEOUT, "waiting for response timeout."));
                }
            }
        }
    }
}
