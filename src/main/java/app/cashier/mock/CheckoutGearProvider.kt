package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

/**
 * Supplies the checkout gear, never null.
 */
interface CheckoutGearProvider {
  val gear: PvCheckoutGear
}
