package standin.earbud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the BLE advertising of the earbuds (a device cannot be had here), over Robolectric's
 * BLE scanner shadow: every INTERVAL_MS, while started, each scan running on the phone hears the
 * Earbud's advert, built from its state as it is then: flags, its name, and manufacturer data
 * under id 0xFFFF with its model id, classic address, lid (1 open) and the left, right and case
 * batteries (each its level, bit 7 while charging).
 * HY buds (a vendor id set) advertise the HY form instead: the service record 0x7318 first, the
 * name, and while the lid is open the status record (manufacturer data under 0xFFFF: six bytes
 * unused, vendor and product id, left, right and case battery (0xFF while charging), LDAC 0, the
 * classic address).
 */
public class Advertiser {
    public static final long INTERVAL_MS = 100;
    private final Earbud earbud;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable advertise = new Runnable() {
        public void run() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            // Signal strength is always -50, where a real radio reports it varying.
            ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbud.bleMac),
                    ScanRecord.parseFromBytes(advert()), -50, SystemClock.elapsedRealtimeNanos());
            // Every active scan hears the advert whatever its filters, unlike Android, where a
            // scan with filters reports only adverts that match them.
            for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
                ScanCallback callback = scan.scanCallback();
                if (callback != null) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            main.postDelayed(this, INTERVAL_MS);
        }
    };

    public Advertiser(Earbud earbud) {
        this.earbud = earbud;
    }

    public void start() {
        main.removeCallbacks(advertise);
        main.post(advertise);
    }

    public void stop() {
        main.removeCallbacks(advertise);
    }

    private byte[] advert() {
        if (earbud.vendorId != 0) {
            return hyAdvert();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] name = earbud.name.getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(14);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0xFF);
        out.write(earbud.model);
        out.write(Earbud.addressBytes(earbud.classicMac), 0, 6);
        out.write(earbud.lidOpen ? 1 : 0);
        out.write(earbud.batteries(), 0, 3);
        return out.toByteArray();
    }

    private byte[] hyAdvert() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{3, 0x03, 0x18, 0x73}, 0, 4);
        byte[] name = earbud.name.getBytes();
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        if (earbud.lidOpen) {
            out.write(new byte[]{21, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0}, 0, 10);
            out.write(earbud.vendorId);
            out.write(earbud.productId);
            out.write(earbud.leftCharging ? 0xFF : earbud.leftBattery);
            out.write(earbud.rightCharging ? 0xFF : earbud.rightBattery);
            out.write(earbud.caseCharging ? 0xFF : earbud.caseBattery);
            out.write(0);
            out.write(Earbud.addressBytes(earbud.classicMac), 0, 6);
        }
        return out.toByteArray();
    }
}
