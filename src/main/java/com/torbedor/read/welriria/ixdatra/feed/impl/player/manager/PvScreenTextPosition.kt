package com.torbedor.read.welriria.ixdatra.feed.impl.player.manager

/**
 * The comments give the cue tag each value is parsed from.
 */
enum class PvScreenTextPosition {
    TOP_START,              // tl
    TOP_CENTER,             // tc
    TOP_END,                // tr
    SUBTITLE_ABOVE_START,   // ml
    SUBTITLE_ABOVE_CENTER,  // mc
    SUBTITLE_ABOVE_END,     // mr
    SUBTITLE_BELOW_START,   // bl
    SUBTITLE_BELOW_CENTER,  // bc
    SUBTITLE_BELOW_END      // br
}
