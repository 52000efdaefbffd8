/*
 * Keeps one static Handler, installed with setHandler, through which Runnables can be posted from
 * any code. Before a handler is set, post and postDelayed do nothing.
 */
package app;

import android.os.Handler;

import java.util.HashMap;

public class MainThreadHandler {
    private static Handler handler;
    public static HashMap<String, Object> extras = new HashMap<>();

    public static synchronized Handler getHandler() {
        Handler current;
        synchronized (MainThreadHandler.class) {
            current = handler;
        }
        return current;
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        // The field is read once, so a concurrent setHandler cannot change it between the null
        // check and the call; a null runnable is dropped.
        Handler current = handler;
        if (current != null && runnable != null) {
            current.postDelayed(runnable, delayMillis);
        }
    }

    public static void post(Runnable runnable) {
        Handler current = handler;
        if (current != null && runnable != null) {
            current.post(runnable);
        }
    }

    public static void setHandler(Handler newHandler) {
        handler = newHandler;
    }
}
