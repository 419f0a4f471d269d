/*
 * Base for OTA drivers. It keeps the OtaListener they report to and leaves start to subclasses;
 * onResume only writes a log line.
 */
package app.ota;

import android.util.Log;

public abstract class OtaPresenter {
    public OtaListener listener;

    public OtaPresenter(OtaListener otaListener) {
        this.listener = otaListener;
    }

    public abstract void start(String str);

    public void onResume() {
        Log.i("OTAPresenter", "-----------------------onResume-----------------------");
    }

}
