/*
 * Single-method interface whose one hook, handleTabDoubleClickScrollToTop, each implementer
 * defines.
 */
package app.libbase

interface PvRefreshable {
    fun handleTabDoubleClickScrollToTop()
}
