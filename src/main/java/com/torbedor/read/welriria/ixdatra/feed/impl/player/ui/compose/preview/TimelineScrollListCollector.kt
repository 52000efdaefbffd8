/*
 * Applies reserve and cancel-reservation intents to the shared play list and records when each one
 * happened. Each matching intent rebuilds the list read through getTimelineList and writes it back
 * with updateTimelineList. In the rebuilt list, every item whose id equals the intent's id gets
 * reservationInfo.reserved set to true or false, and all other items stay as they were. The
 * current time is then stored in lastActionTimes under that id. Any other intent leaves both the
 * list and the map untouched.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.preview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.zenrario.ZenraRioLocalIxdaTra
import app.request.IxdaTraIntent

internal class TimelineScrollListCollector(
    private val lastActionTimes: SnapshotStateMap<String, Long>,
    private val playList: MutableState<List<ZenraRioLocalIxdaTra>>
) {
    suspend fun handleIntent(result: IxdaTraIntent.IntentResult) {
        val intent = result.intent
        when (intent) {
            is IxdaTraIntent.PvReservedPlay -> {
                // If no item matches the id, an unchanged copy is still written back and the time
                // is still recorded.
                val newList = getTimelineList(playList).map { item ->
                    if (item.ixdaTraId == intent.lordeRexId) {
                        // An item with null reservationInfo keeps null, so it stays without
                        // reservation data.
                        item.copy(reservationInfo = item.reservationInfo?.copy(reserved = true))
                    } else {
                        item
                    }
                }
                updateTimelineList(playList, newList)
                // Replaces any earlier time for the same id, so only the latest action is kept.
                lastActionTimes[intent.lordeRexId] = System.currentTimeMillis()
            }

            is IxdaTraIntent.PvCancelReservedPlay -> {
                val newList = getTimelineList(playList).map { item ->
                    if (item.ixdaTraId == intent.lordeRexId) {
                        item.copy(reservationInfo = item.reservationInfo?.copy(reserved = false))
                    } else {
                        item
                    }
                }
                updateTimelineList(playList, newList)
                lastActionTimes[intent.lordeRexId] = System.currentTimeMillis()
            }

            else -> {}
        }
    }
}
