package app.pricing

import com.torbedor.read.welriria.PvLOG

/**
 * The pay list's hand guide state, shared by the list adapters: the guides shown (held until
 * flush writes them to the log) and whether a tap on a gear dismissed the guide.
 */
class ListenerAdapter private constructor() {
    var key: String = ""
    var isDismissed: Boolean = false
        private set
    private val pending = LinkedHashMap<String, Boolean>()

    /** Marks the guide under the current key. */
    fun markShown(shown: Boolean) {
        pending[key] = shown
    }

    fun onHandClicked(clicked: Boolean) {
        isDismissed = clicked
    }

    fun hasPending(): Boolean = pending.isNotEmpty()

    fun flush() {
        pending.forEach { (k, shown) -> PvLOG.logDebug("PayHandGuide", "$k shown=$shown") }
    }

    fun clear() {
        pending.clear()
    }

    /** A new pay page or payment type starts with the guide not yet dismissed. */
    fun reset() {
        isDismissed = false
    }

    companion object {
        val instance = ListenerAdapter()
    }
}
