// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.utils.L (not served here): verbose logs to logcat
// while ENABLE_LOG is on.
package com.bytedance.playerkit.utils;

import android.util.Log;

public final class L {
    public static boolean ENABLE_LOG;

    public static void v(Object o, String method, Object... messages) {
        if (!ENABLE_LOG) return;
        StringBuilder sb = new StringBuilder(method);
        for (Object m : messages) sb.append(' ').append(m);
        Log.v(o == null ? "L" : o.getClass().getSimpleName(), sb.toString());
    }
}
