/*
 * Builds and resumes every activity the manifest declares under the app's own package, once for
 * each set of extras its callers use. Failures are collected instead of stopping at the first one.
 * One device is stored as bound first, under the same address the address-based screens receive,
 * so those screens can find it. callers decides the intents from the simple class name, and
 * screens it does not list get one intent with no extras. The final assertion joins every failure
 * with its screen, extras and error.
 */
package com.oblator.smartTws;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Every screen of the manifest can be created and resumed with the extras its callers put. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Both the "address" extra and the BLE address of the stored bound device, so the two point at
     * the same buds.
     */
    private static final String ADDRESS = "AA:00:00:00:00:01";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        AppProcess.fresh();
    }

    /** The intents the callers of a screen start it with: each set of extras they put. */
    private List<Intent> callers(String screen) {
        Intent intent = new Intent().setClassName(context, screen);
        // Switches on the text after the last dot, so only the simple class name picks the extras.
        switch (screen.substring(screen.lastIndexOf('.') + 1)) {
            case "ProductActivity": case "GestureActivity": case "DeviceSettingsActivity": case "OtaActivity":
            case "SoundEffectActivity": case "DeviceInfoActivity": case "SleepMelodyActivity": case "MusicManageActivity":
            case "FindHeadsetActivity":
                return Collections.singletonList(intent.putExtra("address", ADDRESS));
            case "MapActivity":
                return Collections.singletonList(intent.putExtra("address", ADDRESS).putExtra("longitude", 114.05f).putExtra("latitude", 22.54f));
            case "ConnectActivity":
                return Collections.singletonList(intent.putExtra("deviceName", "AirBuds Pro").putExtra("vendorId", "1").putExtra("productId", "2"));
            case "MusicPlayActivity":
                return Collections.singletonList(intent.putExtra("sheet", "Sleep").putExtra("name", "Rain").putExtra("time", 30));
            case "SocialDetailActivity": case "WebActivity": case "H5CommentSocialDetailActivity": case "H5CommentNoPraiseActivity":
                return Collections.singletonList(intent.putExtra("url", "http://127.0.0.1/topic?title=Topic").putExtra("title", "Topic"));
            case "H5ProfileSocialDetailActivity":
                return Collections.singletonList(intent.putExtra("url", "http://127.0.0.1/profile").putExtra("title", "Ann").putExtra("user_id", "ann"));
            case "ProfileActivity": // the About tab edits; the sign-in choice's skip and a registration set up first
                // Three intents: no extras, isFirstSet alone, and isFirstSet with an account. Each
                // copy is made with new Intent(intent) so it keeps its own extras.
                return List.of(intent, new Intent(intent).putExtra("isFirstSet", true),
                        new Intent(intent).putExtra("isFirstSet", true).putExtra("userAccount", "ann@mail.example"));
            default:
                return Collections.singletonList(intent);
        }
    }

    @Test
    public void everyScreenStarts() throws Exception {
        List<DeviceSettings> bound = new ArrayList<>();
        bound.add(new DeviceSettings("AirBuds Pro", ADDRESS, "AA:00:00:00:00:02", "1", "2"));
        SharePreferencesUtil.getSharedPreferences(context).setDevices(bound);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!info.name.startsWith(context.getPackageName())) {
                continue; // the libraries' own screens
            }
            for (Intent intent : callers(info.name)) {
                try {
                    // Throwable is caught so runtime exceptions and assertion errors from one
                    // screen are recorded while the loop goes on to the others.
                    Activity screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                    // A screen counts as started only if its decor view is shown after setup.
                    assertTrue(screen.getWindow().getDecorView().isShown());
                } catch (Throwable e) {
                    failed.add(info.name + " " + intent.getExtras() + ": " + e);
                }
            }
        }
        // The message lists every failure, one per line.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
