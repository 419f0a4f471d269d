package dolphin.tools.ble;

/**
 * Runs once a LE scan has started.
 */
public interface PreScanCallback {
    /**
     * Takes no arguments; the implementer must capture anything it needs.
     */
    void callback();
}
