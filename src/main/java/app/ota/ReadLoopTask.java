/*
 * Reader thread started by ConnectTask. It reads the manager's input stream into a 256-byte buffer
 * and hands each chunk, copied to its exact length, to onData on this thread. It ends when the
 * connected flag is cleared or any read fails, then sets state 1 and posts OnDisconnectedTask.
 */
package app.ota;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

class ReadLoopTask implements Runnable {
    final ConnectTask owner;

    ReadLoopTask(ConnectTask outer) {
        this.owner = outer;
    }

    public void run() {
        byte[] buffer = new byte[256];
        while (true) {
            if (!this.owner.manager.connected) {
                break;
            }
            try {
                // At end of stream read returns -1, so copyOf throws and the generic catch ends
                // the loop without logging.
                byte[] data = Arrays.copyOf(buffer, this.owner.manager.input.read(buffer));
                if (this.owner.manager.listener != null) {
                    this.owner.manager.listener.onData(data);
                }
                continue;
            } catch (IOException e) {
                Log.e(this.owner.manager.TAG, "run() read " + e.getMessage());
            } catch (Exception ignored) {
            }
            // any read failure ends the loop
            this.owner.manager.connected = false;
            break;
        }
        this.owner.manager.state = 1;
        new Handler(Looper.getMainLooper()).post(new OnDisconnectedTask(this));
    }
}
