/*
 * Finishes a WriteTask when the client reports back, whatever the status.
 */
package app.ble.gatt;

import com.inuker_qcy.bluetooth.library.l.d.e_2;

class WriteListener implements e_2 {
    final WriteTask task;

    WriteListener(WriteTask task) {
        this.task = task;
    }

    @Override
    public void e(int i) {
        task.finish();
    }
}
