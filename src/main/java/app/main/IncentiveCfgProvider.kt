/*
 * Registers route /main/incentive_web/PvIncentiveCfgProvider and forwards every WelfareProvider
 * method and property to the PvMIncentiveCfgProviderImpl object, adding no logic of its own. The
 * suspend methods pass their callbacks straight through, so results arrive whenever and however
 * the delegate invokes them. Each property is read from the delegate on every access.
 */
package app.main

import app.incentive.WelfareProvider
import com.torbedor.read.welriria.app.shortvideo.provider.PvMIncentiveCfgProviderImpl
import com.torbedor.read.welriria.incentive.api.bean.PvWatchTaskStatusResp
import com.torbedor.read.welriria.incentive.api.bean.PvWelfareTaskModule
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.flow.MutableStateFlow

@Module("main")
@Route(
    path = "/main/incentive_web/PvIncentiveCfgProvider",
)
class IncentiveCfgProvider : WelfareProvider {

    private val delegate = PvMIncentiveCfgProviderImpl

    override fun refresh() {
        delegate.refresh()
    }

    override suspend fun queryTask(
        taskId: String,
        callback: (Boolean) -> Unit
    ) {
        delegate.queryTask(taskId, callback)
    }

    override fun openWelfarePage(map: Map<String, String>?) {
        delegate.openWelfarePage(map)
    }

    override suspend fun fetchWatchTaskStatus(
        callback: (PvWatchTaskStatusResp?) -> Unit
    ) {
        delegate.fetchWatchTaskStatus(callback)
    }

    override fun reset() {
        delegate.reset()
    }

    override val welfarePageUrl: String get() = delegate.welfarePageUrl

    override val welfareTitle: String get() = delegate.welfareTitle

    /**
     * Returns the delegate's own MutableStateFlow, so values written through this provider change
     * the delegate's state directly.
     */
    override val welfareFlow: MutableStateFlow<Boolean> get() = delegate.welfareFlow

    override val welfareTaskModule: PvWelfareTaskModule? get() = delegate.welfareTaskModule
}
