/*
 * Shows the device's last Wi-Fi scan results as a list of SSIDs and passes the SSID the user taps
 * to the host activity. onAttach casts the activity to SendMessageCommunitor, and onCreate reads
 * the scan results once from WifiManager and binds them to the row layout through a SimpleAdapter.
 * onCreateView inflates the layout that holds the list and the title. A tap looks up the
 * ScanResult at the same position and asks for Wi-Fi to be enabled; it then either toasts and
 * forwards the SSID, or toasts that Wi-Fi is off.
 */
package com.oblator.smartTws.ota.bes.bessdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.oblator.smartTws.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiListFragment extends ListFragment {
    private TextView Tv;
    private ListView list;
    String[] Flist;
    private String TAG = WifiListFragment.class.getName();
    private SendMessageCommunitor sendMessage;
    private WifiManager wifiManager;
    List<ScanResult> wifiResults = null;
    List<ScanResult> scanResults;
    private SimpleAdapter adapter;

    /**
     * Wraps each SSID in a one-entry map under "title", the key the adapter maps to R.id.title;
     * rows keep the array order.
     */
    private List<? extends Map<String, ?>> getData(String[] sssidList) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int n = 0; n < sssidList.length; n++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", sssidList[n]);
            list.add(map);
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SendMessageCommunitor,
        // so that failure shows at attach time rather than at the first tap.
        sendMessage = (SendMessageCommunitor) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        scanResults = wifiManager.getScanResults();
        // Rows are built in scan-result order, so a list position indexes scanResults directly.
        String[] sssidList = new String[scanResults.size()];
        if (this.scanResults != null) {
            for (int a = 0; a < scanResults.size(); a++) {
                sssidList[a] = scanResults.get(a).SSID;
            }
        }
        List<? extends  Map<String ,?>> datas = new ArrayList<>();
        String[] addr = new String[scanResults.size()];
        if (this.scanResults == null) {
            addr[0] = "NoWiFi";
            datas = getData(addr);
        } else {
            datas = getData(sssidList);
        }
        adapter = new SimpleAdapter(getActivity(), datas,
                R.layout.listtest, new String[] { "title" },
                new int[] { R.id.title });// 新建一个适配器
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment1, container, false);
        // android.R.id.list is the id ListFragment looks for in a custom layout, so the inflated
        // view must contain a ListView with this id.
        list = (ListView) v.findViewById(android.R.id.list);
        Tv = (TextView) v.findViewById(R.id.tv);
        Tv.setText("Wifi List");
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Relies on adapter rows matching scanResults one to one; scanResults is read only once, in onCreate.
        ScanResult network = scanResults.get(position);
        // When setWifiEnabled returns false the SSID is not forwarded; only the warning toast is
        // shown.
        if (wifiManager.setWifiEnabled(true)) {
            Toast.makeText(getActivity(), network.SSID, Toast.LENGTH_LONG)
                    .show();
            sendMessage.sendMessage(network.SSID);
        } else {
            Toast.makeText(getActivity(), "wifi没打开", Toast.LENGTH_LONG)
                    .show();
        }

    }
}
