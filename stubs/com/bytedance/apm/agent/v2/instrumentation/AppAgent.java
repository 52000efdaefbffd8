// Stand-in for APMInsight's com.bytedance.apm.agent.v2.instrumentation.AppAgent (not served here): start-up trace
// points are taken and dropped (no trace collector on this JVM).
package com.bytedance.apm.agent.v2.instrumentation;

public final class AppAgent {
    public static void onTrace(String method, boolean isStart) { }
}
