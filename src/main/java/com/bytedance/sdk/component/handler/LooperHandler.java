/*
 * A WeakHandler bound to the looper of a given HandlerThread, which HandlerManager pools: release
 * empties the queue and drops the callback while the thread keeps running, and only quit ends the
 * thread.
 */
package com.bytedance.sdk.component.handler;

import android.os.HandlerThread;

import com.bytedance.sdk.component.utils.WeakHandler;

import java.lang.ref.WeakReference;

public class LooperHandler extends WeakHandler implements Releasable {
    private final HandlerThread thread;

    LooperHandler(HandlerThread thread, WeakHandler.MessageCallback callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    public void quit() {
        if (thread != null) {
            thread.quit();
        }
    }

    @Override
    public void release() {
        removeCallbacksAndMessages(null);
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
    }

    public void setCallback(WeakHandler.MessageCallback callback) {
        // Even a null callback is wrapped in a new WeakReference.
        callbackRef = new WeakReference<>(callback);
    }
}
