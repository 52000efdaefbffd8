/*
 * Models the purchase card as one of three states: loading, a new card holding a checkout gear
 * with its pay methods, or empty.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo

/**
 *  **加载-新卡片-无数据** 三者之一
 */
sealed class CardState {
    object LoadingCardState : CardState()
    data class PvNewCard(val gear: PvCheckoutGear, val payMethodInfoList: List<PvPayMethodInfo>) : CardState()
    object EmptyCardState : CardState()
}
