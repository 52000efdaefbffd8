// Stand-in for APMInsight crash's com.apm.insight.ICrashCallback (not served here).
package com.apm.insight;

public interface ICrashCallback {
    void onCrash(CrashType crashType, String stack, Thread thread);
}
