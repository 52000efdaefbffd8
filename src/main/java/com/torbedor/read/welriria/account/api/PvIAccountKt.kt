@file:JvmName("PvIAccountKt")

package com.torbedor.read.welriria.account.api

import app.alvefen.AlveFenBus
import com.torbedor.read.welriria.router.api.PvRouter
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 通过路由获取供应商（IProvider）
 * <p>`/main/account/account/`
 */
fun requireAccount(): PvIAccount =
    PvRouter.getInstance().getProvider("/main/account/account/") as? PvIAccount
        ?: throw NullPointerException("通过路由【/main/account/account/】获取IAccount失败")

/**
 * VISIT, NONE and LOGOUT all count as not logged in.
 */
val PvIAccount.isLogin: Boolean
    get() = status == PvIAccount.PvAccountStatus.LOGIN

/**
 * Returns at once when a name is known; otherwise waits on AlveFenBus, and finally unregisters
 * it even on cancellation or timeout.
 */
suspend fun PvIAccount.await(): String {
    val currentName = name
    if (currentName.isNotEmpty()) return currentName
    val alveFenListener = AlveFenBus
    addLoginListener(alveFenListener)
    try {
        return alveFenListener.events.await()
    } finally {
        removeLoginListener(alveFenListener)
    }

}

/**
 * Yields null when the name is not available within timeMillis.
 */
suspend fun PvIAccount.awaitWithTimeoutOrNull(timeMillis: Long): String? {
    return withTimeoutOrNull(timeMillis) {
        await()
    }
}
