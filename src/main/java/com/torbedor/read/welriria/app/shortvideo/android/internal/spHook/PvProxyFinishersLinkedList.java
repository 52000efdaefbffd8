/*
 * Wraps a concurrent queue so that add and remove go to the wrapped queue, while reads through
 * this object see an empty queue and poll yields nothing. Callers can still register and
 * unregister entries, but anything that drains or waits on the queue finds no work.
 */
package com.torbedor.read.welriria.app.shortvideo.android.internal.spHook;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PvProxyFinishersLinkedList<T> extends ConcurrentLinkedQueue<T> {
    private final ConcurrentLinkedQueue<T> delegate;

    public PvProxyFinishersLinkedList(ConcurrentLinkedQueue<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isEmpty() {
        // Always true, whatever the wrapped queue holds, so a caller looping until the queue is
        // empty stops at once.
        return true;
    }

    @Override
    @Nullable
    public T poll() {
        return null;
    }

    @Override
    public boolean add(T t) {
        return this.delegate.add(t);
    }

    @Override
    public boolean remove(@Nullable Object o) {
        return this.delegate.remove(o);
    }
}
