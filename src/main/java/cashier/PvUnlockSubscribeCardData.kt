/*
 * Bundles one checkout gear with its list of payment method options; it has no Gson name
 * annotations.
 */
package cashier

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo

data class PvUnlockSubscribeCardData(
    val gear: PvCheckoutGear,
    val payMethodInfoList: List<PvPayMethodInfo>,
)
