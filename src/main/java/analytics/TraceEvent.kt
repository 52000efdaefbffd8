package analytics

/**
 * Base of the player trace events: the event name and the common player fields of
 * VideoInfoTrace, read from map. Each event declares map (transient) and its tag.
 */
abstract class TraceEvent(eventName: String, map: Map<String, Any>) : VideoInfoTrace(eventName, map) {
    abstract val map: Map<String, Any>
    abstract val tag: String
}
