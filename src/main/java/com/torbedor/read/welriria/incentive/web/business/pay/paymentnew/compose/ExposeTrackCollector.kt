/*
 * Turns each list of visible lazy-list items into exposure track events for the matching pay
 * methods. Nothing is reported unless the lifecycle is at least RESUMED. A method is reported
 * once, and its hashCode is then recorded in the set it shares with the caller. Once
 * PayMethodPauseEffect clears that set, the same methods can be reported again.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import app.cashier.mock.CashierView
import app.track.Trackable
import app.track.trackWithFlags
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class ExposeTrackCollector(
    private val state: State<Lifecycle.State>,
    private val list: List<PvCheckoutGearPayMethod>,
    private val set: MutableSet<Int>,
    private val trackable: Trackable,
    private val view: CashierView
) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(value: List<LazyListItemInfo>) {
        collectVisibleItems(value)
    }

    private suspend fun collectVisibleItems(items: List<LazyListItemInfo>) {
        // Returning before touching the set means items seen while not resumed are not recorded,
        // so they can still be reported after resuming.
        if (!state.value.isAtLeast(Lifecycle.State.RESUMED)) return
        for (visibleItem in items) {
            // Each item's lazy index is used directly as an index into list; getOrNull skips any
            // index past its end.
            list.getOrNull(visibleItem.index)?.let { method ->
                if (!set.contains(method.hashCode())) {
                    set.add(method.hashCode())
                    trackable.trackWithFlags(
                        view.getTrackEvent(), params = JSONObject().also { json ->
                            json.put("position", "platform")
                            // The track event name comes from the cashier view, and the method is
                            // identified by the string form of its rechargeType.
                            json.put("platform_name", method.rechargeType.toString())
                        }
                    )
                }
            }
        }
    }
}
