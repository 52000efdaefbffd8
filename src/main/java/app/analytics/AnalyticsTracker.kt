package app.analytics

/** Event tracking, which lives in analytics. */
typealias AnalyticsTracker = analytics.AnalyticsTracker
