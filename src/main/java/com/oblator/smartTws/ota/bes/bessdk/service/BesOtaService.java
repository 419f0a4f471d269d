package com.oblator.smartTws.ota.bes.bessdk.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.ota.bes.bessdk.scan.BtHeleper;
import com.oblator.smartTws.ota.bes.bessdk.service.base.BesServiceConfig;
import com.oblator.smartTws.ota.bes.bessdk.service.base.BesServiceListener;
import com.oblator.smartTws.ota.bes.sdk.ota.OTADfuInfo;
import com.oblator.smartTws.ota.bes.sdk.ota.OTATask;
import com.oblator.smartTws.ota.bes.sdk.ota.RemoteOTAConfig;
import com.oblator.smartTws.ota.bes.sdk.utils.OTAStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A BES firmware update over the classic link (SPP): on its own thread it opens an RFCOMM socket
 * to the configured device, walks the steps of BesOtaCMD (version, upgrade type, random id, side,
 * breakpoint, start, configure), sends the image segment by segment (each data packet waits for
 * the device's ack when the config asks for acks), has the device check every segment and then
 * the whole image, and confirms the new image. Steps go to the listener's onStateChangedMessage
 * (666 linked, 444 link failed), progress to the task's status listener; the end comes as
 * onSuccessMessage(2327) or onErrorMessage with the failing step's code.
 */
public class BesOtaService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final long REPLY_TIMEOUT = 3000;

    private final BesServiceConfig config;
    private final BesServiceListener listener;
    private final Context context;
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    private RemoteOTAConfig otaConfig;
    private volatile BluetoothSocket socket;
    private volatile boolean stopped;

    public BesOtaService(BesServiceConfig config, BesServiceListener listener, Context context) {
        this.config = config;
        this.listener = listener;
        this.context = context;
    }

    public void setOtaConfig(RemoteOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public void startDataTransfer(OTADfuInfo dfuInfo, OTATask.StatusListener statusListener) {
        stopped = false;
        new Thread(() -> run(statusListener), "bes-ota").start();
    }

    public void stopDataTransfer() {
        stopped = true;
        close();
    }

    private void run(OTATask.StatusListener status) {
        try {
            BluetoothDevice device = BtHeleper.getBluetoothAdapter(context).getRemoteDevice(config.getDevice().getDeviceMAC());
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (IOException | RuntimeException e) {
            HyLog.e("BES_OTA", "connect failed : " + e);
            listener.onStateChangedMessage(444, String.valueOf(e.getMessage()));
            return;
        }
        listener.onStateChangedMessage(666, "");
        status.onOTAStatusChanged(OTAStatus.STATUS_STARTED);
        try {
            OutputStream out = socket.getOutputStream();
            startReader(socket.getInputStream());
            int code = transfer(out, status);
            if (code == 2327) {
                status.onOTAStatusChanged(OTAStatus.STATUS_SUCCEED);
                listener.onSuccessMessage(code);
            } else if (!stopped) {
                status.onOTAStatusChanged(OTAStatus.STATUS_FAILED);
                listener.onErrorMessage(code);
            }
        } catch (IOException | InterruptedException e) {
            HyLog.e("BES_OTA", "transfer stopped : " + e);
            if (!stopped) {
                status.onOTAStatusChanged(OTAStatus.STATUS_FAILED);
                listener.onErrorMessage(2372);
            }
        } finally {
            close();
        }
    }

    /** The update's steps; returns 2327 when the device took the image, else the failing step's code. */
    private int transfer(OutputStream out, OTATask.StatusListener status) throws IOException, InterruptedException {
        String path = otaConfig.getLocalPath();
        BesOtaCMD.destoryVariable();
        if (request(out, BesOtaCMD.getCurrentVersionCMD()) != 2307) {
            return 2384;
        }
        listener.onStateChangedMessage(2305, "");
        int code = request(out, BesOtaCMD.getSetUpgrateTypeCMD(config.getCurUpgateType()));
        listener.onStateChangedMessage(code == 2308 ? (config.getCurUpgateType() == 1 ? 2308 : 2309) : 2388, "");
        code = request(out, BesOtaCMD.getROLESwitchRandomIDCMD());
        listener.onStateChangedMessage(code == 2310 ? 2310 : 2385, BesOtaCMD.getRoleSwitchRandomID());
        code = request(out, BesOtaCMD.getSelectSideCMD());
        if (code == 2369) {
            return code;
        }
        listener.onStateChangedMessage(2311, "");
        if (request(out, BesOtaCMD.getCheckBreakPointCMD(context)) != 2312) {
            return 2368;
        }
        listener.onStateChangedMessage(2312, "");
        if (request(out, BesOtaCMD.getStartOTAPacketCMD(path)) != 2313) {
            return 2368;
        }
        listener.onStateChangedMessage(2313, "");
        if (request(out, BesOtaCMD.getOTAConfigureCMD(path, context)) != 2320) {
            return 2370;
        }
        listener.onStateChangedMessage(2320, "");
        int segmentRetries = 0;
        while (!stopped) {
            byte[] packet = BesOtaCMD.getDataPacketCMD(path, config.getCurAckType());
            int opcode = packet[0] & 0xff;
            if (opcode == BesOtaCMD.CMD_DATA) {
                if (config.getCurAckType()) {
                    if (request(out, packet) != 2322) {
                        return 2371;
                    }
                } else {
                    send(out, packet);
                }
                BesOtaCMD.notifySuccess();
                String progress = BesOtaCMD.besOtaProgress();
                if (progress.length() > 0) {
                    status.onOTAProgressChanged(Float.parseFloat(progress));
                    listener.onStateChangedMessage(2328, progress);
                }
            } else if (opcode == BesOtaCMD.CMD_SEGMENT_VERIFY) {
                code = request(out, packet);
                if (code == 2371 && ++segmentRetries <= 3) {
                    listener.onStateChangedMessage(2371, "");
                    BesOtaCMD.crcConfirmError();
                } else if (code != 2324 && code != 2325) {
                    return 2371;
                } else {
                    segmentRetries = 0;
                    listener.onStateChangedMessage(2324, "segment ok");
                }
            } else {
                if (request(out, packet) != 2326) {
                    return 2372;
                }
                listener.onStateChangedMessage(2326, "");
                return request(out, BesOtaCMD.getImageOverwritingConfirmationPacketCMD()) == 2327 ? 2327 : 2373;
            }
        }
        return 2373;
    }

    /** Sends a frame and returns the step code of the device's reply, or 0 after REPLY_TIMEOUT. */
    private int request(OutputStream out, byte[] frame) throws IOException, InterruptedException {
        replies.clear();
        send(out, frame);
        byte[] reply = replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
        return reply == null ? 0 : BesOtaCMD.receiveData(reply, context, 0, config.getCurAckType());
    }

    private void send(OutputStream out, byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    /** Splits the socket's stream into frames for request(). */
    private void startReader(InputStream stream) {
        DataInputStream in = new DataInputStream(stream);
        new Thread(() -> {
            try {
                while (!stopped) {
                    byte[] head = new byte[3];
                    in.readFully(head);
                    byte[] frame = new byte[3 + ((head[1] & 0xff) | (head[2] & 0xff) << 8)];
                    System.arraycopy(head, 0, frame, 0, 3);
                    in.readFully(frame, 3, frame.length - 3);
                    replies.offer(frame);
                }
            } catch (IOException e) {
                HyLog.e("BES_OTA", "reader stopped : " + e);
            }
        }, "bes-ota-reader").start();
    }

    private void close() {
        BluetoothSocket current = socket;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                HyLog.e("BES_OTA", "close : " + e);
            }
        }
    }
}
