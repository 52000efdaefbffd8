// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.utils.Asserts (not served here).
package com.bytedance.playerkit.utils;

import android.os.Looper;

public final class Asserts {
    public static boolean DEBUG;

    public static void checkMainThread() {
        if (DEBUG && Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Must be called on main thread");
    }
}
