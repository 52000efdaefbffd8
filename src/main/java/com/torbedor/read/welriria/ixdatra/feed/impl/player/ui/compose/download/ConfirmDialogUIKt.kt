/*
 * Shows confirm dialogs built from localized strings. showMobileDialogIfNeeded first lets the
 * caller fill a DialogScope with callbacks, then reads one network state. Off a mobile network it
 * reports true through onResult straight away; otherwise it shows a dialog on the main thread
 * whose two callbacks dismiss it and route to onResult(false) or onConfirm.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download

import android.content.Context
import com.torbedor.read.welriria.net.api.PvNetworkMonitor
import app.callback.Callback
import app.callback.ConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import res.StringRes
import app.download.model.DialogScope
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources

/**
 * 显示确认对话框
 * @param context 上下文
 * @param confirm 确认回调
 */
fun showConfirmDialog(context: Context, confirm: () -> Unit) {
    ConfirmDialog(context).apply {
        setTitleText(LocalizedStrings.getString(StringRes.confirmDialogTitle))
        setContentText(LocalizedStrings.getString(StringRes.confirmDialogMessage))
        setConfirmText(LocalizedStrings.getString(StringRes.dialogButton))
        setCancelText(LocalizedStrings.getString(StringRes.confirmDialogTitle))
        setCanceledOnTouchOutside(true)
        i(object : Callback {
            override fun onStart() {
                dismiss()
            }

            // Only this callback runs the caller's confirm action; onStart just dismisses.
            override fun onStop() {
                dismiss()
                confirm()
            }

        })
    }.show()
}

fun showDialogInScope(context: Context, dialogScope: DialogScope) {
    ConfirmDialog(context).apply {
        setTitleText(StringResources.getStringFromInt(StringRes.mobileDialogTitle))
        setContentText(StringResources.getStringFromInt(StringRes.mobileDialogMessage))
        setConfirmText(StringResources.getStringFromInt(StringRes.mobileDialogConfirm))
        setCancelText(LocalizedStrings.getString(StringRes.dialogButton))
        // Outside touches cannot close this dialog, so the outcome comes only from the two
        // callbacks.
        setCanceledOnTouchOutside(false)
        i(object : Callback {
            override fun onStart() {
                dismiss()
                dialogScope.onResult?.invoke(false)
            }

            override fun onStop() {
                dismiss()
                // This path calls onConfirm rather than onResult(true), so callers handle the two
                // separately.
                dialogScope.onConfirm?.invoke()
            }

        })
    }.show()
    // Runs right after show() returns, so onShow sees the dialog already displayed.
    dialogScope.onShow?.invoke()
}

/**
 * 处理移动网络提示
 * @param context 上下文
 * @param playerScope 配置对话框回调
 */
suspend fun showMobileDialogIfNeeded(context: Context, buildDialog: (DialogScope) -> Unit) {
    val dialogScope = DialogScope()
    buildDialog.invoke(dialogScope)
    // A missing monitor or a flow ending without a value gives null, which is not MOBILE, so the
    // result is true.
    if (PvNetworkMonitor.getInstanceOrNull()?.observeState()?.firstOrNull() != PvNetworkMonitor.PvState.MOBILE) {
        dialogScope.onResult?.invoke(true)
    } else {
        // The dialog is created here, so this switches to the main thread while the caller
        // suspends.
        withContext(Dispatchers.Main) {
            showDialogInScope(context, dialogScope)
        }
    }
}
