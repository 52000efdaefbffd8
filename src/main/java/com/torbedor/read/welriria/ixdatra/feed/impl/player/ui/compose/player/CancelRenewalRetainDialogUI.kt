/*
 * Decides whether to show the cancel-renewal retain dialog for an episode and, if so, builds its
 * texts and shows it. One guard chains every gating check: network, operation task and SKU,
 * product id, play mode, the pendingSwitch flag, and a window of under two days before
 * skuInfo.expireTime. When sourceResolved is set, some failing reasons are logged. A price for the
 * built product id must then exist, and neither retain fragment may already be showing. After
 * that, pendingSwitch and setKeepOpen are set, and the dialog is built and shown on the main
 * thread with two callbacks.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.fragment.app.FragmentActivity
import app.DimensionUtil
import app.InstallSourceUtil
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCancelRenewalRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLordeRexRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLimitedTimeDiscountDialogFragment
import app.incentive.PayProviderRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.unlock.stat.LocalizedStrings
import operation.tab.OperationManager
import app.billing.pricing.ProductIdHelper
import app.cache.key.BlockRunner
import theme.StringRes
import app.track.ViewTrack
import app.unlock.LordeRexEpisodeVodUI

/**
 * Only the withContext block below needs the main thread, so callers may start this on any
 * dispatcher.
 */
suspend fun showCancelRenewalRetainDialog(
    context: FragmentActivity,
    viewModel: PvLordeRexPlayerViewModel,
    item: LordeRexEpisodeVodUI,
    viewTrack: ViewTrack?
): Unit {
    // A null Manager or no matching task gives null here, which the guard treats as a reason to
    // stop.
    val operationTask = OperationManager.Manager?.getValidOperationTaskBean(
        tabIndex = 98,
        resType = 1,
        scene = "订阅挽留"
    )
    val skuInfo = operationTask?.skuInfo
    // Remaining time before skuInfo.expireTime; e.g. 36 hours left gives 129,600,000 ms.
    val remainingMillis = (skuInfo?.expireTime ?: 0L) - System.currentTimeMillis()
    // The upper bound is 172,800,000 ms. With 36 hours left (129,600,000 ms) the dialog can show;
    // with 48 hours or more, or a passed expireTime, it returns.
    if (
        !DimensionUtil.isNetworkConnected()     //网络未连接
        || operationTask == null                           //未配置“订阅挽留”运营位
        || skuInfo == null                     //查询“订阅挽留”运营位失败
        || TextUtils.isEmpty(skuInfo.productId)         //未配置“挂靠产品”
        || viewModel.getPlayMode() != 1                       //当前用户不是vip
        || viewModel.pendingSwitch                    //当前用户已经展示过了
        || remainingMillis <= 0                 //已失效
        || remainingMillis >= 2 * 24 * 60 * 60 * 1000  //距离失效时长未达到2天
    ) {
        if (InstallSourceUtil.sourceResolved) {
            // Only the first matching reason is logged. Network, empty productId and time-window
            // failures fall to else and log nothing.
            when {
                operationTask == null -> PvLOG.logDebug("CancelRenewalRetainDialogUI", "接口未返回策略")
                skuInfo == null -> PvLOG.logDebug("CancelRenewalRetainDialogUI", "接口返回策略，但数据异常")
                viewModel.getPlayMode() != 1 -> PvLOG.logDebug("CancelRenewalRetainDialogUI", "当前用户不是vip")
                viewModel.pendingSwitch -> PvLOG.logDebug("CancelRenewalRetainDialogUI", "当前用户已经展示过取消挽留弹框")
                else -> Unit
            }
        }
        return
    }

    // A missing provider, a missing entry or a null value all collapse to "" through orEmpty,
    // which the next check rejects.
    val googlePriceKey = PayProviderRouter.payProvider?.fetchPayParams()
        ?.getOrDefault(
            ProductIdHelper.buildProductId(1060, skuInfo.productId, skuInfo.planId),
            ""
        ).orEmpty()
    if (googlePriceKey.isEmpty()) {
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("CancelRenewalRetainDialogUI", "google pay 未拉取到对应档位价格")
        }
        return
    }
    // Returning here leaves pendingSwitch false, so a later call may try again.
    if (
        PvLordeRexRetainDialogFragment.isShowing() ||
        PvCancelRenewalRetainDialogFragment.isShowing()
    ) {
        return
    }

    // Set before any UI work, so a repeat call fails the pendingSwitch check in the guard.
    viewModel.pendingSwitch = true

    PvCancelRenewalRetainDialogFragment.setKeepOpen(true)

    val expireTip = LocalizedStrings.getString(StringRes.CANCEL_RETAIN_EXPIRE_TIP)

    // Integer division truncates to whole hours: 129,600,000 / 3,600,000 = 36, while anything
    // under 3,600,000 ms gives 0.
    val time = ((skuInfo.expireTime - System.currentTimeMillis()) / (1000 * 60 * 60))

    var expireTimeStr: String =
        String.format(expireTip, time.toString(), skuInfo.giftDay.toString())

    var timeStr: String = ((skuInfo.expireTime - System.currentTimeMillis()) / (1000 * 60 * 60)).toString()
    // Under an hour the truncated count would read 0, so the highlight is forced to "1" and the
    // expire-soon template replaces the title.
    if (remainingMillis < DateUtils.HOUR_IN_MILLIS) {
        timeStr = "1"
        expireTimeStr =
            String.format(
                LocalizedStrings.getString(StringRes.CANCEL_RETAIN_EXPIRE_SOON_TIP),
                if (skuInfo.giftDay.toString()
                        .isNullOrEmpty()
                ) "" else skuInfo.giftDay.toString()
            )
    }

    withContext(Dispatchers.Main) {
        val giftRetainTip: String =
            String.format(
                LocalizedStrings.getString(StringRes.CANCEL_RETAIN_GIFT_TIP),
                skuInfo.giftDay.toString()
            )

        // With sourceDay 30 and giftDay 7, the template receives "30+7".
        val offsetNum: String =
            String.format(
                LocalizedStrings.getString(StringRes.CANCEL_RETAIN_OFFSET_NUM),
                "${
                    if (skuInfo.sourceDay.toString()
                            .isNullOrEmpty()
                    ) "" else skuInfo.sourceDay.toString()
                }+${
                    if (skuInfo.giftDay.toString()
                            .isNullOrEmpty()
                    ) "" else skuInfo.giftDay.toString()
                }"
            )
        // The price from the pay provider is joined with the formatted billing cycle by a slash.
        val content: String = "${googlePriceKey}/${
            PvLimitedTimeDiscountDialogFragment().formatCycle(skuInfo.cycle)
        }"
        val cancelRetainTip: String =
            LocalizedStrings.getString(StringRes.CANCEL_RETAIN_TIP)

        val renewData: PvCancelRenewalRetainDialogFragment.PvRenewData =
            PvCancelRenewalRetainDialogFragment.PvRenewData(
                description = giftRetainTip,
                descriptionHighlight = "",
                title = expireTimeStr,
                titleHighlight = timeStr,
                days = offsetNum,
                priceInfo = content,
                pvBtnRenew = cancelRetainTip,
                gearId = skuInfo.gearId
            )

        val supportFragmentManager = context.supportFragmentManager
        // Playback is paused before the dialog appears and is restarted only by the second
        // callback.
        viewModel.feeTemplate?.controller?.pausePlayback()

        viewModel.setAutoPlay2(true)
        PvFeedRepository.reportRetention()
        PvCancelRenewalRetainDialogFragment.showRenewDialog(
            supportFragmentManager,
            viewTrack,
            renewData,
            item,
            {

                // The first callback sets loading, then opens the store's subscription page for
                // this productId with an ACTION_VIEW intent.
                BlockRunner.runUnlessBlocked {
                    viewModel.setLoading(true)
                    val url =
                        "https://play.google.com/store/account/subscriptions?sku=${skuInfo.productId}&package=com.torbedor.read.welriria"
                    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    context.startActivity(intent)
                }

            },
            {
                // The second callback dismisses the dialog and resumes the playback paused above.
                PvCancelRenewalRetainDialogFragment.dismiss(supportFragmentManager)
                viewModel.feeTemplate?.controller?.startPlayback()
            },
            viewModel
        )
        // Runs on the main thread right after showRenewDialog returns.
        viewModel.onCancelRenewalDialogShown()
    }


}
