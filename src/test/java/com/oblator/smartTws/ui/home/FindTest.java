/*
 * Checks both ways of finding the buds, with one HyPodsPeer answering for the buds and a second,
 * with its own Advertiser, for the charging case. connect sets a last known GPS location, starts
 * the app with the buds bound and waits until the home tab shows them linked; each test then waits
 * for the app to store what it learns before opening its screen. The sent helpers pair a user
 * action with the next payload a peer records, after letting earlier traffic settle, so each
 * assertion sees exactly the bytes that action produced.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.await;
import static com.oblator.smartTws.ui.home.AppWithBuds.popup;
import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.settled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.earbud.Advertiser;
import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;
import standin.map.PlainMapView;

/** Finding the buds: the device page's map of where they were last, and the find page's ringing. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    private final Earbud earbud = new Earbud();
    /** the charging case as it advertises on its own */
    private final Earbud box = new Earbud();
    /**
     * Started in connect and stopped in close, so the case is advertising while the app scans.
     */
    private final Advertiser caseAdvert = new Advertiser(box);
    private AppWithBuds app;
    /**
     * peer records what the app sends over the buds' link, casePeer what it sends over the case's
     * own link.
     */
    private HyPodsPeer peer, casePeer;

    @Before
    public void connect() throws Exception {
        earbud.name = "AblePods";
        // The address the buds report for their case; box advertises under the same value, so the
        // reported address leads the scan to the advertiser.
        earbud.boxMac = "11:22:33:44:55:68";
        peer = new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        // Built from the same Earbud, for the case's side of the link.
        casePeer = HyPodsPeer.forCase(earbud, BluetoothAdapter.getDefaultAdapter());
        box.name = "AblePods Box";
        box.bleMac = earbud.boxMac;
        caseAdvert.start();
        app = new AppWithBuds().bound(earbud);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.05);
        // Set before start, so the location the app stores for the buds is this one; the map test
        // expects its marker here within 1e-4.
        shadowOf(app.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        app.start();
        // Both tests start from linked buds, so their own waits only cover what the app stores
        // after linking.
        app.connected();
    }

    @After
    public void close() throws Exception {
        caseAdvert.stop();
        app.close();
    }

    private DeviceSettings stored() {
        return SharePreferencesUtil.getSettingsByMac(app.app, earbud.bleMac);
    }

    /** Waits for what the app sends to settle, runs the action, and gives what the buds received next. */
    private byte[] sent(Runnable action) throws Exception {
        return sent(peer, action);
    }

    private static byte[] sent(HyPodsPeer to, Runnable action) throws Exception {
        // settled returns the size once the list has stayed the same for 30 rounds; that size is
        // the index of the action's first payload, e.g. with 4 already received the answer is
        // get(4).
        int before = settled(to.received);
        action.run();
        // If the action sends nothing, await fails with "timed out" after its 500 rounds.
        await(() -> to.received.size() > before);
        return to.received.get(before);
    }

    @Test
    public void theMapShowsWhereTheBudsWereLastAndRingsThem() throws Exception {
        // Waits until a nonzero latitude has been saved for the buds, so the map has a point to
        // show.
        await(() -> stored().getLatitude() != null && stored().getLatitude() != 0);
        ProductActivity page = app.product();
        // Row 2 of the feature grid opens the map, which opened asserts.
        row(page.findViewById(R.id.rv_more), 2).performClick();
        MapActivity map = app.opened(page, MapActivity.class);

        List<PlainMapView.Marker> markers = ((PlainMapView) map.findViewById(R.id.map)).getMarkers();
        // One marker only, at the buds' stored position.
        assertEquals(1, markers.size());
        assertEquals(22.54, markers.get(0).latitude, 1e-4);
        assertEquals(114.05, markers.get(0).longitude, 1e-4);

        TextView find = map.findViewById(R.id.tvFind);
        // the ring command goes out with the payload the first commit gives it: none
        assertArrayEquals(new byte[0], sent(find::performClick));
        // Each tap sends one payload and flips the label between find and find_stop.
        assertEquals(map.getString(R.string.find_stop), find.getText().toString());
        assertArrayEquals(new byte[0], sent(find::performClick));
        assertEquals(map.getString(R.string.find), find.getText().toString());
    }

    @Test
    public void theFindPageRingsEachBudAndTheCase() throws Exception {
        // the page reads the case's address as stored when it opens: the buds report it after the link is up
        await(() -> earbud.boxMac.equals(stored().getBoxMac()));
        // Started directly with the buds' BLE address as its "address" extra, not from a tap.
        FindHeadsetActivity find = app.screen(FindHeadsetActivity.class,
                new Intent(app.app, FindHeadsetActivity.class).putExtra("address", earbud.bleMac));
        TextView left = find.findViewById(R.id.tv_left);
        assertEquals(find.getString(R.string.ring_left), left.getText().toString());

        // Ringing a bud first shows a confirm popup; the command goes out only when its confirm is
        // tapped, which is the action given to sent.
        find.findViewById(R.id.ll_ring_left).performClick();
        assertArrayEquals(new byte[0], sent(() -> popup(find).findViewById(R.id.tv_confirm).performClick()));
        assertEquals(find.getString(R.string.ring_stop), left.getText().toString());
        find.findViewById(R.id.ll_ring_right).performClick();
        assertArrayEquals(new byte[0], sent(() -> popup(find).findViewById(R.id.tv_confirm).performClick()));
        assertEquals(find.getString(R.string.ring_stop), ((TextView) find.findViewById(R.id.tv_right)).getText().toString());
        // Stopping a ringing side needs no popup: the tap sends at once and the label goes back to
        // ring_left.
        assertArrayEquals(new byte[0], sent(find.findViewById(R.id.ll_ring_left)::performClick));
        assertEquals(find.getString(R.string.ring_left), left.getText().toString());

        // the case has a link of its own, found by the scan once the buds reported its address
        await(() -> PodsManager.getInstance().isConnected(earbud.boxMac));
        TextView findCase = find.findViewById(R.id.tv_find);
        // The case's command is looked for on casePeer, not on the buds' peer.
        assertArrayEquals(new byte[0], sent(casePeer, findCase::performClick));
        assertEquals(find.getString(R.string.find_stop), findCase.getText().toString());
    }
}
