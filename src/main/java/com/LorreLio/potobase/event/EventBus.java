/*
 * Single shared wrapper around an Otto Bus. post delivers at once on the main thread and otherwise
 * queues the delivery on a main-looper handler.
 */
package com.LorreLio.potobase.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's Otto bus. Otto insists on the main thread, so a post from another thread is handed to
 * the main looper.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    /**
     * The default Bus enforces the main thread, so register and unregister must also be called
     * from it.
     */
    private final Bus bus = new Bus();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(final Object event) {
        // From another thread, post returns before any subscriber has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
