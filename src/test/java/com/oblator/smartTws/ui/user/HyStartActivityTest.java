/*
 * Launches the app through the package manager's launcher intent after resetting process state,
 * and checks which user is signed in and what the main screen shows. launch() asserts the launcher
 * component is HyStartActivity, builds it, and returns the intent it started. The first test
 * builds that intent into MainActivity and follows the add-device entry. The second stores a user
 * in the database before launching.
 */
package com.oblator.smartTws.ui.user;

import static com.oblator.smartTws.ui.home.AppWithBuds.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.oblator.smartTws.AppProcess;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.ui.home.ScanActivity;
import com.oblator.smartTws.utils.HyUserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher screen signs a user in and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HyStartActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        AppProcess.fresh();
    }

    /** The launcher intent, resumed; returns the screen it opened. */
    private Intent launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HyStartActivity.class.getName(), launcher.getComponent().getClassName());
        HyStartActivity start = Robolectric.buildActivity(HyStartActivity.class, launcher).setup().get();
        // Only the started intent is returned; the next screen is not built here.
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * With no user stored, the default account is signed in and the main screen has four tabs. The
     * device list holds a single row, the add-device entry, which opens ScanActivity.
     */
    @Test
    public void firstStartMakesTheDefaultUserAndShowsTheMainScreenWithItsEmptyDeviceList() {
        Intent main = launch();

        assertEquals("18988888888", HyUserUtil.loginUser.getUserAccount());
        assertEquals("Asaki", HyUserUtil.loginUser.getUserNikeName());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.main_tab_ly)).getTabCount());
        RecyclerView devices = activity.findViewById(R.id.rv_bind_device);
        // One item even with no bound devices, because the add entry is itself a row.
        assertEquals(1, devices.getAdapter().getItemCount());
        View add = devices.getChildAt(0).findViewById(R.id.ll_add_device);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(ScanActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aStoredUserIsSignedInAgain() {
        UserInfo stored = new UserInfo("ann@mail.example", "Ann", 0, "1990-02-03", 160, 50, "", "Other", "Other", "Other", true, true, null);
        new UserDataOperator(context).insertUser(stored);

        launch();

        assertEquals("ann@mail.example", HyUserUtil.loginUser.getUserAccount());
        assertEquals("Ann", HyUserUtil.loginUser.getUserNikeName());
    }
}
