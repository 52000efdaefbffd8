/*
 * Declares a single-method listener and the event types it receives, including a new/old value
 * pair.
 */
package app.alvefen

fun interface AlveFenListener {

    interface UsrEvent

    data class PvAlveFenEvent(
        val new: String,
        val old: String,
    ) : UsrEvent


    fun onEvent(event: UsrEvent)
}
