/*
 * Immutable value for one timed on-screen text entry with its position and two texts.
 */
package app.countdown

import com.torbedor.read.welriria.ixdatra.feed.impl.player.manager.PvScreenTextPosition

data class PvScreenTextCue(
    val startTime : Long,
    val endTime : Long,
    val position : PvScreenTextPosition,
    val mainText : String,
    val subText : String)
