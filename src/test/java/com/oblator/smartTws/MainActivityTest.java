/*
 * Drives MainActivity end to end under Robolectric. Each test launches the app through its
 * launcher intent. An AppServer answers the model and firmware requests, and a HyPodsPeer plays
 * the earbuds over the shadow Bluetooth adapter. The test subscribes itself on the default
 * EventBus, so posted events land in the events list, where assertions look them up by type. setUp
 * points DesayNetWork at the server through a system property before any activity starts, and
 * tearDown clears that property and the bus registration. Replies and frames are handled on the
 * main thread, so most waits go through MainLooper.runUntil.
 */
package com.oblator.smartTws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;
import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.bean.eventbus.Anc;
import com.oblator.smartTws.bean.eventbus.Battery;
import com.oblator.smartTws.bean.eventbus.ButtonFunction;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.bean.eventbus.EqData;
import com.oblator.smartTws.bean.eventbus.Version;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.services.BleScanService;
import com.oblator.smartTws.utils.SdCardUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.earbud.Advertiser;
import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;
import standin.server.AppServer;

/** The main screen's device jobs, from the launcher on, with HY earbuds (the stand-in) and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Bluetooth runtime permissions the scan needs. Granting only these leaves location
     * ungranted, which is what the prompt test relies on.
     */
    private static final String[] SCAN_PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    /**
     * Kept apart from the Bluetooth permissions so a test can first see the location prompt and
     * grant these later.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed default adapter; tests switch it on with shadowOf(adapter).setEnabled, and
     * HyPodsPeer is built on it.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The one Earbud shared with HyPodsPeer and Advertiser. Tests change fields such as productId,
     * inEar or ancMode before the next frame or advert.
     */
    private final Earbud earbud = new Earbud();
    /**
     * Every event posted on the bus since setUp or the last clear, in arrival order. event(Class)
     * returns the earliest match, so a test clears the list when it needs a later event.
     */
    private final List<Object> events = new ArrayList<>();
    private AppServer server;
    private HyPodsPeer peer;
    private MainActivity main;
    /**
     * When true, onEvent long-presses the first row as soon as the next Battery event is posted,
     * then resets the flag; the test waits for that reset.
     */
    private boolean pressWithNextBattery;

    @Before
    public void setUp() throws Exception {
        // Called first here and again in tearDown, so every test starts from the same AppProcess
        // state.
        AppProcess.fresh();
        server = AppServer.start();
        // Lists model AblePods with vendor 170 and product 5, the same ids given to the earbud
        // below and stored by bind(). The unbound-earbuds test depends on this match when it
        // switches productId to 6 and back.
        server.addModel("AblePods", "170", "5");
        // Must be set before any activity starts so DesayNetWork sends its requests to this
        // server.
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
        earbud.name = "AblePods";
        earbud.vendorId = 170;
        earbud.productId = 5;
        peer = new HyPodsPeer(earbud, adapter);
        // The parameter type is Object, so with EventBus's event inheritance every posted event
        // type reaches onEvent.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistered first so the default bus keeps no reference to this finished test instance.
        EventBus.getDefault().unregister(this);
        AppProcess.fresh();
        server.stop();
        System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
    }

    /**
     * Uses EventBus's default posting mode, so this runs on the thread that posts, while the app
     * is still handling that event.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
        if (event instanceof Battery && pressWithNextBattery) {
            pressWithNextBattery = false;
            // Only an ACTION_DOWN is sent, with no ACTION_UP, so the row sees a press held from
            // this moment. row() looks the view up again at each call.
            row().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
    }

    @Test
    public void promptsForLocationAndBluetoothThenScanningStarts() {
        // Only the Bluetooth permissions are granted and the adapter stays off, so the screen has
        // to ask for both Bluetooth and location.
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        start();

        click(popup("Turn on Bluetooth"), R.id.tv_confirm);
        // Confirming the Bluetooth popup must start the system enable request for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        click(popup("Location permission is needed to find the earbuds"), R.id.tv_confirm);
        // After the location popup is confirmed, a platform AlertDialog with the
        // background-location tip is shown before any permission request.
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_tip_background_location), shadowOf(why).getMessage().toString());
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Fine location must be among the requested permissions, and no scan may run while
        // location is still ungranted.
        assertTrue(List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

        // Granting location and sending STATE_ON must be enough to start exactly one BLE scan.
        shadowOf(app).grantPermissions(LOCATION);
        turnBluetoothOn();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void boundEarbudsWithTheLidOpenAreFoundConnectedAndTheirFramesStored() {
        // Key 3 mapped to function 2 and ANC mode 2 are checked below in both the stored settings
        // and the posted events, so they have to be parsed from the frames and saved.
        earbud.keys.put("3", 2);
        earbud.ancMode = 2;
        bind();
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        shadowOf(app).grantPermissions(LOCATION);
        start();
        // Waits until the model list from the server is stored before Bluetooth comes on and the
        // buds advertise.
        MainLooper.runUntil(() -> !SharePreferencesUtil.getSharedPreferences(app).getXRXDevices().isEmpty());
        turnBluetoothOn();
        new Advertiser(earbud).start();

        // The wait is on the Anc event; the other events and stored values are asserted once it
        // has arrived.
        MainLooper.runUntil(() -> event(Anc.class) != null);
        assertTrue(PodsManager.getInstance().isConnected(earbud.bleMac));
        DeviceSettings stored = stored();
        // The test expects the buds' reported levels here: left 80, right 70, case 60, version
        // 1.0.0.
        assertEquals(70, stored.getBattery().getRightBattery());
        assertEquals(60, stored.getBattery().getBoxBattery());
        assertEquals("1.0.0", stored.getVersion().getVersion());
        assertEquals(Integer.valueOf(2), stored.getButtonFunction().getHashMap().get("3"));
        assertEquals(2, stored.getAnc().getAncMode());
        assertEquals(80, event(Battery.class).getLeftBattery());
        assertEquals("1.0.0", event(Version.class).getVersion());
        assertEquals(Integer.valueOf(2), event(ButtonFunction.class).getHashMap().get("3"));
        assertNotNull(event(EqData.class));
        assertEquals(earbud.bleMac, event(DeviceSettings.class).getBleMac());
    }

    @Test
    public void homeTabShowsTheBoundEarbudsWithTheirBatteriesAndDisconnectedWhenTheLinkDrops() {
        startConnected();
        View row = row();
        assertEquals("AblePods", text(row, R.id.tv_name));
        assertEquals("80%", text(row, R.id.tv_left_battery));
        assertEquals("70%", text(row, R.id.tv_right_battery));
        assertEquals("60%", text(row, R.id.tv_box_battery));
        // While the link is up, the disconnected overlay stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.ll_disconnect).getVisibility());

        // Dropping the link must show the overlay with "Disconnected" and hide the device details.
        // row() is read again because the list is redrawn.
        peer.dropLink();
        MainLooper.runUntil(() -> row().findViewById(R.id.ll_disconnect).getVisibility() == View.VISIBLE);
        assertEquals("Disconnected", text(row(), R.id.tv_connect));
        assertEquals(View.GONE, row().findViewById(R.id.rl_device).getVisibility());
    }

    @Test
    public void noiseControlChosenOnARowReachesTheEarbudsAndIsSaved() {
        startConnected();
        // Tapping ANC on sends a frame to the buds. Once the stored level has settled, the last
        // frame the peer received must equal the exact byte sequence asserted below.
        row().findViewById(R.id.tv_anc_on).performClick();
        MainLooper.runUntil(() -> stored().getAnc().getAncLevel() == earbud.ancLevel); // the buds report their mode and level back
        assertArrayEquals(new byte[]{-1, 3, -127, 9, 2, -86}, peer.received.get(peer.received.size() - 1));

        // Choosing deep must check its radio button and store mode 2 with level 2.
        row().findViewById(R.id.rb_deep).performClick();
        MainLooper.runUntil(() -> ((RadioButton) row().findViewById(R.id.rb_deep)).isChecked());
        assertEquals(2, stored().getAnc().getAncMode());
        assertEquals(2, stored().getAnc().getAncLevel());
    }

    @Test
    public void longPressDeleteAndConfirmUnbindsTheEarbuds() {
        startConnected();
        // The connector is kept before unbinding, because afterwards PodsManager returns null for
        // it and the test still checks that it is disconnected.
        HyPodsConnector link = PodsManager.getInstance().getConnector(earbud.bleMac);
        pressWithNextBattery = true;
        peer.pushBattery(); // the row is long-pressed as the buds' frame comes: the list is drawn again during the press's animation
        MainLooper.runUntil(() -> !pressWithNextBattery);
        // 600 ms of looper time lets the held press become a long press and show the delete
        // control.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View delete = row().findViewById(R.id.ll_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The confirm view is found anywhere in the window, then popupOf walks up to its
        // BasePopupView so click can press confirm and idle.
        click(popupOf(main.getWindow().getDecorView().findViewById(R.id.tv_confirm)), R.id.tv_confirm);
        // 1000 ms lets the popup close and the unbinding finish before the stored devices, the
        // add-device row and the connector are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertTrue(SharePreferencesUtil.getSharedPreferences(app).getDevicess().isEmpty());
        assertEquals(View.VISIBLE, row().findViewById(R.id.ll_add_device).getVisibility());
        assertNull(PodsManager.getInstance().getConnector(earbud.bleMac));
        assertFalse(link.isConnected());
    }

    @Test
    public void aVersionFrameLooksTheFirmwareUpAndDownloadsIt() throws Exception {
        // A 3000-byte image whose bytes vary (i*31 truncated to a byte; for example i=9 gives 279,
        // stored as 23), so a short or altered download fails the size or MD5 check.
        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        // Firmware 1.1.0 is published for product 5, the earbud's product id. The version frame
        // that follows the connect must lead the app to fetch this file.
        server.putFirmware(5, "1.1.0", "ablepods_1.1.0.bin", image, "修复", "fixes");
        startConnected();
        File file = new File(SdCardUtil.getSdCardPath(2) + "ablepods_1.1.0.bin");
        // Waits until the file on storage reaches the full image length. The OtaInfo stored under
        // "5" must then carry 1.1.0 and an MD5 equal to the file's.
        MainLooper.runUntil(() -> file.length() == image.length);
        assertEquals("1.1.0", SharePreferencesUtil.getSharedPreferences(app).getOtaInfo("5").getVersion());
        assertEquals(SharePreferencesUtil.getSharedPreferences(app).getOtaInfo("5").getMd5(), Utils.getFileMD5(file));
    }

    @Test
    public void batteryNotificationShowsTheThreeLevelsAndTheLeaveEarReminderFollowsItsDelay() {
        startConnected();
        // The next service start recorded after connecting must be the notification update
        // carrying the three battery levels.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.CMD_UPDATE_NOTIFY, command.getIntExtra("cmd", 0));
        Battery levels = (Battery) command.getSerializableExtra("data");
        assertEquals(List.of(80, 70, 60), List.of(levels.getLeftBattery(), levels.getRightBattery(), levels.getBoxBattery()));
        // Robolectric only records startService calls, so the command is replayed into a
        // BleScanService built here.
        Robolectric.buildService(BleScanService.class, command).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The battery notification is posted with the process id as its notification id and uses
        // notify_layout.
        assertEquals(R.layout.notify_layout, shadowOf(notifications).getNotification(Process.myPid()).contentView.getLayoutId());

        // The buds report they are out of the ear, then a battery frame follows. The list is
        // cleared in between so the wait below sees only this new Battery event.
        earbud.inEar = false;
        peer.pushWear();
        events.clear();
        peer.pushBattery();
        MainLooper.runUntil(() -> event(Battery.class) != null); // the wear frame came before it
        // The notification with id 888 must be absent after 179 s and present after 181 s, so the
        // reminder's delay falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertNull(shadowOf(notifications).getNotification(888));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification reminder = shadowOf(notifications).getNotification(888);
        // The RemoteViews are inflated so the text actually shown can be read.
        View shown = reminder.contentView.apply(app, null);
        assertEquals(app.getString(R.string.leave_ear), text(shown, R.id.tv_content));
    }

    @Test
    public void foundUnboundEarbudsAreOfferedAndConnectPairsAndAddsThem() {
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        shadowOf(app).grantPermissions(LOCATION);
        // Bluetooth starts on, unlike in the prompt test, so scanning begins without prompts.
        shadowOf(adapter).setEnabled(true);
        earbud.productId = 6; // a model the server does not list: passed over
        start();
        MainLooper.runUntil(() -> !SharePreferencesUtil.getSharedPreferences(app).getXRXDevices().isEmpty());
        new Advertiser(earbud).start();
        // With product 6 the next advert must bring no dialog.
        hear();
        assertNull(ShadowDialog.getLatestDialog());

        // Back on product 5, the advert matches the listed model, and a dialog titled with the
        // buds' name is offered.
        earbud.productId = 5;
        hear();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("AblePods", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
        prompt.findViewById(R.id.tv_confirm).performClick();

        // Confirming must store the buds under their BLE address, bond them, and show them as the
        // first row.
        MainLooper.runUntil(() -> stored() != null);
        assertEquals("AblePods", stored().getName());
        assertEquals(BluetoothDevice.BOND_BONDED, adapter.getRemoteDevice(earbud.bleMac).getBondState());
        MainLooper.runUntil(() -> "AblePods".equals(text(row(), R.id.tv_name)));
    }

    // ---- the app as a user starts it, and what the user sees

    /** The launcher intent, as a phone's launcher sends it, and the main screen it opens. */
    private void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // HyStartActivity is run through setup, and the intent it starts next is captured. That
        // intent builds MainActivity, so main gets whatever the start screen put in it.
        Intent next = shadowOf(Robolectric.buildActivity(com.oblator.smartTws.ui.user.HyStartActivity.class, launcher).setup().get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idles once so work posted during creation has run before the test looks at the screen.
        idle();
    }

    /** Bound earbuds (as a connect stored them), Bluetooth on, the permissions granted: the app connects them. */
    private void startConnected() {
        bind();
        shadowOf(app).grantPermissions(SCAN_PERMISSIONS);
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(adapter).setEnabled(true);
        start();
        // "Connected" here means the stored settings hold a battery and the first row already
        // shows the left level as 80%.
        MainLooper.runUntil(() -> stored().getBattery() != null && "80%".equals(text(row(), R.id.tv_left_battery)));
    }

    /**
     * Stores one bound device with the earbud's name, both addresses, vendor "170" and product
     * "5", as if a connect had saved it, without any pairing.
     */
    private void bind() {
        SharePreferencesUtil.getSharedPreferences(app).setDevices(new ArrayList<>(Collections.singletonList(
                new DeviceSettings(earbud.name, earbud.bleMac, earbud.classicMac, "170", "5"))));
    }

    private void turnBluetoothOn() {
        // Switches the adapter on, sends the STATE_ON broadcast by hand, then idles so the
        // receivers run.
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
    }

    private DeviceSettings stored() {
        // Null until the buds are stored under their BLE address, which the unbound-earbuds test
        // waits on.
        return SharePreferencesUtil.getSharedPreferences(app).getDevicesByMac(earbud.bleMac);
    }

    private <T> T event(Class<T> type) {
        // Returns the first recorded event of the type, or null if none. Earlier matches win,
        // hence the clears before later waits.
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    /** The first row of the home tab's device list, laid out. */
    private View row() {
        // getChildAt gives the first laid-out child, not an adapter item, so it can be null before
        // layout and can change after a redraw. Callers read it again each time.
        RecyclerView list = main.findViewById(R.id.rv_bind_device);
        return list.getChildAt(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The popup shown over the main screen whose title is this text. */
    private BasePopupView popup(String title) {
        List<View> found = new ArrayList<>();
        // findViewsWithText needs an ArrayList<View>; the double cast passes found through. The
        // match is a case-insensitive contains over the whole window.
        main.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, title, View.FIND_VIEWS_WITH_TEXT);
        // Fails with the missing title instead of an index error.
        assertFalse(title + " not shown", found.isEmpty());
        return popupOf(found.get(0));
    }

    private static BasePopupView popupOf(View view) {
        // The view must sit inside a BasePopupView. Otherwise the walk reaches the root's parent,
        // which is not a View, and the cast throws.
        while (!(view instanceof BasePopupView)) {
            view = (View) view.getParent();
        }
        return (BasePopupView) view;
    }

    private void click(ViewGroup popup, int id) {
        popup.findViewById(id).performClick();
        idle();
    }

    /** The next advert of the earbuds. */
    private static void hear() {
        // Moves the main looper's clock forward one advert interval, so the next advert is
        // delivered and handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Advertiser.INTERVAL_MS));
    }

    private static void idle() {
        // Runs only the tasks due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
