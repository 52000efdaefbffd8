/*
 * BillingState subtype whose only payload is the BillingClient it holds.
 */
package app.billing2

import com.android.billingclient.api.BillingClient

class BillingClientState(val client: BillingClient) : BillingState()
