/*
 * Stands in for a list of pending Runnable work and takes the work off the calling thread. Items
 * are stored in the wrapped list, and size() on API 31 and up, or clone() below 31, acts as the
 * trigger. The trigger copies the pending items, empties the wrapped list and posts one task that
 * runs them in order on the given looper. Size and isEmpty then report no work, so the caller has
 * nothing to run or wait on.
 */
package com.torbedor.read.welriria.app.shortvideo.android.internal.spHook;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedList;

class PvProxySWork<T> extends LinkedList<T> {
    private final Flushable callback;
    private final LinkedList<T> delegate;
    private final Handler handler;

    /**
     * Called each time size() hands work off on API 31 and up, after the batch has been posted.
     */
    interface Flushable {
        void flush();
    }

    public PvProxySWork(LinkedList<T> delegate, Looper looper, Flushable flushable) {
        this.delegate = delegate;
        this.handler = new Handler(looper);
        this.callback = flushable;
    }

    // Moves the queued work off the caller and runs it on the handler's looper.
    private void runPending() {
        if (this.delegate.size() == 0) {
            return;
        }
        // The copy is made before clearing, so items added while the posted batch waits go into
        // the now empty list and run in a later batch, not twice. Every element must be a
        // Runnable, or the cast in run() throws on the looper thread.
        final LinkedList linkedList = (LinkedList) this.delegate.clone();
        this.delegate.clear();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator it = linkedList.iterator();
                while (it.hasNext()) {
                    ((Runnable) it.next()).run();
                }
            }
        });
    }

    @Override
    public boolean add(T t) {
        return this.delegate.add(t);
    }

    @Override
    public void clear() {
        this.delegate.clear();
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int size() {
        // On API 31 and up, asking the size posts the pending work and flushes, then reports 0.
        // For example, three queued items become one posted task, and the caller sees size 0.
        if (Build.VERSION.SDK_INT >= 31) {
            runPending();
            this.callback.flush();
            return 0;
        }
        return this.delegate.size();
    }

    @Override
    @NonNull
    public Object clone() {
        // Below API 31 the clone is the trigger: pending work is posted and an empty list is
        // returned, so the caller gets no items to run itself.
        if (Build.VERSION.SDK_INT < 31) {
            runPending();
            return new LinkedList();
        }
        return this.delegate.clone();
    }
}
