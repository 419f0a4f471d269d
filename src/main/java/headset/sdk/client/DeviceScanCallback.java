package headset.sdk.client;

import app.headset.core.ScanListener;

/**
 * The scan listener under the name the background service uses.
 */
public interface DeviceScanCallback extends ScanListener {
}
