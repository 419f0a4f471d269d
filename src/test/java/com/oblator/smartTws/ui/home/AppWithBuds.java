package com.oblator.smartTws.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.BasePopupView;
import com.oblator.smartTws.AppProcess;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.earbud.Earbud;
import standin.server.AppServer;

/**
 * The app as a user starts it, with earbuds about: the server stand-in with the models it lists,
 * the permissions granted, Bluetooth and location on, the main screen up (it scans and keeps the
 * links); then the screens the user opens one from another. close() ends them all.
 */
public class AppWithBuds {
    final Application app = RuntimeEnvironment.getApplication();
    final AppServer server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    MainActivity main;

    /** models: name, vendor id, product id, as the server lists them */
    AppWithBuds(String... models) throws Exception {
        AppProcess.fresh();
        server = AppServer.start();
        // Reads whole triples only; a trailing incomplete group is ignored, so 6 arguments give 2
        // models and 5 give 1.
        for (int i = 0; i + 2 < models.length; i += 3) {
            server.addModel(models[i], models[i + 1], models[i + 2]);
        }
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
        // The permissions are granted up front so that no runtime permission request is made when
        // scanning and connecting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * The earbuds as bound in an earlier session (what the main screen saves on a first connect:
     * their name, addresses and the ids 1/1), their model (their name) listed by the server with those ids.
     */
    AppWithBuds bound(Earbud earbud) {
        // The server lists the model under the earbud's name with ids 1/1, matching the stored
        // binding.
        server.addModel(earbud.name, "1", "1");
        SharePreferencesUtil.getSharedPreferences(app).setDevices(new ArrayList<>(Collections.singletonList(
                new DeviceSettings(earbud.name, earbud.bleMac, earbud.classicMac, "1", "1"))));
        return this;
    }

    /** Starts the main screen and waits for the server's model list. */
    MainActivity start() throws Exception {
        main = screen(MainActivity.class, new Intent(app, MainActivity.class));
        // Until the model list is stored, screens that depend on it would find nothing.
        await(() -> !SharePreferencesUtil.getSharedPreferences(app).getXRXDevices().isEmpty());
        return main;
    }

    /** Waits until the home tab shows the bound buds connected. */
    void connected() throws Exception {
        // The disconnect marker on the bound row is hidden while the buds are connected.
        await(() -> row(main.findViewById(R.id.rv_bind_device), 0).findViewById(R.id.ll_disconnect).getVisibility() == View.GONE);
    }

    /** The bound buds' page, opened from their row on the home tab once it shows them connected. */
    ProductActivity product() throws Exception {
        row(main.findViewById(R.id.rv_bind_device), 0).performClick();
        ProductActivity page = opened(main, ProductActivity.class);
        TextView state = page.findViewById(R.id.tv_connect);
        await(() -> state.getText().toString().equals(page.getString(R.string.connected)));
        return page;
    }

    <T extends Activity> T screen(Class<T> type, Intent intent) {
        // Kept in screens so that back() and close() can end the screen later.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The user leaves the screen (back): it ends, and the screen below shows again. */
    void back(Activity screen, Activity below) {
        ActivityController<? extends Activity> left = controller(screen);
        // The screen that opened this one was never paused, so pausing and resuming it makes it
        // run onResume again, as on a return.
        left.pause().stop().destroy();
        screens.remove(left);
        controller(below).pause().resume();
    }

    private ActivityController<? extends Activity> controller(Activity screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        // Fails for a screen that was not opened through this class or was already left.
        throw new AssertionError(screen + " not open");
    }

    /** The screen the given one opened last, started with the intent it built. */
    <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = next(from);
        assertNotNull(type.getSimpleName() + " not opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return screen(type, intent);
    }

    /** The next screen of the app that the activity started, past what it asked of the system. */
    public static Intent next(Activity from) {
        Intent intent;
        // Skips and consumes the intents with no component, the requests made to the system;
        // returns null once the queue is empty.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    /** The text of a view of the screen or row. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the app (its main thread, and time for the links' own threads) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 passes of 10 ms of main-thread time plus a 10 ms sleep for the link threads:
        // about 5 s of app time before the final check fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Runs the app until the list (what the buds received) stops growing; its size then. */
    static int settled(List<?> received) throws Exception {
        // -1 makes the first pass count as a change; the loop returns after 30 passes in a row
        // without growth, at least 300 ms of quiet.
        int size = -1;
        for (int quiet = 0; quiet < 30; quiet++) {
            if (received.size() != size) {
                size = received.size();
                quiet = 0;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return size;
    }

    /** The row at a position of a list, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        // Pending adapter updates run first, so the rows reflect the current data.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is measured 1080 px wide and at most 4000 px tall, then laid out, so holders
        // exist for the positions that fit; a position past them has no holder and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The popup shown over the screen. */
    static BasePopupView popup(Activity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // A shown popup is expected as the last child of the decor view.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue("no popup shown", top instanceof BasePopupView);
        return (BasePopupView) top;
    }

    /** Ends the links (the buds' reports no longer reach the app), then the screens. */
    void close() throws Exception {
        AppProcess.fresh();
        // Newest screen first, as the back stack would end them.
        Collections.reverse(screens);
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
    }
}
