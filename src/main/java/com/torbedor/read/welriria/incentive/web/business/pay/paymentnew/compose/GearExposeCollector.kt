/*
 * Reports a tracking event for each checkout gear the first time its row shows among a lazy list's
 * visible items. Each emitted batch is mapped by list index onto gears, and the passed-in
 * exposedIds set removes repeats by gear id across emissions.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.LazyListItemInfo
import app.cashier.mock.CashierView
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearTrackJson
import kotlinx.coroutines.flow.FlowCollector

internal class GearExposeCollector(
    private val gears: List<PvCheckoutGear>,
    private val exposedIds: MutableSet<String>,
    private val trackable: Trackable,
    private val cashierView: CashierView,
    private val rechargeType: Int?
) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(value: List<LazyListItemInfo>) = collectVisibleGears(value)

    private suspend fun collectVisibleGears(visibleItems: List<LazyListItemInfo>) {
        visibleItems.forEach { info ->
            val gear = gears.getOrNull(info.index) ?: return@forEach
            val gearId = gear.gearId ?: return@forEach
            // add returns false when the id is already present, so each gear id is tracked at most
            // once while the set keeps it.
            if (!exposedIds.add(gearId)) return@forEach

            val event = cashierView.getTrackEvent()
            val trackMap = gear.buildGearTrackJson(rechargeType)
            // Position is 1-based, so list index 0 is reported as 1, and putIfAbsent keeps any
            // position the map already holds.
            val position = info.index + 1
            trackMap.putIfAbsent("position_number", position)
            trackable.trackWithFlags(event, trackMap)
        }
    }
}
