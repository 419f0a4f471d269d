/*
 * Download status callback with empty success and failure hooks for subclasses to override.
 */
package dolphin.tools.common.download;

public class QueryDownloadStatusCallback {

    public  void onSuccessful(long downloadId) {}
    public void onFailed(long downloadId) {}
}
