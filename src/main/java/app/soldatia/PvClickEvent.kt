/*
 * Data class pairing a click position with extra string values; both fields are private, so only
 * equals, hashCode and toString show them from outside.
 */
package app.soldatia

data class PvClickEvent(
    private val position: String,
    private val extra: Map<String, String>
)
