/*
 * Looks up the MainEntryProvider registered under the main config route path. The require form
 * throws when the lookup yields null, while both find forms return null.
 */
package app.ctx

import com.torbedor.read.welriria.router.api.insOrNull

fun findMainCfgProvider(): MainEntryProvider? = runCatching { requireMainCfgProvider() }.getOrNull()

fun requireMainCfgProvider(): MainEntryProvider =
    insOrNull(MainEntryProvider::class, "/main/main_module/PvMainCfgProvider") as MainEntryProvider

object MainCfgProviderLoader {
    fun findMainCfgProvider(): MainEntryProvider? = app.ctx.findMainCfgProvider()
}
