// Stand-in for APMInsight crash's com.apm.insight.AttachUserData (not served here).
package com.apm.insight;

import java.util.Map;

public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType crashType);
}
