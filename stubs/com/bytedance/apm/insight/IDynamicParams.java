// Stand-in for APMInsight's com.bytedance.apm.insight.IDynamicParams (not served here).
package com.bytedance.apm.insight;

public interface IDynamicParams {
    String getUserUniqueID();

    String getSsid();

    String getAbSdkVersion();

    String getDid();

    String getUserId();
}
