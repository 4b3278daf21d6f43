// Stand-in for the maker's copy of an annotation event bus: delivers each posted event to the
// registered objects' @BusReceiver methods whose one parameter takes the event's type.
package com.xh.libcommon.xbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xh.libcommon.xbus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Bus {
    public enum EventMode {
        /** On the main thread: at once when posted there, else posted to it. */
        Main
    }

    private static final Bus DEFAULT = new Bus();

    private final Map<Object, List<Method>> receivers = new LinkedHashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bus getDefault() {
        return DEFAULT;
    }

    public void register(Object target) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(BusReceiver.class) && m.getParameterTypes().length == 1
                        && seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (receivers) {
            receivers.put(target, methods);
        }
        for (Object event : stickyEvents.values()) {
            deliver(target, methods, event);
        }
    }

    public void unregister(Object target) {
        synchronized (receivers) {
            receivers.remove(target);
        }
    }

    public void post(Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (receivers) {
            targets = new ArrayList<>(receivers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : targets) {
            deliver(entry.getKey(), entry.getValue(), event);
        }
    }

    /** Posts the event and keeps it (the last one of its class) for objects registered later. */
    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    private void deliver(Object target, List<Method> methods, Object event) {
        for (Method m : methods) {
            if (!m.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invoke(target, m, event);
            } else {
                mainHandler.post(() -> invoke(target, m, event));
            }
        }
    }

    private void invoke(Object target, Method m, Object event) {
        synchronized (receivers) {
            if (!receivers.containsKey(target)) {
                return;
            }
        }
        try {
            m.invoke(target, event);
        } catch (IllegalAccessException e) {
            Log.e("Bus", m.toString(), e);
        } catch (InvocationTargetException e) {
            Log.e("Bus", m.toString(), e.getCause());
        }
    }
}
