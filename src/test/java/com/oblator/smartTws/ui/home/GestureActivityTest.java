/*
 * Drives the gesture settings screen through AppWithBuds while a HyPodsPeer records what reaches
 * the buds. openGestures taps the first tile of the device page's feature grid and takes the
 * screen it opens, and tab selects a gesture tab and finds its page by scroll position. The main
 * test picks a function from the popup list, checks the label and the write sent, then reopens the
 * screen to see the choice kept. A second test opens the screen for an address with no stored
 * buds.
 */
package com.oblator.smartTws.ui.home;

import static com.oblator.smartTws.ui.home.AppWithBuds.await;
import static com.oblator.smartTws.ui.home.AppWithBuds.row;
import static com.oblator.smartTws.ui.home.AppWithBuds.settled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oblator.smartTws.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.earbud.Earbud;
import standin.earbud.HyPodsPeer;

/** Gesture settings, opened from the device page's feature grid. */
@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {
    private AppWithBuds app;

    @After
    public void close() throws Exception {
        app.close();
    }

    private GestureActivity openGestures(ProductActivity page) {
        // Row 0 of the feature grid is the gesture entry; opened then asserts the class of the
        // screen it started.
        row(page.findViewById(R.id.rv_more), 0).performClick();
        return app.opened(page, GestureActivity.class);
    }

    /** The page of a gesture tab, as the user shows it by tapping the tab. */
    private static View tab(GestureActivity gestures, int index) {
        ((TabLayout) gestures.findViewById(R.id.tablayout)).getTabAt(index).select();
        // Idling lets the pager finish scrolling to the selected tab before its children are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = gestures.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are not kept in tab order, so the visible page is the one whose left
            // edge matches the current scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when no child sits at the scroll position.
        throw new AssertionError("tab " + index + " not shown");
    }

    private static String leftFunction(View page) {
        return ((TextView) page.findViewById(R.id.tv_left)).getText().toString();
    }

    @Test
    public void aFunctionChosenForAGestureReachesTheBudsAndShowsAgain() throws Exception {
        Earbud earbud = new Earbud();
        earbud.name = "AblePods";
        HyPodsPeer peer = new HyPodsPeer(earbud, BluetoothAdapter.getDefaultAdapter());
        app = new AppWithBuds().bound(earbud);
        app.start();
        ProductActivity page = app.product();

        GestureActivity gestures = openGestures(page);
        // Tab 1 is the double-tap gesture.
        View doubleTap = tab(gestures, 1);
        doubleTap.findViewById(R.id.ctl_left).performClick();
        RecyclerView functions = AppWithBuds.popup(gestures).findViewById(R.id.rv_list);
        View volumeUp = row(functions, 5);
        // List rows are numbered from 1 and followed by three spaces, so row 5 reads "6   " and
        // the label.
        assertEquals("6   " + gestures.getString(R.string.fun_volume_up), ((TextView) volumeUp.findViewById(R.id.tv_name)).getText().toString());
        // sent is how many writes the peer has received so far; the write this tap causes is found
        // at that index.
        int sent = settled(peer.received);
        volumeUp.performClick();
        // The label changes at once on the page, before the buds have answered.
        assertEquals(gestures.getString(R.string.fun_volume_up), leftFunction(doubleTap));
        // the key-function command goes out with the payload the first commit gives it: none
        await(() -> peer.received.size() > sent);
        assertArrayEquals(new byte[0], peer.received.get(sent));

        gestures.findViewById(R.id.iv_back).performClick();
        app.back(gestures, page);
        // Reopening the screen from the device page shows the chosen function again on the same
        // tab.
        assertEquals(gestures.getString(R.string.fun_volume_up), leftFunction(tab(openGestures(page), 1)));
    }

    @Test
    public void opensForBudsNoLongerStored() throws Exception {
        app = new AppWithBuds();
        // The address belongs to a fresh Earbud that the app never bound.
        GestureActivity gestures = app.screen(GestureActivity.class,
                new Intent(app.app, GestureActivity.class).putExtra("address", new Earbud().bleMac));
        // The screen stays open even without stored data for the buds.
        assertFalse(gestures.isFinishing());
    }
}
