/*
 * BillingState subtype that carries a purchase result code instead of a client.
 */
package app.billing2

import app.billing.pricing.PurchaseResultCode

class BillingStatusState(val billingStatus: PurchaseResultCode) : BillingState()
