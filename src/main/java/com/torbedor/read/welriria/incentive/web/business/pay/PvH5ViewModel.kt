/*
 * Turns a JSON payload passed in from a web page into a purchase request and hands it to the
 * billing provider. pay reads a few fields from the outer object and most from a nested "params"
 * JSON string. It builds tracking extras, wraps them with the price and plan fields into a
 * Product, and then starts purchaseProduct inside viewModelScope. getSourceLabel maps source types
 * to display labels. The nested factory lets ViewModelProvider create this ViewModel.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.billing.pricing.BillingProvider
import app.billing.pricing.Product
import app.billing.pricing.PurchaseEventParams
import kotlinx.coroutines.launch
import app.unlock.stat.LocalizedStrings
import org.json.JSONObject
import theme.StringRes
import app.track.putIfAbsent

/**
 * js 调用支付的ViewModel
 */
class PvH5ViewModel : ViewModel() {

    /**
     * May be null, in which case pay still parses everything but no purchase is started.
     */
    val payManager = BillingProvider.getProvider()

    fun pay(param: Any?, activity: AppCompatActivity) {
        // param.toString() must be a JSON object string. Anything else, including a null param
        // (which becomes "null"), makes the JSONObject constructor throw JSONException.
        val data = JSONObject(param.toString())
        val type = data.optInt("type") // 支付类型
        // "params" is itself a JSON string. If it is missing, optString gives "" and parsing it
        // throws.
        val params = JSONObject(data.optString("params"))
        // A non-blank top-level position wins; otherwise the value from params is used, which may
        // be "" but never null. Example: outer "" and params "home" gives "home".
        val position = data.optString("position").ifBlank { null } ?: params.optString("position")
        // Stays null only when pos_id is blank in both places, and null keeps pos_id out of the
        // report extras below.
        val posId = data.optString("pos_id").ifBlank { null } ?: params.optString("pos_id").ifBlank { null }
        val ixdaTraId = params.optString("short_play_id") // 短剧ID
        val ixdaTraName = params.optString("short_play_name") // 短剧名称
        val episodeId = params.optString("episode_id") // 短剧集数ID
        val episodeOrder = params.optString("episode_order") // 短剧集数
        val peizhiId = params.optString("peizhi_id") // plan配置ID
        val sceneType = params.optString("scene_type")
        val activityId = params.optString("activity_id")
        val sourceType = params.optInt("source_type")
        // optInt falls back to the default when the key is missing or cannot be read as a number.
        val autoPay = params.optInt("auto_pay", 0) // 活动促销自动推起支付，默认 0
        val localPriceStr = params.optString("localPriceStr") // 价格展示字符串
        val price = params.optInt("real_price") // plan价格
        val benefitType = params.optInt("benefit_type", 0) // 特权类型，默认 0
        val productId = params.optString("product_id") // 商品id
        val basePlanId = params.optString("plan_id") ?: ""
        val pid = params.optString("pid")
        val schemeId = params.optString("scheme_id")
        val gearToken = params.optString("gear_token")
        val payToken = params.optString("pay_token")

        // 统计参数
        val episodeOrderStr = episodeOrder.toString()
        // Tracking extras that travel with the purchase through PurchaseEventParams.extJsonParam.
        val otherReportParam = JSONObject().apply {
            putIfAbsent("short_play_id", ixdaTraId)
            putIfAbsent("episode_order", episodeOrder)
            putIfAbsent("peizhi_id", peizhiId)
            putIfAbsent("scene_type", sceneType)
            putIfAbsent("activity_id", activityId)
            if (posId != null) {
                putIfAbsent("pos_id", posId)
            }
        }
        val trackParamModel = PurchaseEventParams(
            position = position,
            extJsonParam = otherReportParam,
            duanjuId = ixdaTraId,
            duanjuName = ixdaTraName,
            jujiId = episodeId,
            jujiName = episodeOrderStr
        )
        // subscriptionBenefitType is non-zero only for sourceType 1060, where it is benefit_type
        // if positive, else 1. Example: 1060 with benefit_type absent gives 1; 1012 with
        // benefit_type 3 gives 0.
        val productModel = Product(
            sourceType = sourceType,
            rechargeType = type,
            rechargeName = type.toString(),
            productId = productId,
            realPrice = price,
            itemId = pid,
            schemeId = schemeId,
            gearToken = gearToken,
            // 本地化货币展示价格
            localPrice = localPriceStr,
            subscriptionBenefitType = (if (sourceType == 1060) (if (benefitType > 0) benefitType else 1) else 0),
            eventParams = trackParamModel,
            subBasePlanId = basePlanId,
            autoPay = autoPay,
            payToken = payToken
        )
        // Launched in viewModelScope, so the purchase coroutine is cancelled when this ViewModel
        // is cleared.
        viewModelScope.launch {
            payManager?.purchaseProduct(activity, productModel)
        }
    }

    /**
     * 1012 and 1050 share the same pay label, 1060 gets the benefit label, and any other type
     * yields an empty string.
     */
    fun getSourceLabel(type: Int): String {
        return when (type) {
            1012 -> LocalizedStrings.getString(StringRes.payLabel)
            1050 -> LocalizedStrings.getString(StringRes.payLabel)
            1060 -> LocalizedStrings.getString(StringRes.benefitPayLabel)
            // 其他
            else -> ""
        }
    }

    class PayViewModelFactory : ViewModelProvider.Factory {

        /**
         * Only requests that PvH5ViewModel can satisfy are served; any other class throws
         * IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(PvH5ViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return PvH5ViewModel() as T
            }
            throw IllegalArgumentException("No such ViewModel.")
        }
    }
}
