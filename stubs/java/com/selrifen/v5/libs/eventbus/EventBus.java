/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.libs.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tagged events, delivered on the main thread to the subscribers of the tag. */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final Map<String, List<Subscriber>> subscribers = new HashMap<String, List<Subscriber>>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface Subscriber {
        void onEvent(Object event);
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void subscribe(String tag, Subscriber subscriber) {
        if (!subscribers.containsKey(tag)) {
            subscribers.put(tag, new ArrayList<Subscriber>());
        }
        subscribers.get(tag).add(subscriber);
    }

    public synchronized void post(final Object event, String tag) {
        List<Subscriber> list = subscribers.get(tag);
        if (list == null) {
            return;
        }
        for (final Subscriber subscriber : list) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onEvent(event);
                }
            });
        }
    }
}
