package com.oblator.smartTws;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.network.DesayNetWork;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;
import standin.server.AppServer;

/**
 * The start (README "Start"), not a test: it plays the host and no more. The server stand-in comes up
 * on 127.0.0.1 and the app's server setting points at it; the launcher intent starts the app as a
 * phone's launcher would, each activity that the shown one starts is followed, and the last one is
 * printed with its visible texts (what a screen asks of the system, such as a Bluetooth switch, is
 * printed too) and saved as a picture, target/start.png.
 * With -DsmartTws.earbuds=NAME the phone has bound earbuds of that model before the launch: the HY
 * earbud stand-in (HyPodsPeer) in range, Bluetooth on, the app's permissions granted and the buds in
 * the app's device list as an earlier connect left them; the main looper then runs for a moment
 * so that what the buds send arrives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        System.setProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY, server.address());
        try {
            Context context = RuntimeEnvironment.getApplication();
            String earbuds = System.getProperty("smartTws.earbuds");
            // Binding happens before the launch, so the app finds the buds on its first screen.
            if (earbuds != null) {
                bindEarbuds(server, earbuds);
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity shown = null;
            // Follows each screen the shown one starts. The loop ends when the shown screen starts
            // no screen of the app.
            while (intent != null) {
                System.out.println("START " + intent.getComponent().getClassName());
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(screen, intent).setup().get();
                // Runs the new activity's posted work, so the activities it starts are recorded
                // before next() reads them.
                ShadowLooper.idleMainLooper();
                intent = next(shown);
            }
            // Only with earbuds: for 2 s, in 10 ms steps, the main looper runs so the buds' frames
            // reach the screen. Without earbuds the loop ends at once.
            for (long end = System.currentTimeMillis() + 2000; earbuds != null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("SHOWN " + shown.getClass().getName());
            printTexts(root);
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PICTURE target/start.png " + root.getWidth() + "x" + root.getHeight());
        } finally {
            server.stop();
            System.clearProperty(DesayNetWork.SERVER_ADDRESS_PROPERTY);
        }
    }

    /** Earbuds of this model (listed by the server) bound before, in range, Bluetooth on, permissions granted. */
    private static void bindEarbuds(AppServer server, String name) {
        Application app = RuntimeEnvironment.getApplication();
        Earbud earbud = new Earbud();
        earbud.name = name;
        // Listed with vendor "170" and product "5", the same ids as the stored device settings
        // below.
        server.addModel(name, "170", "5");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        SharePreferencesUtil.getSharedPreferences(app).setDevices(new ArrayList<>(Collections.singletonList(
                new DeviceSettings(name, earbud.bleMac, earbud.classicMac, "170", "5"))));
        System.out.println("EARBUDS " + name + " " + earbud.bleMac);
    }

    /** The next screen of the app that the shown one started; what it asked of the system is printed. */
    private static Intent next(Activity shown) {
        Intent intent;
        // Intents with no component are requests to the system, such as enabling Bluetooth. They
        // are printed and skipped. The first intent naming an app screen is returned, or null if
        // there is none.
        while ((intent = shadowOf(shown).getNextStartedActivity()) != null && intent.getComponent() == null) {
            System.out.println("ASKED " + intent.getAction());
        }
        return intent;
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) { // hidden, or off the screen (a pager's other pages)
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("TEXT " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
