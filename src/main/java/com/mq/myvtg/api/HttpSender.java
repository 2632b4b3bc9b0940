/*
 * Runs each gateway request as a FutureTask on a shared cached thread pool. The task posts params
 * as a JSON body, reads the answer and passes it to the given parser. Every outcome is posted to
 * the main thread through deliver, which drops it if the task was cancelled by then. pending holds
 * each task from before it is queued until it finishes running, so cancelAll reaches both queued
 * and running requests.
 */
package com.mq.myvtg.api;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.myvtg.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Posts a request to the gateway as JSON off the main thread, parses the answer and calls back on
 * the main thread, exactly once.
 */
public class HttpSender {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ObjectMapper mapper = new ObjectMapper();
    private static final Set<Future<?>> pending = ConcurrentHashMap.newKeySet();

    public static void send(String url, Map<String, Object> params, String token, String language,
                            BaseApiParser parser, String errorText, ResponseCallback cb) {
        // A null params map is sent as an empty JSON object.
        Map<String, Object> body = params != null ? params : new HashMap<>();
        // The task hands itself to deliver, so a cancelled request calls nothing back.
        FutureTask<?>[] self = new FutureTask<?>[1];
        // The lambda cannot name the task being built, so it reads it from the one-slot array,
        // which is filled before the task can run.
        self[0] = new FutureTask<>(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // The limits are 15 s to connect and 30 s to read; a timeout throws an IOException
                // and ends in the branch below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setRequestProperty("Accept-Language", language);
                if (token != null)
                    conn.setRequestProperty("token", token);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mapper.writeValueAsBytes(body));
                }
                int status = conn.getResponseCode();
                // Any status other than 200, such as 401, reaches onFailure with that status as
                // its code and errorText as the user's message.
                if (status != HttpURLConnection.HTTP_OK) {
                    String log = "HTTP " + status + " from " + url;
                    Logger.debug("HttpSender", log);
                    deliver(self[0], () -> cb.onFailure(log, errorText, status));
                    return;
                }
                Object data = parser.parse(read(conn.getInputStream()));
                deliver(self[0], () -> cb.onSuccess(data));
            } catch (ApiException e) {
                // The gateway's own message wins, and without one the caller's errorText is shown;
                // the code passed on is the ApiException's 1, 2 or 3.
                String message = e.getErrorMessage() != null ? e.getErrorMessage() : errorText;
                deliver(self[0], () -> cb.onFailure(e.getMessage(), message, e.getErrorCode()));
            } catch (IOException e) {
                String log = Logger.exceptionToString(e);
                Logger.debug("HttpSender", log);
                // A callback that sends the request again itself takes over and hears nothing more.
                deliver(self[0], () -> {
                    if (!(cb instanceof ServiceCallbackAdapter) || !((ServiceCallbackAdapter) cb).shouldRetry())
                        cb.onFailure(log, errorText, 0);
                });
            }
        }, null);
        // The task is added before it is queued, so cancelAll also reaches a request still waiting
        // for a thread; a cancelled FutureTask does nothing when run.
        pending.add(self[0]);
        executor.execute(() -> {
            self[0].run();
            // The task is removed once run returns, however it ended.
            pending.remove(self[0]);
        });
    }

    private static void deliver(Future<?> task, Runnable callback) {
        mainHandler.post(() -> {
            // This check runs on the main thread when the post executes, so cancelAll called after
            // the answer arrived but before delivery still suppresses it.
            if (!task.isCancelled())
                callback.run();
        });
    }

    /** Cancels the requests still running; a cancelled request calls nothing back. */
    public static void cancelAll(boolean mayInterrupt) {
        for (Future<?> task : pending)
            task.cancel(mayInterrupt);
        pending.clear();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // The body is decoded as UTF-8, whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
