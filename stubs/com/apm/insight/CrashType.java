// Stand-in for APMInsight crash's com.apm.insight.CrashType (not served here).
package com.apm.insight;

import java.util.Locale;

public enum CrashType {
    JAVA, NATIVE, ANR, LAUNCH, ALL;

    public String getName() { return name().toLowerCase(Locale.ROOT); }
}
