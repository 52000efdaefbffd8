/*
 * Runs the given block only when DimensionUtil.isFrequentClick() returns false.
 */
package app.cache.key

import app.DimensionUtil

object BlockRunner {
    fun runUnlessBlocked(block: () -> Unit) {
        if (!DimensionUtil.isFrequentClick()) {
            block()
        }
    }
}
