package com.torbedor.read.welriria.billing.impl

import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.PvLOG
import app.billing.pricing.LoadingState
import app.billing.pricing.PaymentInfo
import app.billing.pricing.Product
import app.billing.pricing.PurchaseResultCode
import reporting.ErrorReporter
import app.tech.event.PurchaseCreateOrderTechEvent
import app.tech.event.PurchaseStartTechEvent

/**
 * 启动充值流程：
 * - Google 支付时设置 ACTIVE_GOOGLE_CALLBACK_OWNER_ID
 * - 上报充值开始事件
 * - 创建订单并上报创建订单结果（成功/失败）
 * - 订单创建失败时通过 LoadingState.Result2(orderCreateFailed, PaymentInfo) 恢复 loading 并关闭连接
 * - 根据 rechargeType 分发到 Google Play 或第三方支付
 */
internal suspend fun PvBillingManager.startPurchaseFlow(
    activity: FragmentActivity,
    product: Product,
) {
    PvLOG.logDebug(
        "Billing_Manager",
        "充值流程开始，支付方式 ： $product , $this"
    )
    
    // 重置购买签名
    lastPurchaseSignature = null
    
    // Only Google payment (36) claims activeOwnerId, so Google callbacks are tied to this
    // instance. Other payment types leave the previous owner in place.
    if (product.rechargeType == 36) {
        // 记录当前 Google 回调归属的实例
        PvBillingManager.activeOwnerId = instanceId
        PvLOG.logDebug(
            "Billing_Manager",
            "Google支付，ACTIVE_GOOGLE_CALLBACK_OWNER_ID=$instanceId"
        )
    }
    
    val name =
        product.eventParams.name
    // A null or empty rechargeName falls back to the type number. For example, a null name with
    // type 36 gives "36".
    val rechargeName =
        product.rechargeName?.takeIf { it.isNotEmpty() } ?: product.rechargeType.toString()
    val rechargeType = product.rechargeType.toString()
    val productType = product.productType
    val itemId = product.itemId
    val gearToken = product.gearToken
    val productId = product.productId
    // An empty schemeId is reported as null rather than "".
    val schemeId = product.schemeId.takeIf { it.isNotEmpty() }
    val sourceId = product.itemId
    ErrorReporter.report(
        PurchaseStartTechEvent(
            name,
            rechargeName,
            rechargeType,
            productType,
            itemId,
            gearToken,
            productId,
            schemeId = schemeId,
            sourceId = sourceId,
            sourceType = product.sourceType,
            subscriptionBenefitType = product.subscriptionBenefitType,
            orderSessionId = product.orderSessionId
        )
    )

    // 展示 loading
    purchaseState.value = LoadingState.ShowLoading
    val orderResult = PvOrderRepo().createOrder(
        product
    )
    // On a local error no payment starts. The failure is reported, Result2 replaces the
    // ShowLoading set above, the connection is closed and the function returns.
    if (orderResult.isLocalError) {
        // 订单创建失败，不进入 Google/第三方支付
        PvLOG.logDebug(
            "Billing_Manager",
            "订单创建失败"
        )
        val localErrorMsg = orderResult.localErrorMsg
        ErrorReporter.report(
            PurchaseCreateOrderTechEvent(
                name,
                rechargeName,
                rechargeType,
                productType,
                itemId,
                gearToken,
                productId,
                "failed",
                null,
                null,
                null,
                localErrorMsg,
                orderResult.localErrorCode,
                schemeId,
                sourceId,
                product.sourceType,
                product.subscriptionBenefitType,
                product.orderSessionId
            )
        )
        purchaseState.value = LoadingState.Result2(
            PurchaseResultCode.orderCreateFailed,
            PaymentInfo(
                product.sourceType,
                product.rechargeType,
                product.subscriptionBenefitType
            )
        )
        closeConnection() //关闭连接
        return
    } else {
        ErrorReporter.report(
            PurchaseCreateOrderTechEvent(
                name,
                rechargeName,
                rechargeType,
                productType,
                itemId,
                gearToken,
                productId,
                "success",
                orderResult.orderId,
                orderResult.command,
                orderResult.profileId,
                schemeId = schemeId,
                sourceId = sourceId,
                sourceType = product.sourceType,
                subscriptionBenefitType = product.subscriptionBenefitType,
                orderSessionId = product.orderSessionId
            )
        )
    }
    
    PvLOG.logDebug(
        "Billing_Manager",
        "订单创建成功，订单ID = " + orderResult.orderId + " command = " + orderResult.command + " profileId = " + orderResult.profileId
    )
    
    // The order has already been created and reported as a success before this dispatch. The
    // prefix checks compare the decimal string, so 133, 1330 and 13301 all match "133".
    when {
        product.rechargeType == 36 -> {
            runPurchaseFlowEntry(
                activity,
                product,
                orderResult
            )
        }
        
        product.rechargeType == 45 ||
                product.rechargeType == 54 ||
                product.rechargeType.toString().startsWith("133") ||
                product.rechargeType.toString().startsWith("140") -> {
            // 记录当前过程信息
            currentProduct = product
            currentOrderResult = orderResult
            // 第三方支付
            thirdPayManager.startPurchase(
                activity,
                product,
                orderResult
            )
        }
        
        else -> {
            // The loading state ends with paymentMethodUnsupported, even though an order was
            // already created.
            PvLOG.logDebug(
                "Billing_Manager",
                "不支持的支付方式"
            )
            // 未识别的支付方式，直接恢复 loading
            purchaseState.value = LoadingState.Result2(
                PurchaseResultCode.paymentMethodUnsupported,
                PaymentInfo(
                    product.sourceType,
                    product.rechargeType,
                    product.subscriptionBenefitType
                )
            )
        }
    }
}
