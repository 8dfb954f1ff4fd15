/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: a small event bus
 * that delivers each posted object to every registered @Subscriber method whose parameter type
 * accepts it and whose tag matches, on the thread its mode names.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each post copies the list of registered objects, then reflects over the declared methods of each
 * class up to Object, so subscriber methods are found anew on every post. Each call first rechecks
 * registration, which skips an object unregistered in the meantime. ASYNC calls share one
 * background thread, and a subscriber's exception comes back wrapped in a RuntimeException.
 */
public class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService async = Executors.newSingleThreadExecutor();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    Subscriber s = m.getAnnotation(Subscriber.class);
                    if (s != null && s.tag().equals(tag) && m.getParameterTypes().length == 1
                            && m.getParameterTypes()[0].isInstance(event)) {
                        deliver(target, m, event, s.mode());
                    }
                }
            }
        }
    }

    private void deliver(final Object target, final Method m, final Object event, ThreadMode mode) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                synchronized (EventBus.this) {
                    if (!subscribers.contains(target)) {
                        return;
                    }
                }
                try {
                    m.setAccessible(true);
                    m.invoke(target, event);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        if (mode == ThreadMode.POST) {
            call.run();
        } else if (mode == ThreadMode.ASYNC) {
            async.execute(call);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
