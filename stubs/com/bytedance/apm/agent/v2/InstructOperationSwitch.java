// Stand-in for APMInsight's com.bytedance.apm.agent.v2.InstructOperationSwitch (not served here).
package com.bytedance.apm.agent.v2;

public final class InstructOperationSwitch {
    public static boolean sPageLoadSwitch;
}
