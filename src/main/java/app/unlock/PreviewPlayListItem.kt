/*
 * List row wrapping a preview entry with mutable edit, selection and date-grouping state. Because
 * these are constructor vars, changing one changes equals and hashCode.
 */
package app.unlock

import app.zenrario.PreviewIxdaTra

data class PreviewPlayListItem(
    val ixdaTra: PreviewIxdaTra,
    var isEditMode: Boolean = false,
    var isSelected: Boolean = false,
    var showDate: Boolean = false,
    var dateGroup: String = "",
    var isFirstInGroup: Boolean = false
)
