/*
 * Reports whether the device runs an Android release below API level 28, using only the build
 * version and ignoring the context.
 */
package com.torbedor.read.welriria.app.shortvideo.android.internal.spHook;

import android.content.Context;
import android.os.Build;

class LegacySdkCheck implements condition.ContextCondition {
    @Override
    public boolean isLegacySdk(Context context) {
        return Build.VERSION.SDK_INT < 28;
    }
}
