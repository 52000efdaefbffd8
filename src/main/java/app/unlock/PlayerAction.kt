/*
 * Sealed set of player actions, each carrying a private Int code. The code shows up only through
 * the data-class equals, hashCode and toString.
 */
package app.unlock

sealed class PlayerAction {
  data class GoLatestOrderAction(
      private val value: Int = 3
  ) : PlayerAction()

  data class UnlockViewAction(
      private val value: Int = 2
  ) : PlayerAction()

  data class ChargeRenewalAction(
      private val value: Int = 0
  ) : PlayerAction()
}
