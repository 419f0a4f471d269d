/*
 * downloadFile enqueues a GET on the shared OkHttp client and returns at once, and OkHttp calls
 * back on its own thread. The network failure and a failure while saving both end in finish, which
 * hops to the main looper and calls onSuccess or onFailed followed by onComplete, so callers can
 * touch the UI from the callbacks.
 */
package com.oblator.smartTws.utils;

import android.os.Handler;
import android.os.Looper;

import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.http.HttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads a file in the background; the callback runs on the main thread.
 */
public class DownLoadUtils {

    public interface DownloadCallback {
        void onSuccess();

        void onFailed();

        /** after onSuccess or onFailed */
        void onComplete();
    }

    public static void downloadFile(String url, final String localPath, final DownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        HttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HyLog.e(HttpUtils.TAG, "downloadFile " + url + " e: " + e);
                finish(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(localPath);
                // try-with-resources closes the response body on every path, including the error
                // paths.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is turned into an IOException so it takes the same path as
                    // a write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(body.source());
                    }
                    finish(callback, true);
                } catch (IOException e) {
                    HyLog.e(HttpUtils.TAG, "downloadFile " + url + " e: " + e);
                    // A partly written file is removed so it is not mistaken for a finished
                    // download.
                    file.delete();
                    finish(callback, false);
                }
            }
        });
    }

    private static void finish(DownloadCallback callback, boolean success) {
        // onComplete runs in the same posted message right after the result callback.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
            callback.onComplete();
        });
    }
}
