/*
 * Drives the device page through Robolectric with bound buds and checks what the page shows, along
 * with what reaches the Earbud's fields or the frames its peer received. Each test sets the
 * Earbud's name, attaches one peer built on that Earbud, and then calls page(). page() starts an
 * AppWithBuds bound to the Earbud and returns its ProductActivity, and close() shuts the last such
 * app after each test. Changes on the buds' side are checked through await or settled conditions
 * rather than at once, since the app reaches the buds after the tap has returned.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.await;
import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.settled;
import static com.oblator.smartTws.ui.home.AppWithBuds.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.R;
import com.oblator.smartTws.ui.social.SocialDetailActivity;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.view.SwitchButton;

import com.inuker_qcy.bluetooth.library.h;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import standin.earbud.CodecPeer;
import standin.earbud.HyPodsPeer;
import standin.earbud.RcspPeer;
import standin.earbud.Earbud;

/** The device page, opened from the bound buds' row on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    /**
     * JUnit makes a new instance for each test, so this starts fresh per test. Within
     * eachPageOffersOnlyWhatReachesTheBuds, though, the same object is renamed and given a new
     * address for every model.
     */
    private final Earbud earbud = new Earbud();
    /**
     * Stays null until page() runs, and close() uses it without a null check, so every test has to
     * call page() before it ends.
     */
    private AppWithBuds app;

    @After
    public void close() throws Exception {
        app.close();
    }

    /** The app started with the buds bound, and their page; the test's earlier app, if any, closed and its model list cleared. */
    private ProductActivity page() throws Exception {
        // Only the loop in eachPageOffersOnlyWhatReachesTheBuds calls page() more than once per
        // test; on the first call app is null and nothing is closed or cleared.
        if (app != null) {
            app.close();
            SharePreferencesUtil.getSharedPreferences(app.app).setXRXDevices(Collections.emptyList());
        }
        // Kept as app so that a later page() and the teardown act on this instance.
        app = new AppWithBuds().bound(earbud);
        app.start();
        return app.product();
    }

    /**
     * Uses a codec model: waits for the battery labels, then taps the two noise-control entries
     * and the game switch, and waits for ancMode to become 2, then 3, and gameMode to become true.
     */
    @Test
    public void showsTheBudsAndSetsNoiseControlAndGameMode() throws Exception {
        earbud.name = "AirBuds Pro";
        new CodecPeer(earbud);
        ProductActivity page = page();
        View root = page.getWindow().getDecorView();

        // Once the left battery has arrived, the right battery and the title are asserted directly
        // rather than awaited.
        await(() -> text(root, R.id.tv_left_battery).equals("80%"));
        assertEquals("70%", text(root, R.id.tv_right_battery));
        assertEquals("AirBuds Pro", text(root, R.id.tv_title));

        page.findViewById(R.id.ctl_anc_on).performClick();
        await(() -> earbud.ancMode == 2);
        page.findViewById(R.id.ctl_anc_thought).performClick();
        await(() -> earbud.ancMode == 3);

        SwitchButton game = page.findViewById(R.id.sb_game);
        // The switch is marked pressed before the click, as a real tap would leave it.
        game.setPressed(true);
        game.performClick();
        await(() -> earbud.gameMode);
        assertTrue(game.isChecked());
    }

    /** Each model's page offers the controls whose taps reach its buds, and no others. */
    @Test
    public void eachPageOffersOnlyWhatReachesTheBuds() throws Exception {
        // A typed variable lets the same constructor reference sit in two rows. The other rows
        // need explicit casts because an Object array initializer gives a lambda or method
        // reference no target type.
        Consumer<Earbud> codec = CodecPeer::new;
        // the buds' peer; then shown: noise control, its levels (noise cancelling on), game mode, update entry
        Object[][] models = {
                {"AirBuds Pro", codec, true, false, true, true},
                {"AirBuds U", codec, false, false, true, true},
                {"AbleBuds Pro", (Consumer<Earbud>) RcspPeer::new, false, false, false, true},
                {"AblePods", (Consumer<Earbud>) buds -> new HyPodsPeer(buds, BluetoothAdapter.getDefaultAdapter()), true, true, false, false}};
        // Each row renames and readdresses the one Earbud, attaches that row's peer, starts a
        // fresh app and compares four shown flags with the row. For example, row 2 expects noise
        // control hidden, so ctl_anc_on is not clicked and ll_anc_range must be hidden as well.
        for (int i = 0; i < models.length; i++) {
            Object[] model = models[i];
            earbud.name = (String) model[0];
            // With i from 0 to 3 the addresses end in 00 to 03; a tenth row would make the last
            // part three digits long.
            earbud.bleMac = "11:22:33:44:55:0" + i; // an address of its own: no link left from the buds before
            ((Consumer<Earbud>) model[1]).accept(earbud);
            ProductActivity page = page();
            // isShown needs the view and every ancestor visible and attached, so a hidden parent
            // section also counts as not offered.
            boolean anc = page.findViewById(R.id.ll_anc).isShown();
            // Noise cancelling is switched on only where the section exists, because the table's
            // levels flag is the one expected with it on.
            if (anc) page.findViewById(R.id.ctl_anc_on).performClick();
            // The model name is the failure message, so a wrong row names itself. The update entry
            // counts as offered when the more list holds exactly four items.
            assertEquals(earbud.name, Arrays.asList(model).subList(2, 6), Arrays.asList(anc,
                    page.findViewById(R.id.ll_anc_range).isShown(), page.findViewById(R.id.ll_other).isShown(),
                    ((RecyclerView) page.findViewById(R.id.rv_more)).getAdapter().getItemCount() == 4));
        }
    }

    /** Picks an entry of the page's "more" menu. */
    private void more(ProductActivity page, int entry) {
        // Opens the popup from the more icon, then walks its rows by position and clicks the first
        // whose tv_item text equals the resource string.
        page.findViewById(R.id.iv_more).performClick();
        RecyclerView menu = AppWithBuds.popup(page).findViewById(R.id.rv_list);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View item = row(menu, i);
            if (text(item, R.id.tv_item).equals(page.getString(entry))) {
                item.performClick();
                return;
            }
        }
        // Reached only when no row matches, for instance when a model's menu lacks the entry.
        throw new AssertionError("no menu entry " + page.getString(entry));
    }

    /**
     * Renames through the menu, opens device info, then deletes. It checks that deleting finishes
     * the page and empties the stored device list.
     */
    @Test
    public void renamesShowsTheDeviceInfoAndDeletes() throws Exception {
        earbud.name = "AirBuds Pro";
        earbud.version = "2.0.7";
        new CodecPeer(earbud);
        ProductActivity page = page();
        // The wait makes sure the version has reached the stored settings before any menu entry is
        // used.
        await(() -> SharePreferencesUtil.getSettingsByMac(page, earbud.bleMac).getVersion() != null);

        more(page, R.string.set_name);
        View rename = AppWithBuds.popup(page);
        ((EditText) rename.findViewById(R.id.et_name)).setText("Ann's buds");
        rename.findViewById(R.id.tv_confirm).performClick();
        // The new name has to reach both the page title and the nickname stored under the buds'
        // BLE address.
        assertEquals("Ann's buds", text(page.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Ann's buds", SharePreferencesUtil.getSettingsByMac(page, earbud.bleMac).getNickName());

        more(page, R.string.device_info);
        DeviceInfoActivity info = app.opened(page, DeviceInfoActivity.class);
        View shown = info.getWindow().getDecorView();
        // Device info still shows the model name, not the nickname set just above.
        assertEquals("AirBuds Pro", text(shown, R.id.tv_name));
        assertEquals("2.0.7", text(shown, R.id.tv_version));
        assertEquals(earbud.bleMac, text(shown, R.id.tv_mac_ble));
        assertEquals(earbud.classicMac, text(shown, R.id.tv_mac));

        more(page, R.string.delete);
        AppWithBuds.popup(page).findViewById(R.id.tv_confirm).performClick();
        // Finishing and emptying the stored list happen within the click. The address leaving h.b
        // is only awaited, so it may happen later.
        assertTrue(page.isFinishing());
        assertTrue(SharePreferencesUtil.getSharedPreferences(page).getDevicess().isEmpty());
        await(() -> !h.b.containsKey(earbud.bleMac));
    }

    /**
     * Switches noise cancelling on, picks the deep level, then a preset and the custom entry,
     * checking stored settings and the peer's received frames.
     */
    @Test
    public void hyBudsTakeTheNoiseLevelAndAnEqPreset() throws Exception {
        earbud.name = "AblePods";
        HyPodsPeer peer = new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        ProductActivity page = page();
        settled(peer.received); // what the buds report on connecting has come in

        page.findViewById(R.id.ctl_anc_on).performClick();
        await(() -> earbud.ancMode == 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_anc_range).getVisibility());
        page.findViewById(R.id.rb_deep).performClick();
        // The level is stored at once on the tap, with no wait: rb_deep gives 2.
        assertEquals(2, SharePreferencesUtil.getSettingsByMac(page, earbud.bleMac).getAnc().getAncLevel());
        // the level goes with the noise-control frame, whose payload carries the mode alone
        byte[] noise = {-1, 3, -127, 9, 2, -86};
        // Two equal frames are expected, one for switching the mode on and one more sent with the
        // level, both with the same bytes.
        await(() -> peer.received.stream().filter(frame -> Arrays.equals(noise, frame)).count() == 2);

        // The frame count once traffic has settled, so the preset's frame is the first one at that
        // index.
        int sent = settled(peer.received);
        RecyclerView presets = page.findViewById(R.id.rv_style);
        // Row 1 of the preset list is Rock, which stores EQ index 4.
        View rock = row(presets, 1);
        assertEquals("Rock", text(rock, R.id.tv_value));
        rock.performClick();
        assertEquals(4, SharePreferencesUtil.getSettingsByMac(page, earbud.bleMac).getEqData().get(0).getIndex());
        // the preset's command goes out with the payload the first commit gives it: none
        await(() -> peer.received.size() > sent);
        assertArrayEquals(new byte[0], peer.received.get(sent));

        // Row 6 is the custom entry: it opens SoundEffectActivity with these buds' BLE address and
        // stores index 255.
        row(presets, 6).performClick();
        assertEquals(earbud.bleMac, app.opened(page, SoundEffectActivity.class).getIntent().getStringExtra("address"));
        assertEquals(255, SharePreferencesUtil.getSettingsByMac(page, earbud.bleMac).getEqData().get(0).getIndex());
    }

    /**
     * Raises the first band by 6 on the custom EQ page, then back on the device page checks row 6
     * as the selected custom entry and opens the help page.
     */
    @Test
    public void theCustomEqAndTheHelpPageOpenForTheBuds() throws Exception {
        earbud.name = "AirBuds Pro";
        new CodecPeer(earbud);
        ProductActivity page = page();

        page.findViewById(R.id.ll_sound).performClick();
        SoundEffectActivity custom = app.opened(page, SoundEffectActivity.class);
        ViewGroup bands = custom.findViewById(R.id.ll_bands);
        SeekBar bass = bands.getChildAt(0).findViewById(R.id.sb_band);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand as the
        // end of a drag would call it, and the band is expected to reach the buds only after that.
        bass.setProgress(bass.getProgress() + 6);
        shadowOf(bass).getOnSeekBarChangeListener().onStopTrackingTouch(bass);
        await(() -> earbud.eq[0] == 6);
        // Masking with 0xFF compares only the low 8 bits with 255.
        assertEquals(255, earbud.eqMode & 0xFF);
        app.back(custom, page);
        View selected = row(page.findViewById(R.id.rv_style), 6);
        assertEquals(page.getString(R.string.mode_custom), text(selected, R.id.tv_value));
        // The selected preset row is marked by white text.
        assertEquals(page.getColor(R.color.white), ((TextView) selected.findViewById(R.id.tv_value)).getCurrentTextColor());

        page.findViewById(R.id.ll_help).performClick();
        SocialDetailActivity help = app.opened(page, SocialDetailActivity.class);
        assertEquals(page.getString(R.string.help), help.getIntent().getStringExtra("title"));
        // Only the prefix of the bundled asset address is checked, since the lang value follows
        // it.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.main_social_web)).getLastLoadedUrl()
                .startsWith("file:///android_asset/ikodoo-help/index.html#/help?lang="));
    }
}
