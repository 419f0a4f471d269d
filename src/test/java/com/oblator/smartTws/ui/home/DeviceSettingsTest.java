/*
 * Walks the device settings path with one bound pair of buds: row 1 of the product page's feature
 * grid opens the settings screen, whose switches are checked both in the stored DeviceSettings and
 * in the payloads the HyPodsPeer records. The sleep melody and music sheet screens are then driven
 * through their popups, left with back, and opened again from the settings screen, so that the
 * switch, the time label and the new sheet can only come from what was saved. Every screen is
 * built from the intent its parent started, so the order of taps matters.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.await;
import static com.oblator.smartTws.ui.home.AppWithBuds.popup;
import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.settled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;

/** The device settings, opened from the device page's feature grid, and the sleep melody pages behind them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private final Earbud earbud = new Earbud();
    private AppWithBuds app;

    @After
    public void close() throws Exception {
        app.close();
    }

    /**
     * Read anew on each call, by the buds' BLE address, so every assertion sees what the app has
     * written by then.
     */
    private DeviceSettings stored() {
        return SharePreferencesUtil.getSettingsByMac(app.app, earbud.bleMac);
    }

    /** A user's tap on a switch. */
    private static void toggle(Activity screen, int id) {
        SwitchButton button = screen.findViewById(id);
        // The click happens while the switch reports pressed, as under a finger; the flag is
        // cleared afterwards so each tap starts from the same state.
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesReachTheBudsAndTheSleepMelodyPagesKeepTheirChoices() throws Exception {
        earbud.name = "AblePods";
        // Built on the default adapter before the app starts, so it is in place when the link
        // comes up; its received list records each payload the app sends to the buds.
        HyPodsPeer peer = new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        // No models are passed: bound lists the buds' own name as the model with ids 1/1 and saves
        // them as bound.
        app = new AppWithBuds().bound(earbud);
        app.start();
        ProductActivity page = app.product();
        row(page.findViewById(R.id.rv_more), 1).performClick();
        DeviceSettingsActivity settings = app.opened(page, DeviceSettingsActivity.class);

        // Lets the traffic from linking die down first, so sent is the index of the first payload
        // the toggle causes.
        int sent = settled(peer.received);
        toggle(settings, R.id.sb_camera);
        // Checked right after the tap with no wait, so the stored value is written before anything
        // goes out.
        assertEquals(1, stored().getDoublePhotograph());
        // the feature switches go out with the payload the first commit gives them: none
        await(() -> peer.received.size() > sent);
        assertArrayEquals(new byte[0], peer.received.get(sent));

        settings.findViewById(R.id.cv_sleep).performClick();
        SleepMelodyActivity sleep = app.opened(settings, SleepMelodyActivity.class);
        toggle(sleep, R.id.sb_sleep);
        sleep.findViewById(R.id.cv_time).performClick();
        // Row 1 of the time popup is the 60-minute choice, as the stored 60 and the later "60 min"
        // label show.
        row(popup(sleep).findViewById(R.id.rv_list), 1).performClick();
        assertEquals(1, stored().getSleepPlay());
        assertEquals(60, stored().getSleepPlayTime());

        sleep.findViewById(R.id.cv_music).performClick();
        MusicManageActivity music = app.opened(sleep, MusicManageActivity.class);
        music.findViewById(R.id.ll_add_sheet).performClick();
        View name = popup(music);
        ((EditText) name.findViewById(R.id.et_name)).setText("Night");
        name.findViewById(R.id.tv_confirm).performClick();
        assertTrue(SharePreferencesUtil.getSharedPreferences(app.app).getSongSheet().getSheet().containsKey("Night"));

        // Each back ends the top screen and resumes the one below, so the settings screen is
        // running again before the sleep page is reopened from it.
        app.back(music, sleep);
        app.back(sleep, settings);
        settings.findViewById(R.id.cv_sleep).performClick();
        sleep = app.opened(settings, SleepMelodyActivity.class);
        // A new SleepMelodyActivity instance: its checked switch and label come from the stored
        // settings.
        assertTrue(((SwitchButton) sleep.findViewById(R.id.sb_sleep)).isChecked());
        assertEquals("60 min", text(sleep, R.id.tv_time));
        sleep.findViewById(R.id.cv_music).performClick();
        RecyclerView sheets = app.opened(sleep, MusicManageActivity.class).findViewById(R.id.rv_music);
        // The added sheet appears at position 1 of the rebuilt list.
        assertEquals("Night", ((TextView) row(sheets, 1).findViewById(R.id.tv_sheet)).getText().toString());
    }
}
