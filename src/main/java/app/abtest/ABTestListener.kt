/*
 * Single-method callback that receives the new and old A/B test value maps on each change.
 */
package app.abtest

import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest

fun interface ABTestListener {
    fun onChanged(event: PvAlveFenEvent)

    data class PvAlveFenEvent(
        val new: Map<PvABTest, String>,
        val old: Map<PvABTest, String>
    )
}
