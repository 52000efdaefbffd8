/*
 * Keeps a list of live activities shared across the process and answers which one is on top.
 * ForegroundMonitor's lifecycle callbacks push each activity when it is created and remove it when
 * it is destroyed, so the list is in creation order. getTopActivity prefers
 * ForegroundMonitor.currentActivity, the last resumed activity, when it is still listed and not
 * finishing. Otherwise it falls back to the newest entry. The is...Top checks match the top
 * activity's simple class name by substring and turn any exception into FALSE. exitApp finishes
 * every listed activity and then ends the process.
 */
package app;

import android.app.Activity;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * Static, so every caller of getInstance sees the same list: the first element is the oldest
     * activity and getLast is the newest.
     */
    public static LinkedList<Activity> activityStack = new LinkedList<>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * The contains check keeps an activity from being listed twice if push runs again for it.
     */
    public void push(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void exitApp() {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity next = it.next();
            if (next != null) {
                next.finish();
            }
        }
        // finish() only requests closing, so the process is killed without waiting for the
        // activities' onDestroy, and the list is never cleared here.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    public Activity getTopActivity() {
        Activity activity = ForegroundMonitor.currentActivity;
        // Example: when the current activity is finishing, for instance after a back press, the
        // newest listed entry is returned instead.
        if (activity != null && !activity.isFinishing() && activityStack.contains(ForegroundMonitor.currentActivity)) {
            return ForegroundMonitor.currentActivity;
        }
        LinkedList<Activity> linkedList = activityStack;
        if (linkedList != null && linkedList.size() > 0) {
            return activityStack.getLast();
        }
        return null;
    }

    public Boolean isNotificationActivityTop() {
        try {
            Activity topActivity = getTopActivity();
            if (topActivity != null && topActivity.getClass().getSimpleName().contains("PvNotificationFullIntentActivity")) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    public Boolean isMainActivityTop() {
        try {
            Activity topActivity = getTopActivity();
            // A substring match, so any class whose simple name contains MainActivity, such as
            // SplashMainActivity, also counts.
            if (topActivity != null && topActivity.getClass().getSimpleName().contains("MainActivity")) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    public Boolean containsMainActivity() {
        try {
            // Unlike the is...Top checks, this scans the whole list, so a MainActivity further
            // down the back stack also gives TRUE.
            if (activityStack.size() > 0) {
                Iterator<Activity> it = activityStack.iterator();
                while (it.hasNext()) {
                    Activity next = it.next();
                    if (next != null && next.getClass().getSimpleName().contains("MainActivity")) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    public Boolean isNativePayActivityTop() {
        try {
            Activity topActivity = getTopActivity();
            // TRUE when the top is PvNativePayFullPageActivity, or when it is
            // PvFragmentContainerActivity and its first fragment's simple name contains
            // PvNativePayFragment. If the container is not an AppCompatActivity, the cast throws
            // and the catch turns that into FALSE.
            if ((topActivity == null || !topActivity.getClass().getSimpleName().contains("PvNativePayFullPageActivity")) && (topActivity == null || !topActivity.getClass().getSimpleName().contains("PvFragmentContainerActivity") || ((AppCompatActivity) topActivity).getSupportFragmentManager().getFragments() == null || ((AppCompatActivity) topActivity).getSupportFragmentManager().getFragments().size() <= 0 || !((AppCompatActivity) topActivity).getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName().contains("PvNativePayFragment"))) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    public Boolean isNotificationOnlyActivity() {
        try {
            Activity topActivity = getTopActivity();
            // TRUE only when the notification activity is on top and is also the sole listed
            // activity, as when it was opened with nothing else of the app alive.
            if (topActivity != null && topActivity.getClass().getSimpleName().contains("PvNotificationFullIntentActivity") && activityStack != null && activityStack.size() == 1) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    public Boolean isLordeRexActivityTop() {
        try {
            Activity topActivity = getTopActivity();
            if (topActivity != null && topActivity.getClass().getSimpleName().contains("PvLordeRexEpisodesComposeActivity")) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception unused) {
            return Boolean.FALSE;
        }
    }

    public void remove(Activity activity) {
        activityStack.remove(activity);
    }
}
