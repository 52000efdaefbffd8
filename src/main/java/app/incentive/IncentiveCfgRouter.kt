/*
 * Looks up the WelfareProvider registered at a fixed router path; the OrNull variant turns any
 * Throwable, including a failed cast, into null.
 */
package app.incentive

import com.torbedor.read.welriria.router.api.insOrNull

fun getIncentiveCfgProviderOrNull() =
    try {
        getIncentiveCfgProvider()
    } catch (e: Throwable) {
        null
    }

fun getIncentiveCfgProvider() = insOrNull(
    WelfareProvider::class,
    "/main/incentive_web/PvIncentiveCfgProvider"
) as WelfareProvider

object IncentiveCfgRouter {
    fun getIncentiveCfgProviderOrNull() = app.incentive.getIncentiveCfgProviderOrNull()
}
