/*
 * Runs a firmware upgrade over an SPP connection to one or both earbud halves. start loads one
 * image or a zip into left and right bundles. checkAndStart then validates connection, battery and
 * the bundle the reported side needs, sums totalSize and launches StartOtaTask on a new thread.
 * runUpgrade writes the matching bundle, and in GRS mode waits for a handover and writes the other
 * one. Worker threads write the progress fields that tasks posted to uiHandler later read, and
 * every outcome is posted only when listener2 is non-null.
 */
package app.ota.tasks;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import app.bytes.ByteArrays;
import app.imagetype.CoreSide;
import app.ota.OtaListener;
import app.ota.OtaPresenter;
import firmware.image.FirmwareBundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OtaSession extends OtaPresenter {
    String deviceId;
    OtaListener listener2;
    Handler uiHandler;
    protected AutoConnector autoConnector;
    /**
     * Set by start so that connect can rerun start with filePath once a link exists; cleared again
     * when loading fails.
     */
    private boolean hasFile;
    private String filePath;
    FirmwareBundle leftFirmware;
    FirmwareBundle rightFirmware;
    SppConnection connection;
    boolean upgrading = false;
    /**
     * -1 means no finished run; the finally in runUpgrade posts CompletedTask only once this holds
     * a duration.
     */
    double elapsedSeconds = -1;
    int totalSize = 0;
    int sentSize = 0;
    boolean grsMode = false;
    boolean leftChannel = false;
    boolean leftSent = false;
    boolean rightSent = false;
    /**
     * Set by runUpgrade: 1 for GRS, 3 for standalone left, 4 for standalone right, -1 for an
     * unknown side; after a failure 3 or 4 names the side still lacking firmware.
     */
    int state = 0;

    /**
     * Checks run in order: connection, any bundle, battery, chip info, then the bundle matching
     * the reported side; the first failing check posts its own error task, clears upgrading and
     * stops.
     */
    private void checkAndStart() {
        try {
            if (connection == null) {
                upgrading = false;
                if (listener2 != null) uiHandler.post(new SppNotConnectedTask(this));
                return;
            }
            if (leftFirmware == null && rightFirmware == null) {
                upgrading = false;
                if (listener2 != null) uiHandler.post(new FirmwareNotFoundTask(this));
                return;
            }
            int battery = connection.getBatteryLevel();
            // -1 is taken as a lost link rather than a reading.
            if (battery == -1) {
                upgrading = false;
                if (listener2 != null)
                    uiHandler.post(new SppNotConnectedErrorTask(this));
            } else {
                // Refuse to upgrade below the minimum battery level
                if (battery < 3400) {
                    upgrading = false;
                    if (listener2 != null) uiHandler.post(new BatteryLowTask(this));
                } else {
                    try {
                        // Any exception while pushing chip info is reported as a failed
                        // verification.
                        pushFirmware();
                    } catch (Exception e) {
                        upgrading = false;
                        if (listener2 != null)
                            uiHandler.post(new FirmwareVerifyFailedTask(this));
                        return;
                    }
                    // Example: GRS_L with bundles of 100000 and 120000 bytes gives totalSize
                    // 220000, since a GRS run flashes both halves and so needs both bundles.
                    this.totalSize = 0;
                    CoreSide side = connection.getGrsStatus();
                    if (side == CoreSide.GRS_L || side == CoreSide.GRS_R) {
                        if (leftFirmware == null || rightFirmware == null) {
                            upgrading = false;
                            if (listener2 != null)
                                uiHandler.post(new FirmwareMissingTask(this));
                            return;
                        }
                        this.totalSize = leftFirmware.totalLength() + rightFirmware.totalLength();
                    } else {
                        if (side == CoreSide.Standalone_L) {
                            if (leftFirmware == null) {
                                upgrading = false;
                                if (listener2 != null)
                                    uiHandler.post(new FirmwareAbsentTask(this));
                                return;
                            }
                            this.totalSize = leftFirmware.totalLength();
                        } else {
                            if (side == CoreSide.Standalone_R) {
                                if (rightFirmware == null) {
                                    upgrading = false;
                                    if (listener2 != null)
                                        uiHandler.post(new FirmwareUnavailableTask(this));
                                    return;
                                }
                                this.totalSize = rightFirmware.totalLength();
                            } else {
                                upgrading = false;
                                if (listener2 != null)
                                    uiHandler.post(new FirmwareLookupTask(this));
                                return;
                            }
                        }
                    }
                    Thread threads = new Thread(new StartOtaTask(this));
                    threads.start();
                }
            }
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            // Dropping the connection makes isConnected false, so the next onResume starts
            // auto-connect again.
            if (e instanceof IOException) {
                connection = null;
            }
        }
    }

    /**
     * Flags and counters are reset before the SessionJobTask thread starts, so it never sees the
     * previous run's values; that thread is interrupted once the writes finish.
     */
    final void runUpgrade() {
        Thread runnable = null;
        try {
            elapsedSeconds = -1;
            sentSize = 0;
            upgrading = true;
            grsMode = false;
            leftChannel = false;
            leftSent = false;
            rightSent = false;
            connection.resetProgress();
            runnable = new Thread(new SessionJobTask(this));
            runnable.start();
            long t0 = System.currentTimeMillis();
            CoreSide side = connection.getGrsStatus();
            // GRS_L and Standalone_L set leftChannel, which the catch uses to find the side still
            // lacking firmware.
            if (side == CoreSide.GRS_L) {
                state = 1;
                leftChannel = true;
                grsMode = true;
            } else if (side == CoreSide.GRS_R) {
                state = 1;
                grsMode = true;
            } else if (side == CoreSide.Standalone_L) {
                state = 3;
                leftChannel = true;
            } else if (side == CoreSide.Standalone_R) {
                state = 4;
            }
            if (side != CoreSide.GRS_L && side != CoreSide.Standalone_L) {
                if (side == CoreSide.GRS_R || side == CoreSide.Standalone_R) {
                    if (rightFirmware != null) {
                        connection.writeFlashPlan(rightFirmware);
                        // sentSize jumps to the whole bundle length after the write. Example: with
                        // a 100000-byte right bundle in GRS mode, sentSize becomes 100000 of
                        // totalSize 220000.
                        sentSize = rightFirmware.totalLength();
                        rightSent = true;
                    }
                } else {
                    state = -1;
                    upgrading = false;
                    if (listener2 != null) uiHandler.post(new NotConnectedError(this));
                }
            } else if (leftFirmware != null) {
                connection.writeFlashPlan(leftFirmware);
                sentSize = leftFirmware.totalLength();
                leftSent = true;
            }
            connection.trace("tracer nvdsd 212");
            // handover(5000) returning false ends the run with a timeout report and no completion.
            // Otherwise the side is re-read and its bundle written.
            if (side == CoreSide.GRS_L || side == CoreSide.GRS_R) {
                // In GRS mode the second earbud is flashed after the role switch
                if (!connection.handover(5000)) {
                    upgrading = false;
                    if (listener2 != null)
                        uiHandler.post(new EarphoneSwitchTimeoutTask(this));
                    return;
                }
                connection.resetProgress();
                side = connection.getGrsStatus();
                if (side == CoreSide.GRS_L) {
                    connection.writeFlashPlan(leftFirmware);
                    leftSent = true;
                } else if (side == CoreSide.GRS_R) {
                    connection.writeFlashPlan(rightFirmware);
                    rightSent = true;
                }
                connection.trace("tracer nvdsd 212");
            }
            long t4 = System.currentTimeMillis();
            // Example: 83456 ms gives 83.456 s, rounded to 83.46.
            elapsedSeconds = roundTwoDecimals((t4 - t0) / 1000.0);
            upgrading = false;
            runnable.interrupt();
            // Reached only after elapsedSeconds is set, so an exception here posts both
            // ErrorReportTask and CompletedTask.
            connection.rebootDevice((byte) 0x01);
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            // Example: in GRS mode with only the left bundle written, state becomes 4. With
            // nothing written it becomes -1.
            if (grsMode) {
                if (leftSent || rightSent) {
                    if (leftSent) state = 4;
                    else if (rightSent) state = 3;
                } else {
                    state = -1;
                }
            } else {
                if (leftChannel) {
                    if (!leftSent) state = 3;
                } else {
                    if (!rightSent) state = 4;
                }
            }
            String msg = e.getMessage();
            upgrading = false;
            if (listener2 != null) uiHandler.post(new ErrorReportTask(this));
        } finally {
            if (elapsedSeconds != -1 && listener2 != null) {
                uiHandler.post(new CompletedTask(this));
            }
        }
    }

    /**
     * Posts progress about every 150 ms while listener2 and connection exist. An interrupt only
     * cuts one sleep short; the loop ends only when upgrading becomes false.
     */
    final void waitUntilIdle() {
        while (upgrading) {
            if (listener2 != null && connection != null) {
                uiHandler.post(new ProgressChangedTask(this));
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * A .zip suffix sends the stream to unzip; any other file is parsed whole. A bundle replaces
     * only the earlier one of its own side, so a bundle of the other side from an earlier load
     * stays. Any exception returns false, which start turns into FileReadErrorTask.
     */
    private boolean loadFirmware(String filepath) {
        try {
            File fi = new File(filepath);
            Log.i("T5OTA", "showSelectFile=" + fi.getName());
            FileInputStream fis = new FileInputStream(fi);
            if (filepath.endsWith(".zip")) {
                unzip(fis);
            } else {
                byte[] filecontent = ByteArrays.readAll(fis);
                FirmwareBundle firmware = new FirmwareBundle(filecontent);
                String firmwareFilename = fi.getName();
                // An image with no entries posts FileReadFailedTask and returns false. A zip with
                // no usable entry still returns true and is left to the FirmwareNotFoundTask check
                // in checkAndStart.
                if (firmware.getImages().size() == 0) {
                    upgrading = false;
                    if (listener2 != null) uiHandler.post(new FileReadFailedTask(this));
                    return false;
                }
                if (firmware.isLeft()) {
                    leftFirmware = firmware;
                } else {
                    rightFirmware = firmware;
                }
            }
            pushFirmware();
            return true;
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns quietly without a connection; otherwise reports chip info for each loaded bundle,
     * left first, and lets exceptions reach the caller.
     */
    private void pushFirmware() {
        try {
            if (connection == null) {
                return;
            }
            if (leftFirmware != null) {
                connection.reportChipInfo(leftFirmware);
            }
            if (rightFirmware != null) {
                connection.reportChipInfo(rightFirmware);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void start(String filepath) {
        // Recorded before the connection check so that connect can rerun start once a link exists.
        // Until then nothing is loaded.
        filePath = filepath;
        hasFile = true;

        if (isConnected()) {
            if (loadFirmware(filepath)) checkAndStart();
            else {
                hasFile = false;
                if (listener2 != null) uiHandler.post(new FileReadErrorTask(this));
            }
        }
    }

    public OtaSession(OtaListener listener, String deviceId) {
        super(listener);
        listener2 = listener;
        this.deviceId = deviceId;
        autoConnector = new AutoConnector(this);
        // Handler() binds to the looper of the constructing thread, so the session must be built
        // on a thread that has one; every result task runs there.
        uiHandler = new Handler();
    }

    @Override
    public void onResume() {
        try {
            boolean r = isConnected();
            Log.i("OTAPresenter", "isConnected=" + r);
            // Starts polling only when there is no link whose side is known.
            if (!r) autoConnector.start2();
        } catch (Exception e) {
            Log.e("OTAPresenter", e.getMessage(), e);
        }
    }

    double roundTwoDecimals(double d) {
        // Example: 12.345 becomes 1234.5, rounds to 1235, then 12.35.
        return (double) Math.round(d * 100) / 100;
    }

    /**
     * connected is set first, so auto-connect polling stops even when this attempt fails. Since
     * the flag stays true, a later start2 launches no new polling thread.
     */
    public void connect(BluetoothDevice device) {
        autoConnector.connected = true;
        try {
            Log.e("T5OTA", "connectSPP >>>>>>>start");
            connection = new SppConnection(autoConnector.getAdapter(), device);
            CoreSide side = connection.getGrsStatus();
            Log.e("T5OTA", "connectSPP >>>>>>> success");
            // An Unknow side keeps the connection but skips the connected notification, and
            // isConnected will report false.
            if (side != CoreSide.Unknow && listener2 != null)
                uiHandler.post(new ConnectedDispatchTask(this));
            // Reloads the stored file and reruns the whole check sequence on the new link.
            if (hasFile) start(filePath);
            autoConnector.connected = true;
        } catch (Exception e) {
            if (listener2 != null) {
                uiHandler.post(new ConnectFailedError(this));
            }
            connection = null;
        }
    }

    /**
     * Each entry is read fully into memory in 1024-byte chunks and parsed. Entries that fail to
     * parse or hold no images are skipped, and a later entry of the same side replaces an earlier
     * one. An IOException is rethrown as a plain Exception, so loadFirmware returns false.
     */
    public void unzip(InputStream fis) throws Exception {
        try {
            ZipInputStream zin = new ZipInputStream(fis);
            ZipEntry ze;
            byte[] buf = new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                String fileName = ze.getName();
                Log.i("T5OTA", "fileName=" + fileName);
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                int readLen = 0;
                while ((readLen = zin.read(buf)) > 0) {
                    ba.write(buf, 0, readLen);
                }
                ba.close();
                try {
                    FirmwareBundle firmware = new FirmwareBundle(ba.toByteArray());
                    if (firmware.getImages().size() != 0) {
                        if (firmware.isLeft()) {
                            leftFirmware = firmware;
                        } else {
                            rightFirmware = firmware;
                        }
                    }
                } catch (Exception e) {
                    // entry is not a firmware image; skip it
                } catch (Throwable t) {
                    zin.closeEntry();
                    zin.getNextEntry();
                    throw t;
                }
                zin.closeEntry();
            }
            zin.closeEntry();
            zin.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("getResources().getString(R.string.unzip_fail)");
        }
    }

    /**
     * True only with a connection whose getGrsStatus gives a side other than Unknow; any exception
     * from the probe counts as not connected.
     */
    public boolean isConnected() {
        CoreSide grsStatus;
        if (connection == null) {
            return false;
        }
        try {
            grsStatus = connection.getGrsStatus();
            if (grsStatus == CoreSide.Unknow) {
                return false;
            }
        } catch (Exception e) {
            Log.e("T5OTA", e.getMessage(), e);
            return false;
        }
        return grsStatus != CoreSide.Unknow;
    }
}
