/*
 * A single shared instance keeps the last MonitorCrash set; volatile makes that set visible to
 * other threads.
 */
package app.crash;

import com.apm.insight.MonitorCrash;

/**
 * Holds the crash monitor CrashReporter started.
 */
class CrashMonitorHolder {
    static final CrashMonitorHolder instance = new CrashMonitorHolder();

    private volatile MonitorCrash monitor;

    void setMonitor(MonitorCrash monitor) {
        this.monitor = monitor;
    }
}
