package com.mq.myvtg.navigation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Delivers a message from a screen to an activity registered under a target name, on the main
 * thread; a message for a target nobody has registered is dropped.
 */
public final class ActivityNavigator {

    public interface Receiver {
        void onNavigate(Object... args);
    }

    private static final Map<String, Receiver> receivers = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void register(String target, Receiver receiver) {
        receivers.put(target, receiver);
    }

    public static void unregister(String target, Receiver receiver) {
        if (receivers.get(target) == receiver)
            receivers.remove(target);
    }

    public static void navigate(String target, Object... args) {
        handler.post(() -> {
            Receiver receiver = receivers.get(target);
            if (receiver != null)
                receiver.onNavigate(args);
        });
    }
}
