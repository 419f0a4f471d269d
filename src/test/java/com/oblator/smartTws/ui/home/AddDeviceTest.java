/*
 * Adds earbuds through ScanActivity, opened from the home tab's add row. An Advertiser broadcasts
 * one earbud named AirBuds Pro, while AppWithBuds runs the app with two models. Setup taps the add
 * control in the first row of the bound list and takes the scan screen that opens. One test taps
 * the found buds in the scan list. The other picks the first model, follows ConnectActivity until
 * its state shows the buds' address, and taps it. Both must end with a single bound device and
 * ProductActivity opened for that address.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.await;
import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oblator.smartTws.R;
import com.oblator.smartTws.bean.eventbus.DeviceSettings;
import com.oblator.smartTws.utils.SharePreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.earbud.Advertiser;
import standin.earbud.CodecPeer;
import standin.earbud.Earbud;

/** Adding earbuds: the home tab's "add" opens the scan, which lists the buds found and the models. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private final Earbud earbud = new Earbud();
    private final Advertiser advertiser = new Advertiser(earbud);
    private AppWithBuds app;
    private ScanActivity scan;

    @Before
    public void openTheScan() throws Exception {
        earbud.name = "AirBuds Pro";
        new CodecPeer(earbud);
        advertiser.start();
        // Two models, AirBuds Pro then AblePods, each given with two id strings. The scan's model
        // list is expected to show them in this order.
        app = new AppWithBuds("AirBuds Pro", "1", "1", "AblePods", "1", "2");
        app.start();
        // With nothing bound, the first row of the bound list holds the add-device control.
        row(app.main.findViewById(R.id.rv_bind_device), 0).findViewById(R.id.ll_add_device).performClick();
        scan = app.opened(app.main, ScanActivity.class);
    }

    @After
    public void close() throws Exception {
        advertiser.stop();
        app.close();
    }

    /** The buds are bound under their model's name, and their page is open. */
    private void assertAdded(ProductActivity page) {
        assertEquals(earbud.bleMac, page.getIntent().getStringExtra("address"));
        List<DeviceSettings> bound = SharePreferencesUtil.getSharedPreferences(app.app).getDevicess();
        // Exactly one device must be bound, named after the model and keyed by the buds' BLE
        // address.
        assertEquals(1, bound.size());
        assertEquals("AirBuds Pro", bound.get(0).getName());
        assertEquals(earbud.bleMac, bound.get(0).getBleMac());
    }

    @Test
    public void listsTheBudsFoundAndTheModelsAndConnectsTheBudsTapped() throws Exception {
        RecyclerView found = scan.findViewById(R.id.rv_scan_device);
        // Waits until the found list holds exactly one device, the advertised buds.
        await(() -> found.getAdapter().getItemCount() == 1);
        View buds = row(found, 0);
        assertEquals("AirBuds Pro", text(buds, R.id.tv_name));
        RecyclerView models = scan.findViewById(R.id.rv_support_device);
        assertEquals("AirBuds Pro", text(row(models, 0), R.id.tv_device));
        assertEquals("AblePods", text(row(models, 1), R.id.tv_device));

        buds.performClick();
        // Tapping the buds must finish the scan screen and open ProductActivity from it.
        await(scan::isFinishing);
        assertAdded(app.opened(scan, ProductActivity.class));
    }

    @Test
    public void guidedConnectOfAChosenModel() throws Exception {
        row(scan.findViewById(R.id.rv_support_device), 0).performClick();
        ConnectActivity connect = app.opened(scan, ConnectActivity.class);
        // The connect screen must be titled with the chosen model's name.
        assertEquals("AirBuds Pro", text(connect.getWindow().getDecorView(), R.id.tv_title));

        // The state text must end with the buds' BLE address before the state row is tapped.
        await(() -> text(connect.getWindow().getDecorView(), R.id.tv_state).endsWith(earbud.bleMac));
        connect.findViewById(R.id.ll_state).performClick();
        await(connect::isFinishing);
        assertAdded(app.opened(connect, ProductActivity.class));
    }
}
