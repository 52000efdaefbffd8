// Stand-in for APMInsight crash's com.apm.insight.MonitorCrash (not served here): nothing is uploaded; it catches
// uncaught Java exceptions, tells the registered callbacks (with the stack) and hands the crash on to the previous
// handler.
package com.apm.insight;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonitorCrash {
    private final List<ICrashCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<CrashType> types = new CopyOnWriteArrayList<>();
    private final Config config;

    private MonitorCrash(Config config) { this.config = config; }

    public static MonitorCrash init(Context context, Config config) {
        MonitorCrash m = new MonitorCrash(config);
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            for (int i = 0; i < m.callbacks.size(); i++) {
                CrashType type = m.types.get(i);
                // Only uncaught Java exceptions reach the callbacks in this stub, so callbacks
                // registered for NATIVE, ANR or LAUNCH are never called, unlike the real SDK,
                // which also reports native crashes and ANRs.
                if (type == CrashType.ALL || type == CrashType.JAVA) m.callbacks.get(i).onCrash(CrashType.JAVA, Log.getStackTraceString(e), t);
            }
            if (prev != null) prev.uncaughtException(t, e);
        });
        return m;
    }

    public synchronized void registerCrashCallback(ICrashCallback callback, CrashType type) {
        callbacks.add(callback);
        types.add(type);
    }

    public static class Config {
        public interface IDynamicParams {
            String getUserId();

            String getDid();
        }

        String aid, token, channel, versionName;
        long versionCode;
        boolean crashProtect;
        AttachUserData customData;
        Map<String, String> pageViewTags;
        IDynamicParams dynamicParams;

        public static Builder app(String aid) { Builder b = new Builder(); b.c.aid = aid; return b; }

        public static class Builder {
            final Config c = new Config();

            public Builder token(String v) { c.token = v; return this; }
            public Builder channel(String v) { c.channel = v; return this; }
            public Builder versionName(String v) { c.versionName = v; return this; }
            public Builder versionCode(long v) { c.versionCode = v; return this; }
            public Builder crashProtect(boolean v) { c.crashProtect = v; return this; }
            public Builder customData(AttachUserData v) { c.customData = v; return this; }
            public Builder pageViewTags(Map<String, String> v) { c.pageViewTags = v; return this; }
            public Builder dynamicParams(IDynamicParams v) { c.dynamicParams = v; return this; }
            public Config build() { return c; }
        }
    }
}
