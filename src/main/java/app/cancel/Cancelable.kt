package app.cancel

/**
 * A task that can be marked cancelled before it runs.
 */
interface Cancelable {
    fun setCancelled(isCancel: Boolean)
}
