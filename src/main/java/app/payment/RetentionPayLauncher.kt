/*
 * Chooses which payment dialog to show for a retention offer. Offers not triggered by official
 * payment, or whose gear is not an official payment, open the retention dialog directly. Otherwise
 * the gear's source_type picks the in-app or subscription dialog, which also reports back through
 * a callback that records retention data.
 */
package app.payment

import androidx.fragment.app.FragmentManager
import app.InstallSourceUtil
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.web.business.business.PvInAppPayDialog
import com.torbedor.read.welriria.incentive.web.business.business.PvRetentionPayDialog
import com.torbedor.read.welriria.incentive.web.business.business.PvSubscriptionPayDialog
import app.billing.pricing.PaymentInfo

object RetentionPayLauncher {

    fun showRetentionPay(
        fragmentManager: FragmentManager,
        data: PvRetentionPayData,
        onPayResult: (Boolean, PaymentInfo) -> Unit,
        onInsertRetainData: (rechargeType: Int, retentionPayData: PvRetentionPayData, presentedTimeInLong: Long) -> Unit
    ) {
        if (!InstallSourceUtil.sourceResolved) {
            val _position = data.event_position
            val rechargeType = data.gear.rechargeType
            val name = data.gear.rechargeTypeName
            PvLOG.logDebug("Retention_data", "开始触发挽留弹窗，触发位置：${_position} , 支付类型：${rechargeType} $name")
        }
        // 如果不是同时唤起的弹窗逻辑，不需要判断支付类型，直接打开自己的弹窗即可
        if (!data.isTriggeredByOfficialPayment) {
            // Results that arrive with a null payment are dropped, so onPayResult is never called
            // for them.
            PvRetentionPayDialog.show(fragmentManager, data) { success, payment -> if (payment != null) onPayResult(success, payment) }
            return
        }

        // 非官方支付同样直接打开挽留弹窗
        if (!data.gear.isOfficialPayment) {
            PvRetentionPayDialog.show(fragmentManager, data) { success, payment -> if (payment != null) onPayResult(success, payment) }
            return
        }

        val sourceType: Int = data.gear.source_type
        // Forwards the presented time only when retainPop is false and the time exceeds 1; every
        // other case records 0. For example, (false, 5000) passes 5000, while (true, 5000) or
        // (false, 1) passes 0.
        val resultCallback = { retainPop: Boolean, presentedTimeInLong: Long ->
            if (!retainPop && presentedTimeInLong > 1L) {
                onInsertRetainData(data.gear.source_type, data, presentedTimeInLong)
            } else {
                onInsertRetainData(data.gear.source_type, data, 0L)
            }
        }

        // 触发同时唤起的弹窗
        if (sourceType == 1050) {
            // A source_type other than 1050 or 1060 shows no dialog and calls neither callback.
            PvInAppPayDialog.show(fragmentManager, data, onPayResult, resultCallback)
        } else if (sourceType == 1060) {
            PvSubscriptionPayDialog.show(fragmentManager, data, onPayResult, resultCallback)
        }
    }


}
