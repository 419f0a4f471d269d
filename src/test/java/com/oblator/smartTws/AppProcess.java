package com.oblator.smartTws;

import com.oblator.hypods.blecenter.HyPodsConnector;
import com.oblator.smartTws.ble.QcyManagerHelper;
import com.oblator.smartTws.database.SQLiteHelper;
import com.oblator.smartTws.ble.hyprotocol.PodsManager;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.view.pop.ConnectPop;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import app.headset.core.HeadsetClient;

/**
 * Test help: a new app process, as a phone starts one for each test's app. The earlier test's
 * earbud links end (what they still report reaches no one), and the app's singletons (the request
 * and database helpers keep the app they were made for), its signed-in user and shared states start
 * afresh; tests in one JVM otherwise share them.
 */
public final class AppProcess {
    private AppProcess() {
    }

    public static void fresh() throws Exception {
        Field listener = HyPodsConnector.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // Iterates over a copy, so disconnecting can change the manager's list without breaking
        // the loop.
        for (HyPodsConnector connector : new ArrayList<>(PodsManager.podsConnectors)) {
            listener.set(connector, null);
            connector.disconnect();
        }
        for (HeadsetClient client : QcyManagerHelper.getInstance().getAllClients().values()) {
            client.setHeadsetCallback(null);
            client.disconnect();
        }
        for (Class<?> type : new Class<?>[]{DataRequestHelper.class, SQLiteHelper.class, PodsManager.class, QcyManagerHelper.class, ConnectPop.class, EventBus.class}) {
            for (Field field : type.getDeclaredFields()) {
                // A static field of the class's own type holds the singleton, and nulling it drops
                // that instance. For EventBus this is the default instance, so getDefault builds a
                // new one with no subscribers.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        MainActivity.connectStateMaps.clear();
        MainActivity.connectPopLastCancelTimeMap.clear();
        // Reset to empty strings, not null.
        MainActivity.currentPairBleMac = "";
        MainActivity.currentPairClassMac = "";
        HyUserUtil.loginUser = null;
        // Application state goes back to 0.
        Exit.getInstance().setApplicationState(0);
    }
}
