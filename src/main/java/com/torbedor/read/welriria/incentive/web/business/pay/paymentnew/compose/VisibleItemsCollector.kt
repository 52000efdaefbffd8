package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.cashier.mock.CashierUiState
import app.cashier.mock.CashierView
import app.cashier.mock.CheckoutGearProvider
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.incentive.web.business.utils.buildGearPayloadJson
import com.torbedor.read.welriria.incentive.web.business.utils.findPayMethod
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom flow collector for tracking visible items.
 *
 * This collector is triggered whenever the visible items in the grid change (e.g., scrolling).
 * It filters the visible items to find [CheckoutGearProvider] instances that haven't been
 * reported yet in this lifecycle session or for the current [gearIndex].
 */
internal class VisibleItemsCollector(
    private val gearIndex: Int?,
    private val reportedKeys: MutableSet<Int>,
    private val lifecycleState: androidx.compose.runtime.State<Lifecycle.State>,
    private val lastIndex: MutableState<Int?>,
    private val items: List<CashierUiState>,
    private val trackable: Trackable,
    private val view: CashierView
) : FlowCollector<List<LazyGridItemInfo>> {
    /**
     * The lifecycle check runs on each emission. Items seen while not resumed are not marked, so
     * they are reported on a later emission after resuming.
     */
    override suspend fun emit(value: List<LazyGridItemInfo>) {
        collectVisibleItems(value)
    }

    /**
     * Collects and reports visible items to the tracking system.
     *
     * Filters [visibleItems] for [CheckoutGearProvider]s that:
     * 1. Are not already present in [reportedKeys].
     *
     * It then builds the tracking payload and reports the event via [trackEvent].
     *
     * @param visibleItems The list of currently visible items in the grid layout.
     */
    suspend fun collectVisibleItems(visibleItems: List<LazyGridItemInfo>) {
        // Only report when the screen is in the foreground.
        if (!lifecycleState.value.isAtLeast(Lifecycle.State.RESUMED)) return

        // The index changed, so items already reported may be reported again.
        if (lastIndex.value != gearIndex) {
            // gearIndex is stored before clearing, so the clear runs once per index change and not
            // on every emission.
            lastIndex.value = gearIndex
            reportedKeys.clear()
        }

        visibleItems.forEach { item ->
            val checkoutGearProvider = items.getOrNull(item.index) as? CheckoutGearProvider ?: return@forEach
            // Deduplication uses hashCode. Distinct providers with equal hashes are reported once,
            // and a provider whose hash changes is reported again.
            val key = checkoutGearProvider.hashCode()
            if (reportedKeys.contains(key)) return@forEach
            // The key is marked before the payload is built, so a provider counts as reported even
            // if building or sending fails.
            reportedKeys.add(key)
            val trackName = view.getTrackEvent()
            val payload = checkoutGearProvider.gear.buildGearPayloadJson(
                gearIndex,
            )
            // platform_name is added only when a pay method matches rechargeType2. putIfAbsent
            // keeps any value already in the payload.
            checkoutGearProvider.gear.findPayMethod(view.viewModel.rechargeTypeOf)?.let { gearMethod ->
                payload.putIfAbsent("platform_name", gearMethod.rechargeType.toString())
            }
            trackable.trackWithFlags(
                trackName,
                payload,
            )
        }
    }
}
