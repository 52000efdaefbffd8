// Stand-in for APMInsight's com.bytedance.apm.insight.ApmInsightInitConfig (not served here): keeps the ids and
// dynamic params; the monitor switches have nothing to switch on this JVM.
package com.bytedance.apm.insight;

public class ApmInsightInitConfig {
    String aid, token, channel;
    IDynamicParams dynamicParams;

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        final ApmInsightInitConfig c = new ApmInsightInitConfig();

        public Builder aid(String v) { c.aid = v; return this; }
        public Builder token(String v) { c.token = v; return this; }
        public Builder channel(String v) { c.channel = v; return this; }
        public Builder setDynamicParams(IDynamicParams v) { c.dynamicParams = v; return this; }
        /**
         * These monitor and mode switches drop their value in this stub, while in APMInsight each
         * one turns its named feature on or off.
         */
        public Builder blockDetect(boolean v) { return this; }
        public Builder seriousBlockDetect(boolean v) { return this; }
        public Builder fpsMonitor(boolean v) { return this; }
        public Builder enableWebViewMonitor(boolean v) { return this; }
        public Builder memoryMonitor(boolean v) { return this; }
        public Builder batteryMonitor(boolean v) { return this; }
        public Builder cpuMonitor(boolean v) { return this; }
        public Builder diskMonitor(boolean v) { return this; }
        public Builder trafficMonitor(boolean v) { return this; }
        public Builder debugMode(boolean v) { return this; }
        public Builder enableLogRecovery(boolean v) { return this; }
        public ApmInsightInitConfig build() { return c; }
    }
}
