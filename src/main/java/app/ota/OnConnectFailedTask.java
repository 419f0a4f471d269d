/*
 * Posted to the main looper by ConnectTask after a failed attempt; tells the listener which device
 * failed.
 */
package app.ota;

class OnConnectFailedTask implements Runnable {
    final ConnectTask owner;

    OnConnectFailedTask(ConnectTask outer) {
        this.owner = outer;
    }

    public void run() {
        this.owner.manager.listener.onConnectFailed(this.owner.manager.device);
    }
}
