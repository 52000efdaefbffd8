package app;

import android.os.Handler;

import java.util.HashMap;

/**
 * Static holder for a Handler. Until setHandler runs, post and postDelayed drop runnables
 * silently.
 */
public class MainThreadHandler {
    private static Handler handler;
    public static HashMap<String, Object> extras = new HashMap<>();

    public static synchronized Handler getHandler() {
        Handler handler2;
        synchronized (MainThreadHandler.class) {
            handler2 = handler;
        }
        return handler2;
    }

    public static void postDelayed(long j9, Runnable runnable) {
        // A local copy means the null check and the post use the same handler even if setHandler
        // runs concurrently.
        Handler handler2 = handler;
        if (handler2 != null && runnable != null) {
            handler2.postDelayed(runnable, j9);
        }
    }

    public static void post(Runnable runnable) {
        Handler handler2 = handler;
        if (handler2 != null && runnable != null) {
            handler2.post(runnable);
        }
    }

    public static void setHandler(Handler handler2) {
        handler = handler2;
    }
}
