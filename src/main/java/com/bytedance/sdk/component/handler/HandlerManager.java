/*
 * Hands out WeakHandlers that each run on their own HandlerThread, through one shared instance
 * from getInstance. obtainHandler reuses a pooled LooperHandler, giving it the new callback and
 * thread name, and starts a new thread only when the pool yields null. releaseHandler offers a
 * LooperHandler back and quits its thread if the pool refuses it, and getIoHandler lazily builds
 * one shared handler through obtainHandler.
 */
package com.bytedance.sdk.component.handler;

import android.os.Handler;
import android.os.HandlerThread;

import com.bytedance.sdk.component.utils.ThreadUtils;
import com.bytedance.sdk.component.utils.WeakHandler;

public class HandlerManager {

    /**
     * Holds released LooperHandlers for obtainHandler to reuse; only releaseHandler puts handlers
     * back.
     */
    private final HandlerPool<LooperHandler> handlerCache = HandlerPool.create(2);
    private volatile Handler ioHandler;

    public Handler getIoHandler() {
        // Double-checked locking: the outer check skips the lock once the handler exists, and
        // volatile makes the fully built handler visible to other threads.
        if (ioHandler == null) {
            synchronized (HandlerManager.class) {
                if (ioHandler == null) {
                    ioHandler = obtainHandler("csj_io_handler");
                }
            }
        }

        return ioHandler;
    }

    /**
     * Class initialization creates INSTANCE on the first getInstance call, exactly once, with no
     * explicit locking.
     */
    private static class SingletonHolder {
        private static final HandlerManager INSTANCE = new HandlerManager();
    }

    public static HandlerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HandlerManager() {
    }

    // Quits the handler's looper once its queue is idle, checking again every second via the poster.
    private void quitWhenIdle(Handler handler, Handler poster) {
        if (handler.getLooper().getQueue().isIdle()) {
            // An idle queue can still hold delayed messages, so they are dropped here before the
            // looper quits.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        } else {
            poster.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quitWhenIdle(handler, poster);
                }
            }, 1000);
        }
    }

    private LooperHandler createHandler(WeakHandler.MessageCallback callback, String name) {
        HandlerThread thread = ThreadUtils.newHandlerThread(name);
        return new LooperHandler(thread, callback);
    }

    public WeakHandler obtainHandler(WeakHandler.MessageCallback callback, String name) {
        LooperHandler handler = handlerCache.obtain();
        if (handler != null) {
            handler.setCallback(callback);
            // The pooled thread still carries its previous name, so the new name is set by a task
            // that runs on that thread itself.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Thread.currentThread().setName(name);
                }
            });
        } else {
            handler = createHandler(callback, name);
        }


        return handler;
    }

    public WeakHandler obtainHandler(String name) {
        return obtainHandler(null, name);
    }

    /**
     * Returns true for every LooperHandler, whether pooled or quit, and false for any other
     * WeakHandler, which is left untouched.
     */
    public boolean releaseHandler(WeakHandler handler) {
        if (handler instanceof LooperHandler) {
            // Keep the handler for reuse; quit its thread when the pool is full.
            if (!handlerCache.recycle((LooperHandler) handler)) {
                ((LooperHandler) handler).quit();
            }
            return true;
        }
        return false;
    }

}
