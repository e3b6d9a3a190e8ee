// Stand-in for JRxBus2 (com.ttsea.jrxbus2): an event bus. post(event) calls, on the main thread,
// every @Subscribe method of each registered object whose one parameter type accepts the event
// (at once when posted on the main thread, else through the main looper).
package com.ttsea.jrxbus2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RxBus2 {
    private static final RxBus2 INSTANCE = new RxBus2();
    private final List<Object> subscribers = new ArrayList<>();

    public static RxBus2 getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
    }

    public synchronized void unRegister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event);
        else new Handler(Looper.getMainLooper()).post(() -> deliver(event));
    }

    private void deliver(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            if (!subscribers.contains(target)) continue; // unregistered by an earlier delivery
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1
                            && m.getParameterTypes()[0].isInstance(event)) {
                        invoke(m, target, event);
                    }
                }
            }
        }
    }

    private static void invoke(Method m, Object target, Object event) {
        try {
            m.setAccessible(true);
            m.invoke(target, event);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
