// Stand-in for APMInsight's com.apm.insight.log.VLog (not served here): the log recovery store is not kept here.
package com.apm.insight.log;

import android.content.Context;

public final class VLog {
    public static void init(Context context, int maxDirSizeMb) { }
}
