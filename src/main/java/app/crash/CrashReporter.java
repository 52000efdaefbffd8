/*
 * Starts two monitoring setups from an Application and holds the page tags attached to their
 * reports. init queues the crash monitor setup as a ReaderTaskHandler task and runs the ApmInsight
 * setup on the main thread, posting it there when called from another thread. Volatile flags let
 * repeated setup calls skip work already done. UserDataProvider reads the shared page-tag map back
 * through getPageTags.
 */
package app.crash;

import app.host.HostAppProvider;
import app.AppConstants;
import app.MainThreadHandler;
import app.executor.ReaderTaskHandler;

import android.app.Application;
import android.os.Looper;

import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.apm.insight.log.VLog;
import com.bytedance.apm.insight.ApmInsight;
import com.bytedance.apm.insight.ApmInsightAgent;
import com.bytedance.apm.insight.ApmInsightInitConfig;
import com.bytedance.apm.insight.IDynamicParams;
import com.torbedor.read.welriria.account.api.PvIAccountKt;
import com.torbedor.read.welriria.thradpool.PvReaderShortTask;

import java.util.HashMap;

public class CrashReporter {
    private static volatile MonitorCrash monitorCrash;
    private static volatile boolean apmInitialized;
    private static volatile boolean crashInitialized;
    /**
     * This one map instance is edited in place by setPageTags and never reassigned in this class.
     * The reference passed to pageViewTags and returned by getPageTags therefore stays the same
     * object.
     */
    private static HashMap<String, String> pageTags = new HashMap<>();

    static HashMap getPageTags() {
        return pageTags;
    }

    private static void initApmInsight(Application app) {
        // The flag is set only after ApmInsight's init and log setup finish; CrashReporter.init keeps
        // this call on the main thread.
        if (!apmInitialized) {
            ApmInsightInitConfig.Builder builder = ApmInsightInitConfig.builder();
            builder.aid(AppConstants.deviceId);
            builder.token(AppConstants.userAgent);
            builder.blockDetect(true);
            builder.seriousBlockDetect(true);
            builder.fpsMonitor(true);
            builder.enableWebViewMonitor(true);
            builder.memoryMonitor(true);
            builder.batteryMonitor(true);
            builder.cpuMonitor(true);
            builder.diskMonitor(true);
            builder.trafficMonitor(true);
            builder.debugMode(false);
            builder.channel(HostAppProvider.getHost().getRouteName());
            builder.enableLogRecovery(true);
            // Only the user ID is supplied, and the other getters return null. The ID is read from
            // the current account each time the library asks, so it can differ from the account
            // present at init.
            builder.setDynamicParams(new IDynamicParams() {
                @Override // com.bytedance.apm.insight.IDynamicParams
                public String getUserUniqueID() {
                    return null;
                }

                @Override // com.bytedance.apm.insight.IDynamicParams
                public String getSsid() {
                    return null;
                }

                @Override // com.bytedance.apm.insight.IDynamicParams
                public String getAbSdkVersion() {
                    return null;
                }

                @Override // com.bytedance.apm.insight.IDynamicParams
                public String getDid() {
                    return null;
                }

                @Override // com.bytedance.apm.insight.IDynamicParams
                public String getUserId() {
                    return PvIAccountKt.requireAccount().getName();
                }
            });
            ApmInsight.getInstance().init(app, builder.build());
            VLog.init(app, 20);
            apmInitialized = true;
        }
    }

    public static void initLifecycle(Application application) {
        ApmInsightAgent.initLifeObserver(application);
    }

    public static void init(Application application) {
        // The crash monitor setup is queued first, whatever thread calls init. The ApmInsight
        // setup below is kept on the main thread.
        postInitTask(application);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initApmInsight(application);
        } else {
            MainThreadHandler.post(() -> CrashReporter.initApmInsightAsync(application));
        }
    }

    private static void postInitTask(final Application application) {
        ReaderTaskHandler.post(new PvReaderShortTask(() -> CrashReporter.initMonitorCrash(application)));
    }

    private static void initApmInsightAsync(Application application) {
        initApmInsight(application);
    }

    private static void initMonitorCrash(Application application) {
        if (!crashInitialized) {
            // The flag is set before the config is built. A later call then returns at once, even
            // if this one is still running.
            crashInitialized = true;
            // The channel is "debug" when debug is enabled, otherwise the host's route name. The
            // same pageTags map goes to pageViewTags and, through UserDataProvider, to the custom
            // data.
            MonitorCrash.Config build = MonitorCrash.Config.app(AppConstants.deviceId).token(AppConstants.userAgent).channel(AppConstants.debugEnabled ? "debug" : HostAppProvider.getHost().getRouteName()).versionName(AppConstants.sessionId).versionCode(AppConstants.sessionStartTime).crashProtect(true).customData(new UserDataProvider()).pageViewTags(pageTags).dynamicParams(new DynamicParams()).build();
            if (monitorCrash == null) {
                monitorCrash = MonitorCrash.init(application, build);
            }
            // The callback is registered for all crash types, so CrashCallback sees each one. The
            // monitor is then handed to CrashMonitorHolder.
            monitorCrash.registerCrashCallback(new CrashCallback(), CrashType.ALL);
            CrashMonitorHolder.instance.setMonitor(monitorCrash);
        }
    }

    /**
     * Null is ignored and the current map is kept; the given entries replace those of the current
     * map.
     */
    public static void setPageTags(HashMap<String, String> pageTags) {
        // The same-instance case is skipped because clearing the map and then copying it into
        // itself would leave it empty.
        if (pageTags != null && pageTags != CrashReporter.pageTags) {
            CrashReporter.pageTags.clear();
            CrashReporter.pageTags.putAll(pageTags);
        }
    }
}
