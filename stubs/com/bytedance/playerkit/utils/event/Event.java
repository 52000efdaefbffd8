// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.utils.event.Event (not served here): an event with a
// numeric code, the object that sent it and the dispatcher it was obtained from.
package com.bytedance.playerkit.utils.event;

public class Event {
    private final int code;
    Object owner;
    Dispatcher dispatcher;

    public Event(int code) { this.code = code; }

    public final int code() { return code; }

    public <T> T owner(Class<T> clazz) { return clazz.isInstance(owner) ? clazz.cast(owner) : null; }

    public void dispatch() { dispatcher.dispatchEvent(this); }

    public void recycle() {
        owner = null;
        dispatcher = null;
    }
}
