/*
 * Swaps static fields of android.app.QueuedWork, by reflection, for proxy objects that wrap the
 * values they replace. Callers chain getInstance(context).hookAll().apply(). Without hookAll both
 * flags stay false and apply changes nothing. When LegacySdkCheck reports a legacy SDK, only
 * sPendingWorkFinishers is replaced. Otherwise sFinishers and then sWork are replaced. Any
 * Throwable is caught and logged, and a swap made before the failure stays in place.
 */
package com.torbedor.read.welriria.app.shortvideo.android.internal.spHook;

import android.content.Context;
import android.os.Handler;

import com.torbedor.read.welriria.PvLOG;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Puts the proxies of this package in place of android.app.QueuedWork's lists, so pending
 * SharedPreferences.apply() writes no longer block activity and service stops. A hook the
 * platform does not allow is skipped and logged.
 */
public class SpHookInstaller {
    private static final String TAG = "SpHookInstaller";
    private final Context context;
    /**
     * Both flags start false, and only hookAll sets them.
     */
    private boolean hookFinishers;
    private boolean hookWork;

    private SpHookInstaller(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new instance, so flags set on one instance do not carry over to another.
     */
    public static SpHookInstaller getInstance(Context context) {
        return new SpHookInstaller(context);
    }

    public SpHookInstaller hookAll() {
        hookFinishers = true;
        hookWork = true;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void apply() {
        try {
            Class<?> queuedWork = Class.forName("android.app.QueuedWork");
            // This branch returns before hookWork, so the hookWork flag has no effect on a legacy
            // SDK.
            if (new LegacySdkCheck().isLegacySdk(context)) {
                if (hookFinishers) {
                    Field field = field(queuedWork, "sPendingWorkFinishers");
                    // The raw cast throws ClassCastException if the field holds another type, and
                    // that is caught below.
                    field.set(null, new PvProxyFinishersLinkedList((ConcurrentLinkedQueue) field.get(null)));
                }
                return;
            }
            if (hookFinishers) {
                Field field = field(queuedWork, "sFinishers");
                field.set(null, new PvProxyFinishersList((LinkedList) field.get(null)));
            }
            if (hookWork) {
                hookWork(queuedWork);
            }
        } catch (Throwable t) {
            PvLOG.logErrorWithThrowable(TAG, "hook failed", t);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void hookWork(Class<?> queuedWork) throws Exception {
        Field field = field(queuedWork, "sWork");
        Object work = field.get(null);
        // Returning here keeps a rehook from wrapping an existing proxy inside another proxy.
        if (work instanceof PvProxySWork) {
            return;
        }
        Method getHandler = queuedWork.getDeclaredMethod("getHandler");
        getHandler.setAccessible(true);
        // getHandler is static, so it is invoked with a null receiver. Its looper is handed to the
        // proxy.
        Handler handler = (Handler) getHandler.invoke(null);
        // QueuedWork may replace its list while flushing; the proxy is then put back.
        field.set(null, new PvProxySWork((LinkedList) work, handler.getLooper(), () -> {
            // hookWork reads sWork again and wraps whatever list is there now. Failures are
            // logged, not rethrown.
            try {
                hookWork(queuedWork);
            } catch (Exception e) {
                PvLOG.logErrorWithThrowable(TAG, "rehook failed", e);
            }
        }));
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        // This lets get and set reach non-public fields. If the platform refuses, the exception
        // reaches the catch in apply.
        field.setAccessible(true);
        return field;
    }
}
