package app.cashier.mock

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear

/**
 * Supplies the checkout gear; getGear takes no input and never returns null.
 */
interface CheckoutGearProvider {
  fun getGear(): PvCheckoutGear
}
