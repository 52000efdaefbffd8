/*
 * Starts purchases from the retention flow. Each entry point builds a recharge request: startPay
 * from a PvGear, and startCheckoutPay from a PvCheckoutGear and its selected pay method. Each then
 * sets the loading flag and launches purchaseProduct on viewModelScope through the provider taken
 * from BillingProvider. Both ignore calls that DimensionUtil.isRepeatedWithin(1000) reports as
 * repeated.
 */
package com.torbedor.read.welriria.incentive.web.business.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.utils.buildPayEvent
import com.torbedor.read.welriria.incentive.web.business.utils.isPhasedRechargeType

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.launch

import app.DimensionUtil

import payment.gear.toRechargeRequest

import app.billing.pricing.BillingProvider
import app.billing.pricing.PurchaseEventParams

class PvRetentionViewModel : ViewModel() {
    /**
     * Because the purchase calls use ?., a null provider means no purchase is launched, yet
     * loading is still set.
     */
    val payService = BillingProvider.getProvider()
    /**
     * The private setter only stops the reference from being replaced outside; callers can still
     * change the value through the AtomicBoolean.
     */
    var loading = AtomicBoolean(false)
        private set
    var timestamp: Long = 0
    // 直接启动支付
    fun startPay(
        activity: FragmentActivity,
        schemeId: String,
        item: PvGear,
        eventParam: PurchaseEventParams = PurchaseEventParams(position = "", duanjuId = ""),
        payToken: String = ""
    ) {
        // A repeated call returns before any request is built, so loading is left unchanged.
        if (DimensionUtil.isRepeatedWithin(1000)) {
            return;
        }
        // For example, an official-payment gear sends autoPayStatus 0, and any other gear sends 1.
        val request = item.toRechargeRequest(
            autoPayStatus = if (item.isOfficialPayment) 0 else 1,
            eventParam = eventParam,
            schemeId = schemeId,
            payToken = payToken,
        )
        loading.set(true)
        // The purchase runs in viewModelScope, so it is cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            payService?.purchaseProduct(
                activity,
                request
            )
        }
    }

    fun startCheckoutPay(
        activity: FragmentActivity,
        schemeId: String,
        item: PvCheckoutGear,
        selectedMethod: PvCheckoutGearPayMethod?,
        eventParam: PurchaseEventParams
    ) {
        if (DimensionUtil.isRepeatedWithin(1000)) {
            return;
        }
        // With no selected method, nothing is built or launched and loading is not set.
        selectedMethod ?: return
        // For example, a phased recharge method sends signStatus 0, and any other method sends 1.
        val request = selectedMethod.buildPayEvent(
            gear = item,
            schemeId = schemeId,
            eventParam = eventParam,
            signStatus = if (selectedMethod.isPhasedRechargeType()) 0 else 1

        )
        loading.set(true)
        viewModelScope.launch {
            payService?.purchaseProduct(
                activity,
                request
            )
        }
    }

    companion object {
        val retentionPrefix = "retention_"
    }

}
