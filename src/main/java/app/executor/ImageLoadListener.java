package app.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.torbedor.read.welriria.thradpool.PvAbReaderTask;

import java.util.HashMap;

/**
 * ReaderTaskHandler's named handler threads (TP-T-H-NOR, TP-T-H-DB, TP-T-H-SHORT): each name
 * gets its own HandlerThread, started on first use.
 */
public class ImageLoadListener {
    private static final ImageLoadListener INSTANCE = new ImageLoadListener();

    private final HashMap<String, TaskHandler> handlers = new HashMap<>();

    public static ImageLoadListener getInstance() {
        return INSTANCE;
    }

    public synchronized TaskHandler getHandler(String name) {
        TaskHandler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new TaskHandler(thread.getLooper());
            handlers.put(name, handler);
        }
        return handler;
    }

    public static class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs the task on this thread after the delay ReaderTaskHandler chose for its priority.
         */
        public boolean postWithPriority(PvAbReaderTask task, long delayMillis) {
            return postDelayed(task, delayMillis);
        }
    }
}
