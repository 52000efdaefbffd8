/*
 * Loads the personal-center payment tiers. It either reuses data already fetched by the dispatch
 * page or requests it through PvPayRepo, and packages the data with packageData(…, false). It then
 * selects the default recharge type, stores the cashier data and builds the pay items. A null
 * response or a non-cancellation exception ends in updateCashierData(null, true).
 */
package com.torbedor.read.welriria.incentive.web.business.viewmodel

import cashier.PvCashierListResult

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.web.business.pay.PvPayRepo
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PvPayViewModel.loadPersonalData(
    firstData: PvCashierListResult?,
    isPeriod: Boolean,
) {
    // Any exception other than cancellation ends the same way as a failed request, with applyCashierData(null, true).
    try {
        // With non-null firstData, no loading state is posted and no network request is made.
        val data = firstData?.let {
            PvLOG.logError("PvPayViewModel", "使用 分发页请求到的数据")
            packageData(it, false)
        } ?: run {
            // 1. 请求接口数据
            _viewState.postValue(PvPayViewModel.ViewState.LoadingState)
            PvLOG.logDebug("PvPayViewModel", "网络请求个人中心支付档位")

            val personalPayRepo = PvPayRepo()
            // For example, isPeriod true requests "vip_center", and false requests "personal".
            val subPageId = if (isPeriod) "vip_center" else "personal"
            val library = personalPayRepo.getCashierListData(subPageId)
            if (library == null) {
                PvLOG.logError("PvPayViewModel", "个人中心支付档位请求失败")
                updateCashierData(null, true)
                // Because run is inline, this return leaves loadPersonalData itself, so none of
                // the later steps run.
                return
            }
            PvLOG.logDebug("PvPayViewModel", "个人中心： 收银台 请求成功")
            packageData(library, false)
        }

        // 4. 更新数据
        selectDefaultRechargeType(data)

        updateCashierData(data)

        // 5. 构建并提交支付选项
        val success = buildPayItemsList(data, isPeriod)

        // 6. 如果没有找到有效的商品信息，提交空列表
        if (!success) {
            // A false result from buildPayItemsList still submits a list, an empty one, through
            // replacePayItems.
            replacePayItems(emptyList())
        }
    } catch (e: Exception) {
        // Rethrowing lets coroutine cancellation propagate instead of being treated as a load
        // failure.
        if (e is CancellationException) throw e
        PvLOG.logErrorWithThrowable("PvPayViewModel", "加载个人中心支付档位异常", e)
        updateCashierData(null, true)
    }
}
