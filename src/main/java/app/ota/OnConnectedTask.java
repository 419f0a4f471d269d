/*
 * Posted to the main looper by ConnectTask once the streams are open; passes the manager's device
 * and socket to onConnected.
 */
package app.ota;

class OnConnectedTask implements Runnable {
    final ConnectTask owner;

    OnConnectedTask(ConnectTask outer) {
        this.owner = outer;
    }

    public void run() {
        this.owner.manager.listener.onConnected(this.owner.manager.device, this.owner.manager.socket);
    }
}
