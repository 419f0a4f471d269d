/*
 * Callbacks for an OTA run, keyed by a device string: start, connect, progress percent,
 * completion, and error with a code and a message.
 */
package app.ota;

public interface OtaListener {
    void otaCompleted(String str, int i);

    void otaConnected(String str);

    void otaError(String str, int i, String message);

    void otaProgressChanged(String str, int i);

    void otaStart(String str);
}
