package config

/** The debug-build flag, in app. */
typealias DebugConfig = app.DebugConfig
