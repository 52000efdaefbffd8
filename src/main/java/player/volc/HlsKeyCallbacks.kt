package player.volc

/**
 * The HLS custom-key callback VodSdkInitializer hands to the player SDK's init config. The player
 * here (the stand-in in stubs/) plays no encrypted HLS and calls no member of it, so it has none.
 */
object HlsKeyCallbacks
