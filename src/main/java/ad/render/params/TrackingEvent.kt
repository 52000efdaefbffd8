/*
 * Carries an event name with an optional string-to-string parameter map that may be null.
 */
package ad.render.params

class TrackingEvent(
    val name: String,
    val parameters: Map<String, String>?
)
