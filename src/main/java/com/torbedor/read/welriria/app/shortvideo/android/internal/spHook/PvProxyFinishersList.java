/*
 * Same as the concurrent-queue wrapper, but for a LinkedList: add and remove reach the wrapped
 * list, while isEmpty always reports true and poll always returns null.
 */
package com.torbedor.read.welriria.app.shortvideo.android.internal.spHook;

import androidx.annotation.Nullable;

import java.util.LinkedList;

public class PvProxyFinishersList<T> extends LinkedList<T> {
    private final LinkedList<T> delegate;

    public PvProxyFinishersList(LinkedList<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isEmpty() {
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
