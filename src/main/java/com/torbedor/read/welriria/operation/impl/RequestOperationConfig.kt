package com.torbedor.read.welriria.operation.impl

import app.incentive.IncentiveCfgRouter
import com.torbedor.read.welriria.PvLOG
import app.InstallSourceUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun requestOperationConfig(requestTime: Long, minInterval: Long) {
    // Raised before the server request and cleared once it returns, so the flag is true only while
    // the request is in flight.
    PvOperationTaskManager.updatingFlag.set(true)
    IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.reset()

    PvOperationTaskManager.lastRequestTime = requestTime

    if (InstallSourceUtil.getSourceResolved) {
        PvLOG.logDebug(
            "operation_manager",
            "开始更新本地缓存，请求服务端配置，时间间隔限制: ${minInterval}ms"
        )
    }

    PvLOG.logError("operation_manager", "开始更新本地缓存，请求服务端配置")

    val smallResult = PvOperationTaskManager.repo.requestServerConfig(
        listOf(
            "boot",
            "home",
            "list",
            "profile",
            "player_lowerprice_subscribe",
            "cancel_recover_pop",
            "player"
        ),
        listOf(1, 2, 3)
    )

    PvOperationTaskManager.updatingFlag.set(false)

    // The result is applied on Default, after updatingFlag has already been cleared.
    withContext(Dispatchers.Default) {
        applyOperationResult(smallResult)
    }
}
