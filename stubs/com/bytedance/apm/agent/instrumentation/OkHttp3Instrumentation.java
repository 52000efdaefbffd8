// Stand-in for APMInsight's com.bytedance.apm.agent.instrumentation.OkHttp3Instrumentation (not served here): builds
// the client as it is, with no network monitor added.
package com.bytedance.apm.agent.instrumentation;

import okhttp3.OkHttpClient;

public final class OkHttp3Instrumentation {
    public static OkHttpClient build(OkHttpClient.Builder builder) { return builder.build(); }
}
