/*
 * Handles the response to the ControlPlayback command sent by JlOtaManager.start. Status 0 moves
 * on to the file transfer, while a nonzero status or a failed command reports error -2 with the
 * same fixed message.
 */
package app.ota.jieli;

import android.util.Log;

import com.jieli.jl_bt_rcsp.callback.ResponseListener;
import com.jieli.jl_bt_rcsp.data.model.base.BaseError;
import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

class JlStartCallback implements ResponseListener {
    final String filePath;

    final JlOtaManager manager;

    JlStartCallback(JlOtaManager manager, String filePath) {
        this.manager = manager;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(BaseError error) {
        Log.e("JLOTAkkk", "start error" + error.getCode());
        if (manager.listener != null) {
            manager.listener.otaError(manager.deviceInfo.getAddress(), -2, "连接失败");
        }

    }

    @Override
    public void onSuccess(CommandBase command) {
        if (command.getStatus() == 0) {

            // The file path goes through k().g before E1 is called with jlListener, the
            // JlOtaListener held by the manager.
            manager.sppOtaManager.k().g(filePath);
            manager.sppOtaManager.E1(manager.jlListener);
        } else {
            Log.e("JLOTAkkk", "start error " + "连接失败");
            if (manager.listener != null) {
                manager.listener.otaError(manager.deviceInfo.getAddress(), -2, "连接失败");
            }
        }
    }
}
