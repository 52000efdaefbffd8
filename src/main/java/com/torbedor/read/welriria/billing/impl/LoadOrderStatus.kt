package com.torbedor.read.welriria.billing.impl

import app.billing2.OrderStatus

/**
 * Each call uses a new PvOrderRepo, and errors pass straight to the caller.
 */
internal suspend fun loadOrderStatus(orderId: String): OrderStatus {
    val result = PvOrderRepo().getOrderStatus(orderId)
    return result
}
