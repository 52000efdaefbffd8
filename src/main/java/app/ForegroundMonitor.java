/*
 * Tracks whether the app has any started activity and tells registered listeners when the app goes
 * to the background and when it comes back. registerLifecycle installs a single set of activity
 * callbacks. They count started activities, store the last resumed activity in the static
 * currentActivity, stamp the time of the first activity creation, and keep ActivityStack in step
 * with created and destroyed activities. When the started count drops to zero, onBackground is
 * dispatched; the next rise to one dispatches onForeground and marks a hot start in AppLaunchInfo.
 * Until registerLifecycle is called, none of this state changes.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundMonitor {
    private static volatile ForegroundMonitor instance = null;
    /**
     * Set on every resume and cleared only when that same activity is destroyed, so it can still
     * point at a paused or stopped activity.
     */
    public static Activity currentActivity = null;
    /**
     * Stays false until the first background transition, which keeps the cold launch's first
     * onActivityStarted from counting as a return to the foreground.
     */
    private boolean hasEnteredBackground;
    /**
     * Zero means not stamped yet; the first onActivityCreated sets it, and later creations leave
     * it alone.
     */
    private static long launchTime = 0;
    private volatile boolean registered = false;
    private int startedCount = 0;
    /**
     * Copy-on-write, so a listener that adds or removes listeners inside its callback does not
     * break the loop that is calling it.
     */
    private final CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts true, so isForeground reports true before any activity callback; only
     * dispatchBackground sets it to false.
     */
    private boolean foreground = true;

    public static class EmptyActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityDestroyed(@NonNull Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStopped(@NonNull Activity activity) {
        }
    }

    public interface ForegroundListener {
        void onBackground();

        void onForeground();
    }

    private ForegroundMonitor() {
    }

    static long getLaunchTime() {
        return launchTime;
    }

    static void setLaunchTime(long timeMillis) {
        launchTime = timeMillis;
    }

    public static Long getLaunchTimeObject() {
        return Long.valueOf(launchTime);
    }

    public static synchronized ForegroundMonitor getInstance() {
        ForegroundMonitor foregroundMonitor;
        synchronized (ForegroundMonitor.class) {
            if (instance == null) {
                synchronized (ForegroundMonitor.class) {
                    if (instance == null) {
                        instance = new ForegroundMonitor();
                    }
                }
            }
            foregroundMonitor = instance;
        }
        return foregroundMonitor;
    }

    private void dispatchBackground() {
        this.foreground = false;
        this.hasEnteredBackground = true;
        if (this.listeners.isEmpty()) {
            return;
        }
        Iterator<ForegroundListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            ForegroundListener next = it.next();
            if (next != null) {
                next.onBackground();
            }
        }
    }

    private void dispatchForeground() {
        this.foreground = true;
        // This runs even when there are no listeners, so every return from background stamps a new
        // resumeTime.
        AppLaunchInfo.markHotStart();
        Iterator<ForegroundListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            ForegroundListener next = it.next();
            if (next != null) {
                next.onForeground();
            }
        }
    }

    public void registerLifecycle(Application application) {
        if (this.registered) {
            return;
        }
        // Set before registering, so a second call, even with another Application, adds no second
        // callback set that would double the started count.
        this.registered = true;
        application.registerActivityLifecycleCallbacks(new EmptyActivityCallbacks() {
            @Override // app.ForegroundMonitor.EmptyActivityCallbacks, android.app.Application.ActivityLifecycleCallbacks
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                if (ForegroundMonitor.getLaunchTime() == 0) {
                    ForegroundMonitor.setLaunchTime(System.currentTimeMillis());
                }
                ActivityStack.getInstance().push(activity);
            }

            @Override // app.ForegroundMonitor.EmptyActivityCallbacks, android.app.Application.ActivityLifecycleCallbacks
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Compared by identity: the field is cleared only when the destroyed activity is
                // the one last resumed, since another activity may already have resumed over it.
                if (ForegroundMonitor.currentActivity == activity) {
                    ForegroundMonitor.currentActivity = null;
                }
                ActivityStack.getInstance().remove(activity);
            }

            @Override // app.ForegroundMonitor.EmptyActivityCallbacks, android.app.Application.ActivityLifecycleCallbacks
            public void onActivityResumed(@NonNull Activity activity) {
                ForegroundMonitor.currentActivity = activity;
            }

            @Override // app.ForegroundMonitor.EmptyActivityCallbacks, android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStarted(@NonNull Activity activity) {
                int count = ForegroundMonitor.this.startedCount + 1;
                ForegroundMonitor.this.startedCount = count;
                // Example: on a cold start the count goes from 0 to 1, but hasEnteredBackground is
                // false, so nothing fires. After leaving the app the count reaches 0, and
                // reopening it takes the count back to 1, which fires onForeground.
                if (count == 1 && ForegroundMonitor.this.hasEnteredBackground) {
                    ForegroundMonitor.this.dispatchForeground();
                }
            }

            @Override // app.ForegroundMonitor.EmptyActivityCallbacks, android.app.Application.ActivityLifecycleCallbacks
            public void onActivityStopped(@NonNull Activity activity) {
                int count = ForegroundMonitor.this.startedCount - 1;
                ForegroundMonitor.this.startedCount = count;
                // Moving between two activities of the app keeps the count above zero, because the
                // next activity starts before the previous one stops.
                if (count == 0) {
                    ForegroundMonitor.this.dispatchBackground();
                }
            }
        });
    }

    public boolean isForeground() {
        return this.foreground;
    }

    public void onNewIntent(@NonNull Activity activity, Intent intent) {
        // A new intent delivered while the app is in the background marks a hot start directly;
        // when it is already in the foreground, the resume time is left as it is.
        if (!this.foreground) {
            AppLaunchInfo.markHotStart();
        }
    }

    public void addListener(ForegroundListener foregroundListener) {
        if (foregroundListener != null) {
            // addIfAbsent keeps one entry per listener, so a listener added twice is still called
            // once per transition; null is ignored.
            this.listeners.addIfAbsent(foregroundListener);
        }
    }

    public void removeListener(ForegroundListener foregroundListener) {
        if (foregroundListener != null) {
            this.listeners.remove(foregroundListener);
        }
    }
}
