package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.withResumed
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prireno.AdCallback
import config.PayWallAdStore
import deeplink.DeepLinkEvent
import network.NetworkUtil
import payment.PaymentService
import paymodel.RechargeConfig
import paymodel.RechargeParams
import paywall.PayWallAd
import recharge.RechargeDialog
import res.ResHelper
import strings.StringIds
import app.ActivityStack
import app.ToastUtil
import vod.FeeTemplate
import vod.VodItem
import vod.VodUI

private fun unlockEpisodeAfterAd(
    model: PvLordeRexPlayerViewModel,
    vodUI: VodItem,
    coroutineScope: CoroutineScope,
    view: View,
    trackFrom: String,
    successFrom: String,
    failFrom: String,
    target: Boolean
) {
    // 在IO线程调用解锁接口
    coroutineScope.launch(Dispatchers.IO) {
        // Unlock errors are caught here and sent to onFailure, so they do not cancel the
        // coroutine. Both branches then run on the IO dispatcher.
        val result = runCatching { model.unlockEpisodeByRewardAd(vodUI.getVod()) }
        result.onSuccess {
            // 上报解锁成功（广告激励）
            model.reportUnlockOk(view, vodUI.getVod())
            // 提示解锁成功
            ToastUtil.show(ResHelper.getString(StringIds.unlock_success))
            model.viewModelScope.launch(Dispatchers.IO) {
                model.unlockEpisodeAfterAdTrack(trackFrom)
            }
            // Success passes null as the template. Failure passes the item back, so its fee
            // template is set again.
            model.updateFeeTemplate(null, successFrom)
            // 重置倒计时
            model.resetCountdown()
            // Looping is turned off after the unlock only when target is set.
            if (target) {
                model.setLooping(false)
            }
        }
        result.onFailure { throwable ->
            // 上报解锁失败（广告激励）
            model.reportUnlockFail(view, vodUI.getVod(), throwable)
            // Toast提示失败
            ToastUtil.showById(StringIds.network_error)
            model.updateFeeTemplate(vodUI, failFrom)
        }
    }
}

private fun onCloseAdClick(model: PvLordeRexPlayerViewModel, markerView: View) {
    // 内容：一级页面点击关闭
    model.setLooping(false)
    model.reportAdsClick(markerView, "close")
}

private fun onCloseRechargeClick(model: PvLordeRexPlayerViewModel, markerView: View) {
    // 内容：一级页面点击关闭
    model.setLooping(false)
    model.reportAdsClick(markerView, "close")
}

fun showRechargeDialog(
    activity: PvActivityBase,
    vodUI: VodUI,
    feeTemplate: FeeTemplate,
    viewModel: PvLordeRexPlayerViewModel,
    pagerState: PagerState,
    view: View,
    coroutineScope: CoroutineScope,
    onDismiss: () -> Unit
) {
    PvLOG.logDebug("eva_player", "【短剧】【解锁】showRechargeDialog lifecycle:${activity.lifecycle.currentState}")
    // 清除广告续播标记
    viewModel.setRenewalRetainState(false)

    // This is set before the coroutine starts, so the dialog counts as shown even while it waits
    // for the resumed state.
    viewModel.setDialogShown(true)


    coroutineScope.launch {
        // 额外检查：如果 Activity 已销毁，直接返回
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) {
        } else {
            // The block runs only once the lifecycle is at least RESUMED, so the recharge UI never
            // opens over a paused or stopped activity.
            activity.withResumed {
                PvLOG.logDebug("eva_player", "【短剧】【解锁】showRechargeDialogReal")
                coroutineScope.launch { viewModel.setRenewalRetainState(false) }

                // 通过 deeplink 打开且为当前剧集时发送 deeplink 事件
                val vod = viewModel.getLordeRexEpisodes()
                // The deeplink event is sent only when playback came from a deeplink and this is
                // the deeplink's episode.
                if (vod.isOpenPlayByDeepLink() && vod.getDeepLinkEpisodeId() == vodUI.getEpisode()) {
                    DeepLinkEvent(vod.getDeepLinkUrl() ?: "", vod.getDeepLinkSource()).send(true)
                }

                val isVipBenefits = viewModel.isVipBenefits()

                // 获取付费墙配置
                val wallAds = PayWallAdStore.getPayWallAds()
                val payWallAd = wallAds?.firstOrNull()

                val lordeRexAdConfig = viewModel.getAdConfig()
                // 判断是否应该显示广告墙：
                // 场景允许在收银台展示广告、广告可用且起止集相同时展示；
                // 非 VIP 权益时，若付费墙只配置了 unlock_now，则不展示
                val showAdInCashier = if (lordeRexAdConfig != null &&
                    lordeRexAdConfig.getSceneName()?.isShowAdInCashier() == true
                ) {
                    val currentAdConfig = viewModel.getAdConfig()
                    if (currentAdConfig != null &&
                        currentAdConfig.isAvailable(viewModel.getAdScene()) &&
                        feeTemplate.getStartOrder() == feeTemplate.getEndOrder()
                    ) {
                        if (!isVipBenefits && payWallAd != null) {
                            // Only a single rule equal to "unlock_now" counts. Two rules that
                            // include "unlock_now" still show the ad wall.
                            val hasUnlockNowInJumpLink =
                                payWallAd.displayRules?.size == 1 && payWallAd.displayRules?.get(
                                    0
                                )
                                    ?.elementContent == "unlock_now"

                            if (hasUnlockNowInJumpLink) {
                                false
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                    } else {
                        false
                    }
                } else {
                    false
                }


                // 如果需要显示广告墙，先上报进入模板页事件
                if (showAdInCashier) {
                    viewModel.reportVodEntranceShow(
                        view,
                        vodUI,
                        "pay_wall_ad"
                    )
                }

                // 充值回调中写入的弹窗引用
                var rechargeDialog: RechargeDialog? = null

                // 获取充值服务
                val payment = PaymentService.getInstance()

                if (payment != null) {
                    val enableDoubleDialog =
                        viewModel.isAdRetainDoubleDialogEnabled() // 是否开启双弹窗机制
                    val showAdCountMolecule =
                        viewModel.getAdShowCountMolecule()
                    val showAdCountDenominator =
                        viewModel.getAdShowCountDenominator()
                    val dramaId = viewModel.getLordeRexEpisodes().getDramaId()
                    val rechargeConfig = RechargeConfig(
                        directory = vodUI.getEpisode(),
                        title = vodUI.getLordeRex().lordeRexName ?: "",
                        targetTotal = vodUI.getTracks().getPrice(),
                        tag = vodUI.getTracks().getStartOrder().toString(),
                        historyKey = vodUI.getPayFrom(),
                        startOrder = feeTemplate.getStartOrder() ?: 0,
                        endOrder = feeTemplate.getEndOrder() ?: 0,
                        typeNumber = feeTemplate.getTargetTotal(),
                    )

                     val data = RechargeParams(
                         isVoucher = true,
                         rechargeConfig = rechargeConfig,
                         showRedPacket = if (viewModel.isVipBenefits()) "0" else "1",
                         callback = { dialog ->
                             rechargeDialog = dialog
                             onDismiss()
                         },
                         showAdInCashier = showAdInCashier,
                         enableDoubleDialog = enableDoubleDialog,
                         showAdCount = showAdCountMolecule,
                         adCount = showAdCountDenominator,
                         dramaId = dramaId
                     )
                    payment.showRecharge(activity, data)

                }
            }
        }
    }
}

/**
 * 一级页面点击解锁按钮：触发回调并上报
 */
private fun onUnlockButtonClick(
    onClick: () -> Unit,
    model: PvLordeRexPlayerViewModel,
    markerView: View
) {
    onClick()
    // The click callback runs before the "btn" report.
    model.reportAdsClick(markerView, "btn")
}

private fun noop() {}

/**
 * 展示广告解锁页，未展示时返回 false
 */
private fun showUnlockPage(
    context: Context,
    exposePosition: String,
    viewModel: PvLordeRexPlayerViewModel,
    callback: AdCallback
): Boolean {
    val adConfig = viewModel.getAdConfig()
    // Only a non-null config that reports unavailable stops here. A null config goes on to the
    // network check.
    if (adConfig != null && !adConfig.isAvailable(viewModel.getAdScene())) {
        ToastUtil.showById(StringIds.ad_unavailable)
        return false
    }
    if (!NetworkUtil.isConnected(context)) {
        ToastUtil.show(ResHelper.getString(StringIds.network_error))
        return false
    }
    // If an ad is already showing, this returns false so a second ad is never started.
    if (viewModel.isAdShowing()) {
        return false
    }
    // Without an ad scene this returns false and shows no toast.
    val adScene = viewModel.getAdScene() ?: return false
    val activity = (context as? Activity) ?: ActivityStack.getInstance().getTopActivity()
    // Errors from building the extras or from show are caught here, and true is still returned.
    runCatching {
        var extras: Bundle? = null
        val vodItem = viewModel.getCurrentVodItem()
        if (vodItem != null) {
            val bundle = Bundle()
            bundle.putString("juji_id", vodItem.getVod().getTracks().getPrice())
            bundle.putString("duanju_id", vodItem.getVod().getLordeRex().lordeRexId)
            if (!viewModel.isVipBenefits()) {
                val sceneId = PayWallAdStore.getPayWallAds()?.firstOrNull()?.getSceneId()
                // unlock_sid is added only for non-VIP users whose first pay wall has a non-empty
                // scene id.
                if (!TextUtils.isEmpty(sceneId)) {
                    bundle.putString(
                        "unlock_sid",
                        PayWallAdStore.getPayWallAds()?.firstOrNull()?.getSceneId().toString()
                    )
                }
            }
            extras = bundle
        }
        adScene.show(exposePosition, activity!!, callback, extras)
    }
    return true
}

private fun String.wrapInIsolate(): String {
    return if (this.isEmpty()) {
        return this
    } else if (this.first() == '\u2066' && this.last() == '\u2069') {
        return this
    } else {
        "\u2066" + this + "\u2069"
    }
}

// 当前播放集且非预览时，展示广告解锁或福利按钮
@Composable
private fun AdOrWelfareButton(
    model: PvLordeRexPlayerViewModel,
    vodUI: VodItem,
    shouldInterceptSdkClick: Boolean,
    flag: Int,
    buttonConfig: UnlockButtonConfig,
    adx_output: PayWallAd?,
    price: Int,
    displayWords: (Int) -> Unit
) {
    val markerView = LocalView.current

    val isAdMode = model.getAdConfig()?.isAdMode()

    val currentPlayingEpisodeNo = model.getCurrentEpisodeNo(vodUI.getVod().getEpisode())
    val isCurrentEpisode = currentPlayingEpisodeNo == vodUI.getVod().getTracks().getStartOrder()

    // A 24dp spacer is added in every case except one: the click is not intercepted and the first
    // display rule exists and is not "unlock_now". Null or empty rules, or "unlock_now" first,
    // still get the spacer.
    if (isCurrentEpisode && !vodUI.getStatus().isPreview()) {
        if (!shouldInterceptSdkClick) {
            val firstRule = adx_output?.displayRules?.firstOrNull()?.elementContent
            if (!TextUtils.equals(firstRule, "unlock_now") && adx_output != null && adx_output.displayRules != null) {
                if (adx_output.displayRules?.firstOrNull() == null) {
                    Spacer(modifier = Modifier.height(24.dp))
                }
            } else {
                Spacer(modifier = Modifier.height(24.dp))
            }
        } else {
            Spacer(modifier = Modifier.height(24.dp))
        }

        val adConfig = model.getAdConfig()
        // && binds tighter than ||, so this reads as "ad available" OR "price > 0 and ad mode is
        // false". When isAdMode is null and no ad is available, neither button is shown.
        if (adConfig != null && adConfig.isAvailable(model.getAdScene()) || price > 0 && isAdMode == false) {
            invokeUnlessSuppressed(model, shouldInterceptSdkClick, price, flag, buttonConfig, displayWords)
        } else if (isAdMode == true) {
            WelfareButton(model, vodUI, price, flag, buttonConfig)
        }
    }
}
