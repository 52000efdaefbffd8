// Stand-in for APMInsight's com.bytedance.apm.agent.v2.instrumentation.ActivityAgent (not served here): page trace
// points are taken and dropped (no trace collector on this JVM).
package com.bytedance.apm.agent.v2.instrumentation;

public final class ActivityAgent {
    public static void onTrace(String activityName, String method, boolean isStart) { }
}
