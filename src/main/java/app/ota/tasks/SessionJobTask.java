/*
 * Calls the session's waitUntilIdle on whatever thread runs this task.
 */
package app.ota.tasks;

class SessionJobTask implements Runnable {
    final OtaSession owner;

    SessionJobTask(OtaSession otaSession) {
        this.owner = otaSession;
    }

    public void run() {
        this.owner.waitUntilIdle();
    }
}
