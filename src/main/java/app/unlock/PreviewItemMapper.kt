/*
 * Turns a reserved entry into a preview list item. It throws NullPointerException when shortPlayer
 * is null.
 */
package app.unlock

import zenrario.PvReservedIxdaTra

fun PvReservedIxdaTra.toPreviewItem(): PreviewPlayListItem {
    return PreviewPlayListItem(shortPlayer!!)
}
