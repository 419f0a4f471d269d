/*
 * Keeps one process-wide registry of HeadsetClient objects keyed by MAC string, plus a map of
 * ScanDevice entries that is only handed out through a getter. init stores the Context and builds
 * a default client. addClient and removeClient maintain the map, and getQcyHeadsetClient looks up
 * a client by MAC or falls back to a fresh one. getAllBattery asks every registered client to
 * refresh its battery, while getAllState only logs connection states.
 */
package com.oblator.smartTws.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.headset.core.HeadsetClient;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.bean.ScanDevice;

import java.util.HashMap;
import java.util.Iterator;

public class QcyManagerHelper {
    private static QcyManagerHelper qcyManagerHelper;
    /**
     * Keyed by the exact string passed to addClient, so lookups and removals are case-sensitive.
     */
    HashMap<String, HeadsetClient> clients = new HashMap<>();
    HashMap<String, ScanDevice> bles = new HashMap<>();
    private HeadsetClient qcyHeadsetClient;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;

    private QcyManagerHelper() {

    }

    /**
     * Creates the sole instance on the first call and returns that same object on every later
     * call.
     */
    public static QcyManagerHelper getInstance() {
        if (qcyManagerHelper == null) {
            qcyManagerHelper = new QcyManagerHelper();
        }
        return qcyManagerHelper;
    }

    /**
     * A new client with auto-connect off is stored only when cMac is not yet a key. A duplicate
     * MAC keeps the existing client, and the passed context is not used.
     */
    public void addClient(String cMac, Context context) {
        if (!clients.containsKey(cMac)) {
            HeadsetClient headsetClient = new HeadsetClient(context);
            headsetClient.setAutoConnect(false);
            clients.put(cMac, headsetClient);
            HyLog.e("QcyManagerHelper addClient : " + cMac);
        }
    }

    /**
     * Calls refreshBattery on each registered client; the null checks skip keys mapped to null.
     */
    public void getAllBattery() {
        Iterator iter = clients.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            System.out.println("key=" + key + " value=" + String.valueOf(clients.get(key)));
            if (clients.get(key) != null) {
                HeadsetClient str = clients.get(key);
                if (str != null) {
                    str.refreshBattery();
                }
            }
        }
    }

    public HashMap<String, HeadsetClient> getAllClients() {
        return clients;
    }

    /**
     * Only logs each key, its client and that client's connect state; nothing is changed.
     */
    public void getAllState() {
        HyLog.e("clients size :" + clients.size());
        Iterator iter = clients.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            String macAddress = (String) key;
            HyLog.e("address = " + macAddress);
            HeadsetClient client = clients.get(macAddress);
            HyLog.e("qcyHeadsetClient : " + client);
            if (client != null) {
                HyLog.e(" getConnectState " + client.getConnectState());
            }

        }
    }

    public HashMap<String, ScanDevice> getBleMacs() {
        return bles;
    }

    /**
     * Returns the registered client when cMac is a key. Otherwise it builds an auto-connect-off
     * client from the Context saved by init without putting it in clients, so each such call
     * yields a new object. If init never ran, it returns whatever qcyHeadsetClient last held,
     * which may be null.
     */
    public HeadsetClient getQcyHeadsetClient(String cMac) {

        if (clients.containsKey(cMac)) {
            qcyHeadsetClient = clients.get(cMac);
        } else {
            if (mContext != null) {
                qcyHeadsetClient = new HeadsetClient(mContext);
                qcyHeadsetClient.setAutoConnect(false);
            }
        }
        return qcyHeadsetClient;
    }

    /**
     * Must run before getQcyHeadsetClient can build fallback clients, since it saves the Context.
     * An exception while building the default client is printed and swallowed, and mContext stays
     * set.
     */
    public void init(Context context) {
        this.mContext = context;
        try {
            this.qcyHeadsetClient = new HeadsetClient(context);
            this.qcyHeadsetClient.setAutoConnect(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeClient(String cMac) {
        if (clients.containsKey(cMac)) {
            clients.remove(cMac);
            HyLog.e("QcyManagerHelper remove : " + cMac);
        }
    }
}
