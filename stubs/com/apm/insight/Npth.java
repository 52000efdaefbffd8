// Stand-in for APMInsight crash's com.apm.insight.Npth (not served here): ANR capture is only a switch here.
package com.apm.insight;

public final class Npth {
    private static volatile boolean anrInfo;

    public static void enableAnrInfo(boolean enable) { anrInfo = enable; }
}
