package com.oblator.smartTws.http.builder;

import android.os.Handler;
import android.os.Looper;

import com.oblator.smartTws.http.HttpUtils;
import com.oblator.smartTws.http.callback.ResultCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request: sent on HttpUtils' client; the reply body is read by the callback and handed to
 * its onResponse, or a failure (no answer, an HTTP error status, an unreadable body) to its onError.
 */
public class RequestCall {
    private final Request request;
    private final boolean onMainThread;

    RequestCall(Request request, boolean onMainThread) {
        this.request = request;
        this.onMainThread = onMainThread;
    }

    public <R> void execute(final ResultCallback<R> callback) {
        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks arrive there.
        HttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the body on every path, including errors, so the
                // connection is released.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException, so it reaches onError just like
                        // a network failure.
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    // Parsing runs here, off the main thread, before delivery; a parse exception
                    // goes to onError below.
                    R result = callback.parse(body.string());
                    deliver(() -> callback.onResponse(result));
                } catch (Exception e) {
                    // Any failure, from the status check or from parse, ends up in onError;
                    // onResponse is then never called.
                    deliver(() -> callback.onError(call, e));
                }
            }
        });
    }

    private void deliver(Runnable delivery) {
        if (onMainThread) {
            // Posts to the main looper, so the callback runs after this method has returned. When
            // onMainThread is false, the callback runs on OkHttp's thread.
            new Handler(Looper.getMainLooper()).post(delivery);
        } else {
            delivery.run();
        }
    }
}
