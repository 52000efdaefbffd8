/*
 * Declares the payment contract registered under a fixed router path: order queries, native and
 * plain payment starts, retention and third-party confirmation dialogs, and timing values. Callers
 * obtain an implementation through the companion's payProvider, which may be null. Several methods
 * take a position string that keys retention data, retain time and the shown mark.
 */
package app.incentive

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.billing.pricing.PaymentInfo
import cashier.PvUnlockSubscribeCardData
import app.payment.callback.PaymentCallbacks
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.api.model.PvThirdPayConfirmData
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import pay.options.PvPayOptions
import pay.options.PvPayPageOptions

interface PayProviderRouter : PvIProvider {
    /**
     * Suspends while the order is queried and yields null when there is no card data.
     */
    suspend fun queryPayOrder(options: PvPayPageOptions): PvUnlockSubscribeCardData?

    fun dismissAll()


    /**
     * Suspends and returns a nullable map, so callers must handle a missing result.
     */
    suspend fun fetchPayParams(): Map<String, String>?

    fun startToPayNative(
        activity: Activity,
        options: PvPayOptions,
        fragment: Fragment? = null
    )

    fun startPay(activity: Activity, options: PvPayOptions)
    /**
     * The result callback receives a success flag with the PaymentInfo, and dissmiss is a separate
     * callback for closing the dialog.
     */
    fun showRetentionPayDialog(fragmentManager: FragmentManager,data: PvRetentionPayData, retentionPayResult: (Boolean,PaymentInfo) -> Unit,dissmiss:() -> Unit)
    fun hideDialogs()
    fun refreshPayState()

    fun isRetentionPayEnabled(): Boolean

    fun getPayDelay(): Long

    /**
     * Takes the same position key as getRetentionPayData, getNewRetainPayInfo and markRetainShown.
     */
    fun getRetainTime(position: String): Long

    /**
     * This is a composable, so it can only be called from composition; callback is built with
     * PaymentCallbacks as its receiver.
     */
    @Composable
    fun composeRetainPay(position: String, isLoading: Boolean, callback: (PaymentCallbacks.() -> Unit))

    fun getRetentionPayData(position: String): PvRetentionPayData?

    /**
     * 获取新留存弹窗数据。
     */
    fun getNewRetainPayInfo(position: String): PvNewRetainPayInfo?

    fun markRetainShown(position: String)

    /**
     * Takes the PvNewRetainPayInfo that getNewRetainPayInfo returns, with the same result and
     * dismiss callbacks as the older dialog.
     */
    fun showNewRetentionPayDialog(
        fragmentManager: FragmentManager,
        data: PvNewRetainPayInfo,
        retentionPayResult: (Boolean, PaymentInfo) -> Unit,
        dissmiss: () -> Unit
    )

    /** 展示第三方拉起前确认弹窗。 */
    fun showThirdPayConfirmDialog(
        fragmentManager: FragmentManager,
        data: PvThirdPayConfirmData,
        onConfirm: (PvCheckoutGear) -> Unit,
        onCancel: ((PvCheckoutGear) -> Unit)? = null
    )

    companion object {
        // The getter runs insOrNull on every access without caching; a null passes the nullable
        // cast, while an object of another type throws ClassCastException.
        val payProvider: PayProviderRouter?
            get() = insOrNull(
                PayProviderRouter::class,
                "/main/incentive_web/PvPayProvider"
            ) as PayProviderRouter?
    }
}
