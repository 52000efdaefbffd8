/*
 * Reasons a filter popup closed, passed to the popup's dismiss callback.
 */
package filter

sealed class PopupEvent {
    data object PvAnchorClick : PopupEvent()
    data object PvSortViewClick : PopupEvent()
    data object PvOutsideClick : PopupEvent()
    data object PvApply : PopupEvent()
    data object PvBackPressed : PopupEvent()
}
