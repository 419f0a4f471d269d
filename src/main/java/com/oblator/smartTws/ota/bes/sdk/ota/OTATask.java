package com.oblator.smartTws.ota.bes.sdk.ota;

import com.oblator.smartTws.ota.bes.sdk.utils.OTAStatus;

/**
 * A firmware transfer, as its caller follows it.
 */
public interface OTATask {
    interface StatusListener {
        /** progress in percent, 0..100 */
        void onOTAProgressChanged(float progress);

        void onOTAStatusChanged(OTAStatus status);
    }
}
