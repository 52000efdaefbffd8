/*
 * Decides whether to show a limited-time discount dialog during playback, and wires up its
 * buttons. The entry function requires an operation task with at least two gears, play mode 1,
 * enough play time today, no series loading and no cancel-renewal dialog showing. It then looks up
 * both gear prices from the pay provider and requests a gear by token. If both prices exist, no
 * other retain dialog is up and the network is connected, it switches to the main thread, builds
 * the dialog data, pauses playback and shows the dialog. Confirm buys the second gear and reports
 * the outcome by toast; dismiss hides the dialog and resumes playback.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.DimensionUtil
import app.InstallSourceUtil
import app.ToastUtil
import app.billing.pricing.LoadingState
import app.billing.pricing.ProductIdHelper
import app.incentive.PayProviderRouter
import app.theme.StringRes2
import app.track.ViewTrack
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed.PvLimitedTimeDiscountRepo
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCancelRenewalRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLimitedTimeDiscountDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLordeRexRetainDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import operation.tab.OperationManager
import playtime.PlayTimeRecorder

/**
 * 满足条件时展示限时折扣弹框
 */
suspend fun showLimitedTimeDiscountDialog(
    context: FragmentActivity,
    viewModel: PvLordeRexPlayerViewModel,
    item: LordeRexEpisodeVodUI,
    viewTrack: ViewTrack?
) {
    // The bean is null when the manager is absent or returns no valid task.
    val bean: PvOperationTaskBean? =
        OperationManager.Manager
            ?.getValidOperationTaskBean(
                99,
                1,
                "取消订阅用户再次订阅"
            )
    val gearInfoList: List<PvGear>? = bean?.gearInfoList
    // Indexes 0 and 1 are read later as the original and discounted gears, so fewer than two gears
    // stops here. 300000 is the play-time threshold that the log below calls five minutes.
    if (bean == null || gearInfoList == null || gearInfoList.size < 2 || viewModel.playMode != 1 || PlayTimeRecorder.snapshot().todayReadTime < 300000L || viewModel.isLoadingSeries() || PvCancelRenewalRetainDialogFragment.isShowing()) {
        // Only the first failing condition is logged, and only once the install source is
        // resolved. The function returns either way.
        if (InstallSourceUtil.sourceResolved) {
            if (bean == null) {
                PvLOG.logDebug("LimitedTimeDiscountDialogUI", "接口未返回策略")
            } else if (gearInfoList == null || gearInfoList.size < 2) {
                PvLOG.logDebug("LimitedTimeDiscountDialogUI", "接口返回策略，但数据异常")
            } else if (viewModel.playMode != 1) {
                PvLOG.logDebug("LimitedTimeDiscountDialogUI", "当前用户不是vip")
            } else if (PlayTimeRecorder.snapshot().todayReadTime < 300000L) {
                PvLOG.logDebug("LimitedTimeDiscountDialogUI", "当前用户播放时长小于5min")
            } else if (viewModel.isLoadingSeries()) {
                PvLOG.logDebug("LimitedTimeDiscountDialogUI", "当前用户已经展示过取消挽留弹框")
            }
        }
        // 限制条件不满足，直接结束
        return
    }
    // 调用支付服务获取商品信息
    val fetchPayParams: Map<String, String>? =
        PayProviderRouter.payProvider?.fetchPayParams()
    // 把商品id和价格做映射 <String, String>
    val fetchResult: Map<String, String>? = fetchPayParams
    // Looks up the discounted price by the product id built from the second gear. A missing price
    // becomes an empty string, which sends control to the else branch below.
    val actualPrice: String =
        (fetchResult?.get(// 实际价格
            ProductIdHelper.buildProductId(
                1060,
                gearInfoList[1].product_id,
                gearInfoList[1].plan_id
            )
        ) ?: "")
    // Same lookup for the first gear, which is treated as the original price.
    val originalPrice: String =
        (fetchResult?.get(// 原价
            ProductIdHelper.buildProductId(
                1060,
                gearInfoList[0].product_id,
                gearInfoList[0].plan_id
            )
        ) ?: "")

    // 获取最新的档位信息
    val gearToken = (bean.gearToken) ?: ""
    // 按档位 token 请求档位信息
    val result: Result<PvGear> = PvLimitedTimeDiscountRepo().requestGearByToken(gearToken)
    // 处理支付服务返回结果
    if ((!TextUtils.isEmpty(actualPrice)) && (!TextUtils.isEmpty(originalPrice))) {
        // 如果已经显示了挽留弹框
        if ((PvLordeRexRetainDialogFragment.isShowing())) {
            // These three early returns log nothing. The gear result requested above is then
            // unused.
            return
        }
        // 如果网络不可用
        if (!DimensionUtil.isNetworkConnected()) {
            return
        }
        // 如果已经显示了折扣挽留弹框
        if ((PvLimitedTimeDiscountDialogFragment.isShowing())) {
            return
        }

        // 切换到主线程处理UI相关内容
        withContext(Dispatchers.Main) {
            // 重构展示数据
            fun calculateLimitedTimeDiscountDialogData(): PvLimitedTimeDiscountDialogFragment.PvDiscountData {
                // Keeps only digits and dots, so "$19.99" becomes 19.99. Text that still cannot be
                // parsed gives null, which blanks the discount text below.
                val orig: Float? = originalPrice.replace("[^0-9.]".toRegex(), "").toFloatOrNull()
                val discounted: Float? = actualPrice.replace("[^0-9.]".toRegex(), "").toFloatOrNull()
                // 弹窗标题
                val title = LocalizedStrings.getString2(StringRes2.limited_discount_dialog_title)
                // 弹窗内容
                val expireTime =
                    LocalizedStrings.getString2(StringRes2.limited_discount_dialog_content_prefix) +
                            viewModel.getFormattedDate() +
                            "." +
                            LocalizedStrings.getString2(StringRes2.limited_discount_dialog_content_suffix)
                // 折扣文案
                val discountText = run {
                    // The discount label is empty if either price is unparsable, the original
                    // price is not positive, the discount is not cheaper, or the two gears have
                    // different cycles.
                    when {
                        orig == null -> ""
                        discounted == null -> ""
                        (orig <= 0f) -> ""
                        (orig <= discounted) -> ""
                        (gearInfoList[0].cycle != gearInfoList[1].cycle) -> ""
                        else -> {
                            // For 19.99 and 9.99, (10 / 19.99) * 100 is about 50.03, which
                            // truncates to 50 and gives "50% off". A saving under 1% truncates to
                            // 0 and gives no label.
                            val off = ((orig.minus(discounted)).div(orig).times(100)).toInt()
                            if (off > 0) "$off% off" else ""
                        }
                    }
                }
                // 周期
                val unitDiscount = gearInfoList[1].cycle
                // 周期
                val unitOriginal = gearInfoList[0].cycle
                // PID
                val pidDiscount = gearInfoList[1].pid
                // PID
                val pidOriginal = gearInfoList[0].pid
                // 返回数据
                return PvLimitedTimeDiscountDialogFragment.PvDiscountData(
                    title,
                    expireTime,
                    discountText,
                    actualPrice,
                    originalPrice,
                    unitDiscount,
                    unitOriginal,
                    pidOriginal,
                    pidDiscount,
                )
            }
            // Built inside the main-thread block, so localized strings and the formatted date are
            // read there.
            val discountData = calculateLimitedTimeDiscountDialogData()
            val manager: FragmentManager = context.supportFragmentManager
            // 暂停播放
            viewModel.getFeeTemplate()?.controller?.pausePlayback()
            // 展示折扣挽留弹框
            PvLimitedTimeDiscountDialogFragment.showDialog(
                manager,
                viewTrack,
                discountData,
                item,
                {
                    // Confirm buys the discounted gear. If the token request failed, the token
                    // passed is null.
                    purchaseLowerPrice(
                        viewModel = viewModel,
                        gearInfoList = gearInfoList,
                        result = result,
                        fragmentActivity = context,
                    )
                },
                {
                    // Dismiss undoes the pause that was applied before the dialog was shown.
                    dismissAndResumePlayback(
                        manager,
                        viewModel
                    )
                },
            )
            // Recorded right after showDialog is called, whatever the user later chooses.
            viewModel.recordLimitedTimeDiscountShown()
        }
    } else {
        // Reached when either price is empty. The log is written only when the install source is
        // resolved and the series map is empty.
        if (InstallSourceUtil.sourceResolved && viewModel.seriesMap.isEmpty()) {
            PvLOG.logDebug("LimitedTimeDiscountDialogUI", "google pay 未拉取到对应档位价格")
        }
    }
}

/**
 * 购买折扣档位
 */
private fun purchaseLowerPrice(
    viewModel: PvLordeRexPlayerViewModel,
    gearInfoList: List<PvGear>,
    result: Result<PvGear>,
    fragmentActivity: FragmentActivity
) {
    // The string argument tags the purchase source. The trailing lambda receives the final loading
    // result.
    viewModel.purchaseGear(
        gearInfoList[1],
        result.getOrNull()?.gear_token,
        "play_lowerprice_subscribe_pop",
        fragmentActivity,
    ) {
        handlePurchaseResult(it)
    }
}

/**
 * 处理支付结果
 */
private fun handlePurchaseResult(purchaseResult: LoadingState.Result) {
    // A successful order poll runs the dialog's dismiss hook and shows the success toast. Any
    // other status shows its own message instead.
    if (purchaseResult.status.isOrderStatusPollOk) {
        PvLimitedTimeDiscountDialogFragment.invokeOnDismiss()
        ToastUtil.showLongStringRes(StringRes2.limited_discount_purchase_success)
    } else {
        ToastUtil.showText(purchaseResult.status.displayMessage)
    }
}

/**
 * 关闭折扣挽留弹框并恢复播放
 */
private fun dismissAndResumePlayback(
    manager: FragmentManager,
    viewModel: PvLordeRexPlayerViewModel
) {
    // Hides the dialog first, then restarts playback through the same controller that paused it.
    PvLimitedTimeDiscountDialogFragment.hide(manager)
    // 恢复播放
    viewModel.getFeeTemplate()?.controller?.startPlayback()
}
