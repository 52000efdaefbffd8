package app.unlock

import app.zenrario.ReservedIxdaTra

/**
 * shortPlayer must be non-null, or !! throws NullPointerException.
 */
fun ReservedIxdaTra.toPreviewItem(): PreviewPlayListItem {
    return PreviewPlayListItem(shortPlayer!!)
}
