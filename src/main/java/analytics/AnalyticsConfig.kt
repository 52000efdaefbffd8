package analytics

/**
 * Settings for AnalyticsTracker: where batches are uploaded, whether events are logged, and event
 * names that are never recorded.
 */
data class AnalyticsConfig(
    val serverUrl: String,
    val enableLog: Boolean = false,
    val ignoredEvents: List<String> = emptyList(),
)
