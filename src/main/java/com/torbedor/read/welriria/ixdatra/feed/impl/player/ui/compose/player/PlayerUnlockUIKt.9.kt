package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.fragment.app.FragmentActivity
import app.ToastUtil
import app.DimensionUtil
import app.billing.pricing.LoadingState
import app.theme.StringRes2
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import app.libbase.SoldaTiaUtils
import cashier.PayMethodChecker
import app.unlock.LordeRexFeeTemplateUI

@Suppress("FunctionName", "DEPRECATION")
private fun invokeUnlessSuppressed(raiseFee: Function1<Int, Unit>, reloadNum: Int) {
    // Repeated taps within the frequent-click window are dropped rather than queued.
    if (DimensionUtil.isFrequentClick()) return
    raiseFee(reloadNum)
}

@Suppress("FunctionName", "DEPRECATION")
private fun startUnlockSubscription(
    model: PvLordeRexPlayerViewModel,
    d: LordeRexFeeTemplateUI,
    gear: PvCheckoutGear,
    payWay: PvCheckoutGearPayMethod,
    activity: FragmentActivity,
) {
    model.payCheckoutGear(
        gear = gear,
        gearPayWay = payWay,
        source = "play_unlock_subscribe",
        activity = activity,
        onPayQuery = { result ->
            onUnlockRechargeResult(model, d, result)
        }
    )
}

private fun onUnlockRechargeResult(
    model: PvLordeRexPlayerViewModel,
    d: LordeRexFeeTemplateUI,
    result: LoadingState.Result2,
) {
    if (result.payResult.isSuccess) {
        ToastUtil.showStringRes(StringRes2.rechargeSuccess)
        model.onRechargeResult("【解锁蒙层】订阅card充值成功", d.vodUi.script3, d.vodUi.script10)
        // Passing null clears the fee template once the recharge succeeds.
        model.updateFeeTemplate(feeTemplateUi = null, source = "【解锁蒙层】订阅card充值成功")
    } else {
        // On failure the template stays, so the unlock layer remains for a retry.
        ToastUtil.showText(result.payResult.message)
    }
}

@Composable
private fun autoSizeText(
    text: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle,
    textColor: Color,
    textInitialSize: TextUnit,
    textMinSize: TextUnit,
    maxLines: Int = 1,
) {
    // Both states are keyed on the text, so a new string restarts from the initial size and not
    // ready to draw.
    val textSize = remember(text) { mutableStateOf(textInitialSize) }
    val readyToDraw = remember(text) { mutableStateOf(false) }
    Text(
        text = text,
        modifier = modifier,
        style = textStyle.copy(
            color = textColor,
            fontSize = getTextSize(textSize),
        ),
        overflow = if (isOverflowing(readyToDraw)) TextOverflow.Ellipsis else TextOverflow.Clip,
        softWrap = false,
        maxLines = maxLines,
        onTextLayout = { result ->
            onTextLayout(textMinSize, textSize, readyToDraw, result)
        }
    )
}

@Suppress("FunctionName", "DEPRECATION")
private fun handleUnlockClick(
    model: PvLordeRexPlayerViewModel,
    view: View,
    feeTemplate: LordeRexFeeTemplateUI,
    context: Context,
    gear: PvCheckoutGear,
    scope: kotlinx.coroutines.N_2,
    dialogState: MutableState<Boolean>,
    startPay: Function3<PvCheckoutGear, PvCheckoutGearPayMethod, FragmentActivity, Unit>
) {
    // The tap is reported before the network and activity checks, so it is recorded even when the
    // click then returns early.
    model.onPlayContentTapped(view, feeTemplate)
    if (!SoldaTiaUtils.checkNetworkAvailable()) {
        return
    }
    val fragmentActivity = context as? FragmentActivity ?: return
    val payMethod = gear.payWays?.firstOrNull()
    // Only a single pay way is paid directly. A null or empty payWays list, or more than one
    // entry, falls through to the recharge dialog below.
    if (payMethod != null && (gear.payWays?.size ?: 0) <= 1) {
        val state = model.mCheckoutState as? CheckoutState.CheckoutGearState
        val payMethodInfo = state?.payMethods?.find { it.rechargeType == payMethod.rechargeType }
        // A usable method found in the current checkout state gets a confirm step first. Otherwise
        // the single pay way starts immediately with no confirmation.
        if (payMethodInfo != null && PayMethodChecker.isPayMethodUsable(payMethodInfo, gear.sourceType)) {
            model.showThirdPayConfirm(
                PvThirdPayConfirmData(gear, payMethod, payMethodInfo, false)
            )
        } else {
            startPay(gear, payMethod, fragmentActivity)
        }
        return
    }

    // 底层支持多个支付方式，统一在这里弹窗
    if (context is PvActivityBase) {
        context.showRechargeDialog(model, feeTemplate.vodUi, "play_unlock_subscribe", view, scope) { ignoreUnlockResult(it) }
    }
    // Runs even when the context is not a PvActivityBase and no dialog was shown.
    model.onRechargeDialogRequested(dialogState.value)
}

private fun getTextSize(textSize: MutableState<TextUnit>): TextUnit = textSize.value

@Suppress("UNUSED_PARAMETER")
private fun ignoreUnlockResult(subscribeSuccess: Boolean) {
    // noop
}

private fun setTextSize(textSize: MutableState<TextUnit>, size: TextUnit) {
    textSize.value = size
}

private fun isOverflowing(readyToDraw: MutableState<Boolean>) = readyToDraw.value
