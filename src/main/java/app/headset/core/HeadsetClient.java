package app.headset.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ble.gatt.GattTask;
import app.ble.gatt.ReadTask;
import app.ble.gatt.WriteTask;
import app.device.DeviceInfo;
import app.device.rcsp.RcspDevice;
import app.ota.OtaListener;
import app.ota.OtaPresenter;
import app.ota.jieli.JlOtaManager;
import app.ota.realtek.RealtekOtaManager;
import app.ota.tasks.OtaSession;
import app.protocol.LevelMessage;
import app.protocol.Message;
import app.protocol.MessageParser;
import app.protocol.ModeMessage;
import app.protocol.ProtocolMessage;
import app.protocol.StatusMessage;
import app.protocol.TripleFlagMessage;
import app.protocol.VersionMessage;
import app.worker.WorkQueue;

import com.inuker_qcy.bluetooth.library.h;
import com.inuker_qcy.bluetooth.library.l.d.i;
import com.jieli.jl_bt_rcsp.callback.CallbackAdapter;
import com.jieli.jl_bt_rcsp.data.model.event.SettingParam;
import com.jieli.jl_bt_rcsp.data.model.response.ReadFileInfoResponse;

import java.util.Arrays;
import java.util.UUID;

/**
 * The app's client of one pair of earbuds over BLE: it scans for earbuds, links to one (Jieli buds
 * through RcspDevice, the others through the GATT queue and the message codec of app.protocol),
 * asks for its state, changes its settings and updates its firmware. What the device reports goes
 * to the HeadsetCallback, on the main thread. Connection states: 0 down, 1 linking, 2 up.
 * Create it on the main thread.
 */
public class HeadsetClient {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /** onError codes: a request while the link is down; a setting the device's protocol lacks */
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_NOT_SUPPORTED = 2;
    /** startOta types: over this client's device; Realtek DFU, one ear after the other */
    public static final int OTA_TYPE_DEVICE = 1;
    public static final int OTA_TYPE_SINGLE_EAR = 2;

    /**
     * The earbuds' advert carries manufacturer data under this id (the SIG's id for test devices):
     * model id, classic address (6 bytes), lid open (1), then the left, right and case batteries,
     * each its level with bit 7 set while charging.
     */
    static final int MANUFACTURER_ID = 0xFFFF;
    /**
     * In milliseconds. The delayed stop acts only if that scan is still the one running.
     */
    static final long SCAN_PERIOD = 10000;
    /**
     * The codec's characteristics in the GATT queue's service: codec frames to the device and from
     * it, then the battery (three level bytes with the charging flag), version and EQ (type and
     * bands) that the queue reads.
     */
    static final UUID CODEC_WRITE = codecUuid("B001");
    static final UUID CODEC_NOTIFY = codecUuid("B002");
    static final UUID CODEC_BATTERY = codecUuid("B003");
    static final UUID CODEC_VERSION = codecUuid("B004");
    static final UUID CODEC_EQ = codecUuid("B005");
    /** the codec commands of this client beside app.protocol's: factory reset, clear pairing */
    static final byte CMD_FACTORY_RESET = 0x0E;
    static final byte CMD_CLEAR_PAIRING = 0x0F;

    /** the one scan running, whichever client started it, so that any client can stop it */
    private static ScanCallback scanning;
    /**
     * It is set and cleared together with scanning, so stopScan tells the listener of the running
     * scan, whichever client asked.
     */
    private static ScanListener scanListener;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final h gattClient;
    private final WorkQueue queue;
    private HeadsetCallback callback;
    private boolean autoConnect;
    private String mac;
    private boolean isJL;
    private int state = STATE_DISCONNECTED;
    private RcspDevice rcsp;
    private RcspLink rcspLink;
    private OtaPresenter ota;

    public HeadsetClient(Context context) {
        // The application context is kept, so the client holds no activity.
        this.context = context.getApplicationContext();
        gattClient = new h(this.context);
        queue = WorkQueue.create();
    }

    private static UUID codecUuid(String id) {
        // The 16-bit id goes into the Bluetooth base UUID: "B001" gives
        // 0000b001-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    public void setHeadsetCallback(HeadsetCallback callback) {
        this.callback = callback;
        // A callback set after connect reaches the RCSP device too. Before connect, connectRcsp
        // passes it on.
        if (rcsp != null) {
            rcsp.setListener(callback);
        }
    }

    /** Whether a link that drops is made again. */
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Scans for SCAN_PERIOD; a scan already running, from any client, stops first.
     */
    public void scanEarbuds(final ScanListener listener) {
        // Stopping first lets the earlier scan's listener hear onStopSan before this listener
        // hears onStartScan.
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Without an adapter or a scanner nothing starts, and the listener hears neither start nor
        // stop.
        if (scanner == null) {
            Log.e("HeadsetClient", "scan: Bluetooth is off");
            return;
        }
        final ScanCallback scan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results still arriving for a scan that was stopped or replaced are dropped.
                if (scanning == this) {
                    onAdvert(listener, result);
                }
            }
        };
        // This is set before startScan, so the first result already passes the check in
        // onScanResult.
        scanning = scan;
        scanListener = listener;
        listener.onStartScan();
        scanner.startScan(scan);
        handler.postDelayed(new Runnable() {
            public void run() {
                // The timer of a replaced scan leaves the newer scan running.
                if (scanning == scan) {
                    stopScan();
                }
            }
        }, SCAN_PERIOD);
    }

    public void stopScan() {
        ScanCallback scan = scanning;
        ScanListener listener = scanListener;
        if (scan == null) {
            return;
        }
        // Clearing first means a second stopScan, from the timer or another client, returns early,
        // so the listener hears onStopSan once.
        scanning = null;
        scanListener = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // If Bluetooth went off meanwhile, the platform scan is not stopped, yet the listener
        // still hears the stop.
        if (scanner != null) {
            scanner.stopScan(scan);
        }
        listener.onStopSan();
    }

    private void onAdvert(ScanListener listener, ScanResult result) {
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        // The advert's name comes first, then the system's name for the device. Either may be
        // null.
        String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(MANUFACTURER_ID);
        int type = 0;
        String classicMac = device.getAddress();
        DeviceInfo info = null;
        // The 11 bytes are model id (1), classic address (6), lid (1) and three batteries (3). A
        // shorter block counts as none, and bytes past 11 are ignored.
        if (data != null && data.length >= 11) {
            type = data[0] & 0xFF;
            // Formatter prints a negative byte as its unsigned value, so 0xAB shows as "AB", not
            // "FFFFFFAB".
            classicMac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[1], data[2], data[3], data[4], data[5], data[6]);
            // Bytes 8, 9 and 10 are the left, right and case batteries.
            TripleFlagMessage battery = new TripleFlagMessage(Arrays.copyOfRange(data, 8, 11));
            info = new DeviceInfo();
            info.setBleMac(device.getAddress());
            info.setMac(classicMac);
            info.setModelId(type);
            // Only the value 1 counts as open.
            info.setOpenFlag(data[7] == 1);
            info.setLeftBattery(battery.getValue(0));
            info.setLeftCharge(battery.getFlag(0));
            info.setRightBattery(battery.getValue(1));
            info.setRightCharge(battery.getFlag(1));
            info.setBoxBattery(battery.getValue(2));
            info.setBoxCharge(battery.getFlag(2));
        }
        // Every advert is reported. One without the block comes with type 0, info null and the BLE
        // address as classicMac.
        listener.onDeviceFound(type, device.getAddress(), classicMac, name, record == null ? null : record.getBytes(), info, device);
    }

    /**
     * Links to the earbuds at this BLE address; a link to other earbuds is closed first, and a
     * call while this address is linking or linked does nothing.
     */
    public void connect(String mac, boolean isJL) {
        // A different address, or this address while down, goes on to a new link.
        if (state != STATE_DISCONNECTED && mac.equalsIgnoreCase(this.mac)) {
            return;
        }
        // The old link is closed and reported down under the old address, because the new one is
        // stored only afterwards.
        disconnect();
        this.mac = mac;
        this.isJL = isJL;
        setState(STATE_CONNECTING);
        if (isJL) {
            connectRcsp();
        } else {
            // the link is up once the device notifies codec frames
            gattClient.d(mac, GattTask.SERVICE_UUID, CODEC_NOTIFY, new i() {
                public void e(int code) {
                    // A late callback of an earlier link, from before connect was called for other
                    // buds or for Jieli, must not change this link's state.
                    if (HeadsetClient.this.isJL || !mac.equalsIgnoreCase(HeadsetClient.this.mac)) {
                        return;
                    }
                    // Any nonzero code means the link failed and is reported down.
                    setState(code == 0 ? STATE_CONNECTED : STATE_DISCONNECTED);
                }

                public void h(UUID service, UUID character, byte[] value) {
                    onFrame(value);
                }
            });
        }
    }

    /**
     * RcspDevice speaks once the GATT link is up (turning its notifications off answers then);
     * the earbuds count as connected when RCSP has read their target info.
     */
    private void connectRcsp() {
        rcsp = new RcspDevice(context, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        rcsp.setListener(callback);
        rcspLink = new RcspLink();
        rcsp.addListener(rcspLink);
        // This keeps the device of this link, so a callback arriving after closeRcsp or a newer
        // connect can be told apart.
        final RcspDevice device = rcsp;
        gattClient.e(mac, RcspDevice.RCSP_SERVICE_UUID, RcspDevice.NOTIFY_UUID, new com.inuker_qcy.bluetooth.library.l.d.c_2() {
            public void e(int code) {
                if (device != rcsp) {
                    return;
                }
                if (code == 0) {
                    // The GATT client is handed over before reconnect, which talks through it.
                    device.attachGattClient(gattClient);
                    device.reconnect();
                } else {
                    // On failure the RCSP device is closed, so the next connect starts from
                    // nothing.
                    closeRcsp();
                    setState(STATE_DISCONNECTED);
                }
            }
        });
    }

    /** RCSP reports a device connected through onDeviceDisconnected (see BluetoothBase.notifyConnected). */
    private class RcspLink extends CallbackAdapter {
        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            setState(STATE_CONNECTED);
        }

        @Override
        public void onFileData(ReadFileInfoResponse response) {
        }

        @Override
        public void onEvent(SettingParam param) {
        }
    }

    private void closeRcsp() {
        if (rcsp != null) {
            // The listener goes first, so nothing RCSP reports while closing reaches setState
            // through RcspLink.
            rcsp.removeListener(rcspLink);
            // The device hears that its link is down (state 0) before it is destroyed.
            rcsp.onDeviceConnectionChanged(rcsp.getDevice(), 0);
            rcsp.destroy();
            // A null rcsp is what the request methods take as codec buds, and what ends
            // connectRcsp's late callbacks.
            rcsp = null;
        }
    }

    public void disconnect() {
        closeRcsp();
        // A disconnect before any connect has no address to look up.
        BluetoothGatt gatt = mac == null ? null : h.b.get(mac);
        if (gatt != null) {
            gatt.disconnect();
        }
        // Down is set even when nothing was linked. setState then stays silent if it was already
        // down.
        setState(STATE_DISCONNECTED);
    }

    private void setState(int newState) {
        // A state is reported only when it changes.
        if (state == newState) {
            return;
        }
        state = newState;
        if (callback != null) {
            callback.onConnectionStateChange(mac, newState);
        }
    }

    /**
     * A link that dropped while up (the GATT client no longer holds it) is reported down here, and
     * made again when auto connect is on.
     */
    public int getConnectState() {
        if (state == STATE_CONNECTED && !h.b.containsKey(mac)) {
            closeRcsp();
            setState(STATE_DISCONNECTED);
            if (autoConnect) {
                // The state is down by now, so connect's early return does not apply and the same
                // address links again.
                connect(mac, isJL);
            }
        }
        return state;
    }

    public boolean isConnected() {
        // Through getConnectState, this check can report a drop and start a reconnect.
        return getConnectState() == STATE_CONNECTED;
    }

    /** the BLE address of the earbuds, "" before any connect */
    public String s() {
        return mac == null ? "" : mac;
    }

    /** true when the link is up, else the callback hears ERROR_NOT_CONNECTED */
    private boolean ready() {
        if (isConnected()) {
            return true;
        }
        if (callback != null) {
            callback.onError(mac, ERROR_NOT_CONNECTED);
        }
        return false;
    }

    /** false (and the callback hears ERROR_NOT_SUPPORTED) for Jieli buds: RcspDevice has no such setting */
    private boolean codecReady() {
        if (!ready()) {
            return false;
        }
        // A null rcsp means codec buds, which go through the GATT queue.
        if (rcsp == null) {
            return true;
        }
        if (callback != null) {
            callback.onError(mac, ERROR_NOT_SUPPORTED);
        }
        return false;
    }

    private void read(UUID character) {
        ReadTask task = new ReadTask(mac, gattClient, character.toString());
        task.setCallback(this::onData);
        // The read's result comes back in onData.
        queue.addWorker(task);
    }

    private void write(UUID character, byte[] data) {
        queue.addWorker(new WriteTask(mac, gattClient, character.toString(), data));
    }

    private void writeFrame(byte[]... parts) {
        // All parts go out as one codec packet to CODEC_WRITE.
        write(CODEC_WRITE, MessageParser.buildPacket(parts));
    }

    /** The battery, when the link is up; a periodic call, so nothing is reported while down. */
    public void refreshBattery() {
        // isConnected is used rather than ready, so a periodic call while down reports no error.
        if (isConnected()) {
            requestBattery();
        }
    }

    public void requestBattery() {
        if (!ready()) {
            return;
        }
        if (rcsp != null) {
            rcsp.updateBattery();
        } else {
            read(CODEC_BATTERY);
        }
    }

    public void requestVersion() {
        if (!ready()) {
            return;
        }
        if (rcsp != null) {
            rcsp.readVersion();
        } else {
            read(CODEC_VERSION);
        }
    }

    public void requestEqData() {
        if (!ready()) {
            return;
        }
        if (rcsp != null) {
            rcsp.readEqInfo();
        } else {
            read(CODEC_EQ);
        }
    }

    /** The key functions of Jieli buds; the noise control and game mode of the others. */
    public void requestInfo() {
        if (!ready()) {
            return;
        }
        if (rcsp != null) {
            rcsp.readButtonInfo();
        } else {
            writeFrame(Message.buildQueryPacket());
        }
    }

    /** Sets the EQ (index 1 to 6 a preset, 255 the given bands); the device's new EQ comes back. */
    public void J(int index, byte[] eq) {
        if (!ready()) {
            return;
        }
        if (rcsp != null) {
            rcsp.setEq(index, eq);
        } else {
            write(CODEC_EQ, ProtocolMessage.buildPacket(index, eq));
            // The read is queued right after the write, so the callback gets the EQ the device
            // then holds.
            read(CODEC_EQ);
        }
    }

    /** Noise control: 1 off, 2 noise cancelling, 3 transparency. */
    public void L(int mode) {
        if (codecReady()) {
            writeFrame(StatusMessage.buildPacket((byte) mode));
        }
    }

    /** Game (low latency) mode. */
    public void n(boolean on) {
        if (codecReady()) {
            writeFrame(ModeMessage.buildPacket(on));
        }
    }

    /** Factory reset: the device's settings go back to their defaults, and it reports them. */
    public void G() {
        if (codecReady()) {
            // The command and a zero byte, in the same two-byte shape as Message's query packet.
            writeFrame(new byte[]{CMD_FACTORY_RESET, 0});
        }
    }

    /** Clear pairing: the device forgets its pairings, and the link closes once it has heard. */
    public void b() {
        if (codecReady()) {
            // This is written directly, not through the queue, so the link closes only after this
            // write's callback. Any code, failure included, disconnects.
            gattClient.g(mac, GattTask.SERVICE_UUID, CODEC_WRITE, MessageParser.buildPacket(new byte[]{CMD_CLEAR_PAIRING, 0}),
                    new com.inuker_qcy.bluetooth.library.l.d.e_2() {
                        public void e(int code) {
                            disconnect();
                        }
                    });
        }
    }

    /** a characteristic the queue read */
    private void onData(String address, String uuid, byte[] data) {
        // Reads that returned nothing are dropped with no report.
        if (callback == null || data == null) {
            return;
        }
        UUID character = UUID.fromString(uuid);
        // The raw bytes are reported first, then the decoded values for the known characteristics.
        callback.onCharacterDataReceive(address, character, data);
        if (CODEC_BATTERY.equals(character)) {
            TripleFlagMessage battery = new TripleFlagMessage(data);
            callback.onBatteryChange(address, battery.getValue(0), battery.getValue(1), battery.getValue(2),
                    battery.getFlag(0), battery.getFlag(1), battery.getFlag(2));
        } else if (CODEC_VERSION.equals(character)) {
            // one firmware runs in both buds
            String version = new VersionMessage(data).getFirmwareVersion();
            callback.onVersionReceive(address, version, version);
        } else if (CODEC_EQ.equals(character)) {
            ProtocolMessage eq = new ProtocolMessage(data);
            // An EQ read without a payload is reported only as raw data.
            if (eq.getPayload() != null) {
                callback.onEQDataChange(address, 0, eq.getType(), eq.getPayload().length, eq.getPayload());
            }
        }
    }

    /** a codec frame the device notified: noise control (state and level) and game mode */
    private void onFrame(byte[] frame) {
        if (callback == null) {
            return;
        }
        // The raw frame is reported first, even when it holds no known message.
        callback.onCharacterDataReceive(mac, CODEC_NOTIFY, frame);
        StatusMessage status = null;
        int level = 0;
        for (Object message : MessageParser.parseMessages(frame)) {
            if (message instanceof StatusMessage) {
                status = (StatusMessage) message;
            } else if (message instanceof LevelMessage) {
                level = ((LevelMessage) message).getLevel();
            } else if (message instanceof ModeMessage) {
                callback.onDiyanshiChangeChange(mac, ((ModeMessage) message).getActive());
            }
        }
        // Noise is reported only when the frame carried a StatusMessage. The level stays 0 when it
        // had no LevelMessage.
        if (status != null) {
            callback.onNoiseValueChange(mac, status.getStateValue(), level);
        }
    }

    /**
     * Updates the firmware from the file at path: OTA_TYPE_SINGLE_EAR through Realtek DFU, else
     * the device's own path (the Jieli OTA for Jieli buds, the SPP flash session for the others).
     */
    public void startOta(Context context, int type, String path, OtaListener listener) {
        // A single-ear update always takes Realtek DFU, whatever kind the buds are.
        if (type == OTA_TYPE_SINGLE_EAR) {
            ota = new RealtekOtaManager(context, listener, mac);
        } else if (rcsp != null) {
            ota = new JlOtaManager(context, listener, rcsp);
        } else {
            ota = new OtaSession(listener, mac);
            ota.onResume();
        }
        // Once ota is set, readBatteryUntilOta stops at its next tick.
        ota.start(path);
    }

    /**
     * Before a one-ear-at-a-time update: the battery tells which bud is out of the case (the
     * other reads 0), so it is read every second until the update of that bud starts.
     */
    public void prepareSingleEarOta() {
        ota = null;
        // Without this, a call while polling would start a second chain of reads.
        handler.removeCallbacks(readBatteryUntilOta);
        readBatteryUntilOta.run();
    }

    /** After one ear's update: its engine is done, and the battery tells when the other is ready. */
    public void prepareNextEarOta() {
        prepareSingleEarOta();
    }

    private final Runnable readBatteryUntilOta = new Runnable() {
        public void run() {
            // Polling stops for good once an update engine is set or the link is down, until
            // prepareSingleEarOta starts it again.
            if (ota == null && isConnected()) {
                requestBattery();
                handler.postDelayed(this, 1000);
            }
        }
    };
}
