/*
 * Sealed root for billing states, so a when over its subtypes can be exhaustive.
 */
package app.billing2

sealed class BillingState {
}
