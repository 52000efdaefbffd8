/*
 * Resolves MineCfgProvider from the router by path, either throwing or returning null on failure.
 */
package account

import com.torbedor.read.welriria.router.api.insOrNull

fun getMineCfgProviderOrNull(): MineCfgProvider? {
    return kotlin.runCatching { getMineCfgProvider() }.getOrNull()
}
/**
 * The non-null cast throws if insOrNull yields null, which the OrNull variant then catches.
 */
fun getMineCfgProvider(): MineCfgProvider {
    return insOrNull(
        MineCfgProvider::class,
        "/main/mine_module/PvMineCfgProvider",
    ) as MineCfgProvider
}

object MineCfgProviderAccess {
    fun getMineCfgProviderOrNull(): MineCfgProvider? = account.getMineCfgProviderOrNull()
}
