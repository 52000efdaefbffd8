/*
 * Turns each LoadingState from the subscription flow into UI changes. Loading states toggle
 * visibleState. A Result either shows the failure message or, on success, counts the top-up, shows
 * a success toast and then closes the cashier or shows the success dialog. Closing the cashier
 * always goes with clearing model.isPopupVisible; in the dialog path both wait until the dialog is
 * dismissed.
 */
package com.torbedor.read.welriria.incentive.web.business.compose.player

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import app.ToastUtil
import app.billing.pricing.LoadingState
import app.grade.model.UserBehaviorPrefs
import app.unlock.stat.LocalizedStrings
import app.theme.StringRes2
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalSubSuccessDialog
import kotlinx.coroutines.flow.FlowCollector
import operation.tab.OperationManager

/**
 * 订阅状态收集器
 * 
 * 用于处理订阅流程状态变化
 */
internal class SubscribeStateCollector(
    private val model: PvGuideToufangSubscribeViewModel,
    private val context: Context,
    private val visibleState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>
) : FlowCollector<LoadingState> {

    override suspend fun emit(value: LoadingState) {
        handleState(value)
    }
    
    private suspend fun handleState(state: LoadingState) {
        when (state) {
            is LoadingState.Init -> {
                // Init状态下不需要处理
            }
            is LoadingState.ShowLoading -> {
                setVisibleState(visibleState, true)
            }
            is LoadingState.HideLoading -> {
                setVisibleState(visibleState, false)
            }
            is LoadingState.Result -> {
                // 首先隐藏加载状态
                setVisibleState(visibleState, false)
                
                // A status without isOrderStatusPollOk only shows its displayMessage and leaves
                // the cashier, popup and float flags untouched.
                if (state.status.isOrderStatusPollOk) {
                    UserBehaviorPrefs.incrementTopUpCount()
                    OperationManager.Manager?.MainTabSwitcher()
                    model.isFloatShown = false
                    ToastUtil.showText(LocalizedStrings.getString2(StringRes2.paySuccess))
                    // 交易成功后处理：根据 source 类型决定是否显示成功弹窗
                    val paymentInfo = state.paymentInfo
                    val isDouyin = paymentInfo.isSourceType1060()
                    // The recharge check comes first, so a type-36 recharge closes the cashier
                    // directly even when its source is type 1060.
                    if (paymentInfo.isRechargeType36()) {
                        // 充值类型：不显示成功弹窗
                        model.cashierProvider.onClose.invoke()
                        model.isPopupVisible = false
                    } else if (isDouyin && context is FragmentActivity) {
                        // source = type1060 时才显示成功弹窗
                        if (model.isPopupVisible) {
                            // dialogState is raised only while the popup is still visible, but the
                            // success dialog is shown either way. A type-1060 source without a
                            // FragmentActivity context falls to the else branch.
                            setDialogState(dialogState, true)
                        }
                        PvPayPalSubSuccessDialog.show(context.supportFragmentManager) {
                            onSubscribeDismissed(model, dialogState)
                        }
                    } else {
                        // 其他类型：直接关闭收银台
                        model.cashierProvider.onClose.invoke()
                        model.isPopupVisible = false
                    }
                } else {
                    ToastUtil.showText(state.status.displayMessage)
                }
            }
        }
    }

    /**
     * Runs when the success dialog is dismissed: it closes the cashier and lowers dialogState.
     */
    private fun onSubscribeDismissed(model: PvGuideToufangSubscribeViewModel, dialogState: MutableState<Boolean>) {
        model.cashierProvider.onClose.invoke()
        model.isPopupVisible = false
        setDialogState(dialogState, false)
    }
}
