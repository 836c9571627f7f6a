/*
 * Stand-in for AndroidEventBus's org.simple.eventbus.EventBus (the library is not served by any
 * registry reached here). Written from the app's call sites: getDefault(), register(Object),
 * unregister(Object), post(Object event, String tag). Subscribers are the one-argument methods
 * marked @Subscriber, private ones included, on the class and its superclasses; a post reaches
 * those whose tag matches and whose (boxed) parameter type accepts the event. Delivery runs on
 * the main thread, because posts come from worker threads and the handlers touch views.
 * Subscribers are held weakly, so one that never unregisters does not leak.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private static class Target {
        final WeakReference<Object> owner;
        final Method method;
        final String tag;
        final Class<?> type;

        Target(Object owner, Method method, String tag, Class<?> type) {
            this.owner = new WeakReference<>(owner);
            this.method = method;
            this.tag = tag;
            this.type = type;
        }
    }

    private final List<Target> targets = new ArrayList<>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        unregister(subscriber);
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length != 1) continue;
                m.setAccessible(true);
                targets.add(new Target(subscriber, m, s.tag(), box(m.getParameterTypes()[0])));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = targets.size() - 1; i >= 0; i--) {
            Object o = targets.get(i).owner.get();
            if (o == null || o == subscriber) targets.remove(i);
        }
    }

    public void post(Object event, String tag) {
        final List<Target> hits = new ArrayList<>();
        synchronized (this) {
            for (Target t : targets) {
                if (t.tag.equals(tag) && event != null && t.type.isInstance(event)) hits.add(t);
            }
            if (hits.isEmpty()) return;
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        final Object ev = event;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (Target t : hits) {
                    Object o = t.owner.get();
                    if (o == null) continue;
                    synchronized (EventBus.this) {
                        if (!targets.contains(t)) continue;
                    }
                    try {
                        t.method.invoke(o, ev);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
        else mainHandler.post(deliver);
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        return Character.class;
    }
}
