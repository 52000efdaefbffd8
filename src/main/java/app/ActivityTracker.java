/*
 * Records, as a singleton created on first use, the activity most recently created or resumed,
 * plus the hash code of a resumed top-level activity's decor view. The activity is held through a
 * WeakReference, so the tracker alone does not keep a destroyed activity in memory. Non-child
 * activities reset the hash to -1 when created or paused and set it again on resume, so between a
 * pause and the next resume it reads -1. The callbacks have effect only once the instance is
 * registered with an Application.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityTracker instance;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int currentDecorViewHash = -1;
    private String currentActivityName = null;

    /**
     * Private, so getInstance is the only way to obtain the tracker.
     */
    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    private void setCurrentActivity(Activity activity) {
        this.currentActivity = new WeakReference<>(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        setCurrentActivity(activity);
        if (!activity.isChild()) {
            this.currentDecorViewHash = -1;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        if (!activity.isChild()) {
            this.currentDecorViewHash = -1;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
        if (!activity.isChild()) {
            this.currentDecorViewHash = activity.getWindow().getDecorView().hashCode();
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }
}
