// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.utils.event.Dispatcher (not served here): hands events
// to its listeners on its looper's thread (at once when already there).
package com.bytedance.playerkit.utils.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dispatcher {
    public interface EventListener { void onEvent(Event event); }

    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    public Dispatcher(Looper looper) { handler = new Handler(looper); }

    public void addEventListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(EventListener listener) { listeners.remove(listener); }

    public <T extends Event> T obtain(Class<T> clazz, Object owner) {
        try {
            T event = clazz.getDeclaredConstructor().newInstance();
            event.owner = owner;
            event.dispatcher = this;
            return event;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a no-argument constructor", e);
        }
    }

    public void dispatchEvent(Event event) {
        if (Looper.myLooper() == handler.getLooper()) {
            for (EventListener l : listeners) l.onEvent(event);
        } else {
            handler.post(() -> dispatchEvent(event));
        }
    }
}
