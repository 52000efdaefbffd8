/*
 * Identifies, as a closed set of five singleton objects, the place a login or bind prompt comes
 * from. The objects line up with the page groups whose popup settings LoginBindConfigData holds,
 * and a sealed type lets a when over LoginSource be exhaustive without an else branch.
 */
package app.account

sealed interface LoginSource {
    object PlayerSource : LoginSource{
        /**
         * Matches by type; with a single instance this behaves like identity.
         */
        override fun equals(other: Any?): Boolean {
            return other is PlayerSource
        }

        /**
         * A fixed constant keeps the hash stable across runs and consistent with equals.
         */
        override fun hashCode(): Int {
            return 1204918448
        }

        /**
         * Returns a short label for logs rather than the default class-and-hash text.
         */
        override fun toString(): String {
            return "Player"
        }
    }
    /**
     * Follows the same equals, hashCode and toString pattern as PlayerSource.
     */
    object RechargeSource : LoginSource{
        override fun equals(other: Any?): Boolean {
            return other is RechargeSource
        }

        override fun hashCode(): Int {
            return -307558116
        }

        override fun toString(): String {
            return "PvRecharge"
        }
    }
    object HomeSource : LoginSource{
        override fun equals(other: Any?): Boolean {
            return other is HomeSource
        }

        override fun hashCode(): Int {
            return 1213399508
        }

        override fun toString(): String {
            return "PvHome"
        }
    }

    object ListSource : LoginSource{
        override fun equals(other: Any?): Boolean {
            return other is ListSource
        }

        override fun hashCode(): Int {
            return 1270404653
        }

        override fun toString(): String {
            return "List"
        }
    }

    /**
     * Stands for the email-bind prompt raised from the login page.
     */
    object LoginActBindEmailSource : LoginSource{
        override fun equals(other: Any?): Boolean {
            return other is LoginActBindEmailSource
        }

        override fun hashCode(): Int {
            return -1548920799
        }

        override fun toString(): String {
            return "PvLoginActBindEmail"
        }
    }
}
