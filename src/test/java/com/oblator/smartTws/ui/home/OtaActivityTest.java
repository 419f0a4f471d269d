/*
 * Checks the firmware update screen across several update paths, each chosen by the buds' name and
 * the peers attached to the Earbud. ShadowEarbudAdapter links the buds, the server publishes a
 * file as version 1.1.0, and openUpdate starts the main and product screens, waits until the
 * download lands at full length on the app's storage path, then opens the update screen from the
 * product page's enabled entry. A TextWatcher records every progress text so tests can check that
 * it only rose, up to 100%. startServer and stopServer bracket each test: fresh process state, a
 * server whose address the network layer reads from a system property, and every screen ended
 * newest first.
 */
package com.oblator.smartTws.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.AppProcess;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.Producter;
import com.oblator.smartTws.utils.SdCardUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.earbud.BesOtaPeer;
import standin.earbud.CodecPeer;
import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;
import standin.earbud.JlOtaPeer;
import standin.earbud.RcspPeer;
import standin.earbud.ShadowEarbudAdapter;
import standin.server.AppServer;

/**
 * The firmware update screen as the user reaches it: the earbuds are bound and linked, the main
 * screen runs (it hears the device's version and fetches the firmware from the server), the
 * product page's update entry opens the update screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEarbudAdapter.class)
public class OtaActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Earbud earbud = new Earbud();
    /**
     * Filled in startServer from a fixed seed, so each run publishes the same bytes and what the
     * buds receive can be compared exactly.
     */
    private final byte[] firmware = new byte[3000];
    /**
     * Every text the progress view shows, in order; cleared each time the update screen is
     * reopened.
     */
    private final List<String> progress = new ArrayList<>();
    /**
     * Kept in start order so stopServer can end them in reverse.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private AppServer server;
    private ProductActivity product;
    private OtaActivity ota;

    @Before
    public void startServer() throws Exception {
        // Starts from fresh process state, as stopServer does again at the end.
        AppProcess.fresh();
        server = AppServer.start();
        // Set before any screen starts, so every request goes to this server.
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
        new Random(1).nextBytes(firmware);
    }

    @After
    public void stopServer() throws Exception {
        // The newest screen ends first, before the ones it was opened from.
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        // Process state is reset only after the screens are gone, and the server stops after that.
        AppProcess.fresh();
        server.stop();
        System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
    }

    /**
     * Links and binds the earbuds (their name is their model), publishes the file as their
     * firmware 1.1.0 (they run 1.0.0), starts the main screen and, once the file is downloaded,
     * opens the update screen from the product page.
     */
    private void openUpdate(String fileName, byte[] file) throws Exception {
        String model = earbud.name;
        // Linking comes before the bound list is saved and the main screen starts.
        ShadowEarbudAdapter.link(earbud);
        // With no file nothing is published and no download is awaited, so the update screen opens
        // with no firmware, as aFilePickedByHandIsUsed needs.
        if (file != null) {
            // Producter maps the model name to a type, so the buds' name picks which firmware the
            // server serves; the last argument is the note the screen shows in English.
            server.putFirmware(Producter.getTypeByName(model), "1.1.0", fileName, file, "修复", "fixes");
        }
        List<DeviceSettings> bound = new ArrayList<>();
        bound.add(new DeviceSettings(model, earbud.bleMac, earbud.classicMac, "1", "2"));
        SharePreferencesUtil.getSharedPreferences(context).setDevices(bound);
        show(MainActivity.class, new Intent(context, MainActivity.class));
        // Started directly with the buds' BLE address beside the main screen, not by a tap.
        product = show(ProductActivity.class, new Intent(context, ProductActivity.class).putExtra("address", earbud.bleMac));
        if (file != null) {
            File downloaded = new File(SdCardUtil.getSdCardPath(2) + fileName);
            // The download counts as done when the file on storage reaches the published length; a
            // shorter file keeps await waiting until its 20 s run out.
            await(() -> downloaded.length() == file.length);
        }
        openUpdateScreen();
    }

    private void openUpdateScreen() throws InterruptedException {
        await(() -> product.findViewById(R.id.ll_ota).isEnabled());
        // The update screen is then built from the intent the product page recorded for this
        // click.
        product.findViewById(R.id.ll_ota).performClick();
        ota = show(OtaActivity.class, shadowOf(product).getNextStartedActivity());
        // Cleared before the watcher is added, so a reopened screen starts with an empty record.
        progress.clear();
        ((TextView) ota.findViewById(R.id.tv_ota_process)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                // One entry per change, holding the whole shown string, such as "0%".
                progress.add(text.toString());
            }
        });
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds (20 s at most), its clock going no faster
     * than real time, as the devices' threads do.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Bounded by wall time, 20 s, not by a round count as AppWithBuds.await is.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turns true in the last round still
        // passes.
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) ota.findViewById(id)).getText().toString();
    }

    private void awaitState(int state) throws InterruptedException {
        await(() -> text(R.id.tv_state).equals(ota.getString(state)));
    }

    /** Whether a text is shown on the screen or a popup over it. */
    private static boolean shows(View view, String text) {
        // A view hidden itself or through a parent ends the search there, so hidden text never
        // counts.
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        // Depth first through the children; for a view that is not a group the loop runs no
        // rounds.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private boolean shows(int string) {
        return shows(ota.getWindow().getDecorView(), ota.getString(string));
    }

    /** The update ended well: the finished screen with its Done button. */
    private void assertUpdated() {
        assertEquals(ota.getString(R.string.ota_update_success), text(R.id.tv_tip));
        assertTrue(ota.findViewById(R.id.tv_ota_action).isShown());
        assertEquals(ota.getString(R.string.permission_over), text(R.id.tv_ota_action));
    }

    /** The percentages shown rose to the end. */
    private void assertProgressRoseTo100() {
        // More than two entries are needed, so a jump straight to 100% does not pass.
        assertTrue(progress.toString(), progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), percent(progress.get(i)) >= percent(progress.get(i - 1)));
        }
        // Delta 0: the last text must parse to exactly 100.
        assertEquals(100, percent(progress.get(progress.size() - 1)), 0);
    }

    private static float percent(String shown) {
        // Drops the last character, the percent sign: "57%" gives 57.0.
        return Float.parseFloat(shown.substring(0, shown.length() - 1));
    }

    /** Ends in failure: the failed screen with its Done button, which closes the screen. */
    private void assertFailedAndClosable() throws InterruptedException {
        awaitState(R.string.ota_fail);
        assertEquals(ota.getString(R.string.ota_fail), text(R.id.tv_tip));
        assertEquals(ota.getString(R.string.permission_over), text(R.id.tv_ota_action));
        // Done must finish the screen.
        ota.findViewById(R.id.tv_ota_action).performClick();
        assertTrue(ota.isFinishing());
    }

    @Test
    public void jieliBudsUpdateThroughTheHub() throws Exception {
        earbud.name = "AbleBuds Pro";
        new RcspPeer(earbud);
        new JlOtaPeer(earbud);
        openUpdate("able_1.1.0.ufw", firmware);
        // Built from the device's 1.0.0 and the published 1.1.0.
        assertEquals("Current version\n V1.0.0\nNew version\n V1.1.0", text(R.id.tv_tip));
        assertEquals("fixes", text(R.id.tv_tip_change));

        ota.findViewById(R.id.tv_ota_action).performClick();
        awaitState(R.string.ota_updated);

        assertUpdated();
        assertProgressRoseTo100();
        // Every byte the buds took, in order, must equal the published file.
        assertArrayEquals(firmware, earbud.receivedFirmware.toByteArray());
    }

    /** A Realtek image: a 20-byte bin header (ic type, ota flag, image id, version, crc16, size), then its data. */
    private static byte[] realtekImage(int size) {
        // 20 header bytes then size data bytes, all zero: realtekImage(1000) gives 1020 bytes.
        ByteBuffer bin = ByteBuffer.allocate(20 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The fields fill 1+1+2+2+2+4 = 12 bytes; the other 8 header bytes stay zero.
        bin.put((byte) 5).put((byte) 0).putShort((short) 0x2793).putShort((short) 1).putShort((short) 0).putInt(size);
        return bin.array();
    }

    @Test
    public void singleEarUpdateGoesOneEarbudAfterTheOther() throws Exception {
        earbud.name = "AbleBuds Free";
        new CodecPeer(earbud);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Both ear images go into one zip, 1020 bytes each.
            for (String name : new String[]{"L-free.bin", "R-free.bin"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(realtekImage(1000));
            }
        }
        openUpdate("free_1.1.0.zip", zip.toByteArray());

        ota.findViewById(R.id.tv_ota_action).performClick();
        // Before any transfer the screen asks for a bud to be put in the case.
        await(() -> shows(R.string.ota_put_device));
        // By then the zip has been unpacked under resource/.
        assertTrue(new File(SdCardUtil.getSdCardPath(2) + "resource/R-free.bin").exists());
        earbud.leftBattery = 0; // the left one in the case: the right one is updated
        // The right image finishes at 100% before the screen asks for the other bud.
        await(() -> shows(R.string.ota_put_device_another));
        assertEquals("100%", text(R.id.tv_ota_process));
        earbud.leftBattery = 80;
        // Left back out and right into the case, so the left one updates next.
        earbud.rightBattery = 0;
        awaitState(R.string.ota_updated);

        assertUpdated();
        // Exactly two full runs, one per bud.
        assertEquals(progress.toString(), 2, Collections.frequency(progress, "100%"));
    }

    @Test
    public void besBudsUpdateOverSpp() throws Exception {
        earbud.name = "AblePods";
        new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        new BesOtaPeer(earbud);
        byte[] image = new byte[40_000]; // three segments
        new Random(2).nextBytes(image);
        openUpdate("pods_1.1.0.bin", image);

        ota.findViewById(R.id.tv_ota_action).performClick();
        awaitState(R.string.ota_updated);

        assertUpdated();
        assertProgressRoseTo100();
        // The whole image, across all its segments, must arrive in order.
        assertArrayEquals(image, earbud.receivedFirmware.toByteArray());
    }

    @Test
    public void flashUpdateThroughTheHubEndsInTheErrorShown() throws Exception {
        earbud.name = "AirBuds Pro";
        new CodecPeer(earbud);
        openUpdate("airbuds_1.1.0.bin", firmware);

        ota.findViewById(R.id.tv_ota_action).performClick();
        // A socket to the buds' classic address on the service record JlOtaPeer uses, to read what
        // the app writes on that link.
        BluetoothSocket spp = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.classicMac)
                .createRfcommSocketToServiceRecord(JlOtaPeer.SPP);
        await(spp::isConnected);
        // the first commit gives the session's commands (battery, GRS status) no bytes, so nothing
        // reaches the buds and no step follows
        assertEquals(0, shadowOf(spp).getOutputStreamSink().available());
        assertEquals("0%", text(R.id.tv_ota_process));
        // Moves the looper clock 30 s at once; the failed state must follow within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFailedAndClosable();
    }

    @Test
    public void noFileOrAWrongMd5OffersNoUpdate() throws Exception {
        earbud.name = "AbleBuds Pro";
        new RcspPeer(earbud);
        openUpdate("able_1.1.0.ufw", firmware);
        assertEquals(ota.getString(R.string.ota_start), text(R.id.tv_ota_action));
        // Where openUpdate's download was written.
        File downloaded = new File(SdCardUtil.getSdCardPath(2) + "able_1.1.0.ufw");
        // One byte changed after the download, so the rewritten file keeps its length but no
        // longer matches the published content.
        firmware[7]++;
        // Two spoilings in turn, deleting the file and then writing the changed bytes; after each
        // the reopened screen must offer no update, only Done, which finishes it.
        for (Runnable spoil : new Runnable[]{downloaded::delete, () -> write(downloaded, firmware)}) {
            spoil.run();
            openUpdateScreen();
            assertEquals(ota.getString(R.string.resource_no_new) + "\n v1.0.0", text(R.id.tv_tip));
            assertEquals(ota.getString(R.string.permission_over), text(R.id.tv_ota_action));
            ota.findViewById(R.id.tv_ota_action).performClick();
            assertTrue(ota.isFinishing());
        }
    }

    private static void write(File file, byte[] bytes) {
        try {
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            // Rethrown unchecked so write fits a Runnable.
            throw new AssertionError(e);
        }
    }

    @Test
    public void lowBatteryIsRefused() throws Exception {
        earbud.name = "AblePods";
        // Only the left bud is low, so the toast names the left ear.
        earbud.leftBattery = 10;
        new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        openUpdate("pods_1.1.0.bin", firmware);

        ota.findViewById(R.id.tv_ota_action).performClick();
        // Two seconds of looper time: the screen stays on Start and no progress is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(ota.getString(R.string.left_ear) + ota.getString(R.string.battery_too_low), ShadowToast.getTextOfLatestToast());
        assertEquals(ota.getString(R.string.ota_start), text(R.id.tv_ota_action));
        assertTrue(ota.findViewById(R.id.tv_ota_action).isShown());
        assertTrue(progress.isEmpty());
    }

    @Test
    public void aDroppedLinkFailsTheUpdate() throws Exception {
        earbud.name = "AbleBuds Pro";
        new RcspPeer(earbud);
        JlOtaPeer peer = new JlOtaPeer(earbud);
        openUpdate("able_1.1.0.ufw", firmware);

        // Set before Start, so the link drops during the transfer and the buds keep only part of
        // the file.
        peer.dropLinkAfter(3);
        ota.findViewById(R.id.tv_ota_action).performClick();
        assertFailedAndClosable();
        assertTrue(earbud.receivedFirmware.size() < firmware.length);
    }

    @Test
    public void aFilePickedByHandIsUsed() throws Exception {
        earbud.name = "AbleBuds Pro";
        new RcspPeer(earbud);
        new JlOtaPeer(earbud);
        // Nothing published or downloaded, so the screen opens with only Done and no picker
        // button.
        openUpdate(null, null);
        assertEquals(ota.getString(R.string.permission_over), text(R.id.tv_ota_action));
        assertFalse(ota.findViewById(R.id.bt_select_file).isShown());

        // Three taps on the title bring up the hidden file picker button.
        for (int i = 0; i < 3; i++) ota.findViewById(R.id.tv_title).performClick();
        ota.findViewById(R.id.bt_select_file).performClick();
        // The picker request recorded by the shadow, answered below with a file URI.
        Intent pick = shadowOf(ota).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = new File(context.getCacheDir(), "picked.ufw");
        Files.write(picked.toPath(), firmware);
        // The picked file is a copy of the firmware in the cache directory, so a full transfer
        // proves this file was used.
        shadowOf(ota).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(ota.getString(R.string.ota_start), text(R.id.tv_ota_action));

        ota.findViewById(R.id.tv_ota_action).performClick();
        awaitState(R.string.ota_updated);
        assertArrayEquals(firmware, earbud.receivedFirmware.toByteArray());
    }
}
