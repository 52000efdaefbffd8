/*
 * Supplies per-report parameters to the crash monitor: the user ID is the current account's name,
 * read on each call, and no device ID is given.
 */
package app.crash;

import com.apm.insight.MonitorCrash;
import com.torbedor.read.welriria.account.api.PvIAccountKt;

class DynamicParams implements MonitorCrash.Config.IDynamicParams {
    @Override // com.apm.insight.MonitorCrash.Config.IDynamicParams
    public String getUserId() {
        return PvIAccountKt.requireAccount().getName();
    }

    @Override // com.apm.insight.MonitorCrash.Config.IDynamicParams
    public String getDid() {
        return null;
    }
}
