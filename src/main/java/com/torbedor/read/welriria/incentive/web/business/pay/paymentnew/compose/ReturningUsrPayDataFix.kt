/*
 * Runs after a returning-user pay data fix completes. It logs the gear, clears the view model's
 * pending returning data, and then passes the supplied data to handleReturnPayDataOf.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import cashier.PvReturningUsrPayData
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

// 回流支付数据修正完成后：清空待处理的回流数据，再处理新的回流数据。
private fun fixReturningUsrPayData(
    gear: PvCheckoutGear?,
    viewModel: PvCashierViewModel,
    pvReturningUsrPayData: PvReturningUsrPayData,
) {
    PvLOG.logDebug("casher_center", "[回流] 数据 fix 完成 " + gear)
    setPendingReturnPayDataOf(viewModel, null)
    handleReturnPayDataOf(viewModel, pvReturningUsrPayData)
}
