/*
 * Declares the welfare contract that IncentiveCfgRouter resolves: task queries and watch-task
 * status report through callbacks instead of return values, and welfareFlow is a MutableStateFlow
 * that any holder can write.
 */
package app.incentive

import com.torbedor.read.welriria.incentive.api.bean.PvWatchTaskStatusResp
import com.torbedor.read.welriria.incentive.api.bean.PvWelfareTaskModule
import com.torbedor.read.welriria.router.api.PvIProvider
import kotlinx.coroutines.flow.MutableStateFlow

interface WelfareProvider : PvIProvider {
    suspend fun queryTask(taskId: String, callback: (Boolean) -> Unit)
    val welfareFlow: MutableStateFlow<Boolean>
    val welfareTitle: String
    fun openWelfarePage(map: Map<String, String>? = null)
    val welfarePageUrl: String
    fun reset()
    fun refresh()
    suspend fun fetchWatchTaskStatus(callback: (PvWatchTaskStatusResp?) -> Unit)
    val welfareTaskModule: PvWelfareTaskModule?
}
