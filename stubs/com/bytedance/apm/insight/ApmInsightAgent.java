// Stand-in for APMInsight's com.bytedance.apm.insight.ApmInsightAgent (not served here): no lifecycle sampling here.
package com.bytedance.apm.insight;

import android.app.Application;

public final class ApmInsightAgent {
    public static void initLifeObserver(Application application) { }
}
