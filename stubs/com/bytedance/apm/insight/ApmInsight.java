// Stand-in for APMInsight's com.bytedance.apm.insight.ApmInsight (not served here): keeps the config, reports nothing.
package com.bytedance.apm.insight;

import android.content.Context;

public final class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();
    private ApmInsightInitConfig config;

    public static ApmInsight getInstance() { return INSTANCE; }

    public void init(Context context, ApmInsightInitConfig config) { this.config = config; }
}
