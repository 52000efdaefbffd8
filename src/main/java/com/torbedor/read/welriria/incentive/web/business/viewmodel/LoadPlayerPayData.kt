/*
 * Loads the player's payment tiers. It uses firstData when present, or requests them with the
 * content, chapter and book ids plus the pay token, and packages the result with fetchPayData(…,
 * true). It then applies the default recharge type and the cashier data, and builds the pay items
 * with false as the second argument. A null response or any non-cancellation exception calls
 * applyCashierData(null, true) and builds no pay items.
 */
package com.torbedor.read.welriria.incentive.web.business.viewmodel

import cashier.PvCashierListResult

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.web.business.pay.PvPayRepo
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PvPayViewModel.loadPlayerPayData(
    firstData: PvCashierListResult?,
    contentId: String,
    chapterId: String,
    bookId: String,
    subPageId: String,
    groupId: String?,
    sceneId: String?,
    payToken: String,
) {
    try {
        // firstData 不为 null 时直接用，为 null 时走网络请求
        val data = firstData?.let {
            PvLOG.logError("PvPayViewModel", "使用 分发页请求到的数据")
            fetchPayData(it, true)
        } ?: run {
            // 1. 获取接口数据
            _mutableViewState.postValue(PvPayViewModel.ViewState.LoadingState)
            PvLOG.logDebug("PvPayViewModel", "网络请求播放器支付档位")

            val playerPayRepo = PvPayRepo()
            // groupId 为空时，由 sceneId 推算
            val effectiveGroupId = groupId
                ?: sceneId?.let { getSchemeIdForScene(it) }
            var library = playerPayRepo.fetchPlayerPayInfo(
                subPage = "player",
                supportContent = contentId,
                chapter = chapterId,
                bookId = bookId,
                subPageId = subPageId,
                groupId = effectiveGroupId,
                payToken = payToken
            )


            if (library == null) {
                PvLOG.logError("PvPayViewModel", "播放器支付档位请求失败")
                applyCashierData(null, true)
                // Because run is inline, this exits loadPlayerPayData, so the default type, data
                // and pay items are not applied.
                return
            }
            PvLOG.logDebug("PvPayViewModel", "播放器支付:收银台 请求成功")
            fetchPayData(library, true)
        }


        // 4. 更新数据
        applyDefaultRechargeType(data)
        applyCashierData(data)

        // 5. 构建并提交支付选项
        buildPayItems(data, false)
    } catch (e: CancellationException) {
        // CancellationException is an Exception, so this catch must come before the general one to
        // keep cancellation from being logged as a failure.
        throw e
    } catch (e: Exception) {
        PvLOG.logErrorWithThrowable("PvPayViewModel", "加载播放器支付档位异常", e)
        applyCashierData(null, true)
    }
}
